/*
 * Lets the merchant pick a refusal reason and attach pictures for a return request, then sends the
 * refusal to the merchant service. initView wires the upload fragment and the click handlers.
 * doSelectReason fetches the reason list on first use, builds a selection dialog from it and
 * reuses that dialog afterwards. doRefuse needs a selected reason, builds the request from intent
 * extras, uploaded picture URLs and the account's user id, and sets RESULT_OK and finishes only on
 * success. The companion starters open the screen for a result under REQUEST_CODE so the caller
 * can react.
 */
package com.prinonix.merchant.ordermanage.dtkth

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.RefuseReasonResultBody
import com.prinonix.merchant.api.body.RefuseReturnBody
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.common.UploadPictureFragment
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.view.SingleSelectBottomDialog
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.bean.BaseListBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_refuse_reason.*

/**
 * Description: 拒绝原因
 */
class RefuseReasonActivity : BaseActivity() {

    // Stays null until a reason fetch succeeds, and is then reused, so the reasons are requested
    // only once per screen instance.
    var refuseDialog: SingleSelectBottomDialog? = null
    // Assigned only in the fetch's onNext; onSelect indexes it by dialog position, which matches
    // because the dialog labels are mapped from this list in the same order.
    lateinit var refuseReasons: MutableList<RefuseReasonResultBody>
    lateinit var fragment: UploadPictureFragment
    var pics: String? = null
    // Set only by a dialog selection; while it is null or empty, doRefuse shows a toast and sends
    // nothing.
    var selectedRefuseReason: String? = null

    override fun initView() {
        super.initView()

        // The cast assumes the layout places an UploadPictureFragment under this id; anything else
        // throws here.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_upload_picture) as UploadPictureFragment
        fragment.scale = true
        // Caps uploads at five pictures for this screen.
        fragment.MAX_PICTURE_SIZE = 5
        layout_reason.setOnClickListener {
            doSelectReason()
        }
        btn_refuse.setOnClickListener {
            doRefuse()
        }

        layout_history.setOnClickListener {
            // A missing extra is passed on as an empty string rather than null.
            val orderGoodsId = intent.getStringExtra("order_goods_id")
            NegotiationHistoryActivity.start(this, orderGoodsId ?: "")
        }
    }

    private fun doRefuse() {
        if (selectedRefuseReason.isNullOrEmpty()) {
            ToastUtil.showToast("请选择拒绝原因")
            return
        }
        loadingDialog.show()
        val body = RefuseReturnBody()
        body.orderGoodsId = intent.getStringExtra("order_goods_id")
        // Picture URLs are joined with commas, so two pictures with URLs a and b give "a,b"; with
        // no picture data the request sends an empty string.
        pics = fragment.getPicData()?.joinToString(",") { it.url }
        body.refusePicture = pics ?: ""
        // The guard at the top returns when this is null or empty, so the non-null assertion
        // cannot fail here.
        body.refuseReason = selectedRefuseReason!!
        body.shopId = AccountManager().userId
        body.returnId = intent.getStringExtra("return_id")
        ApiServices().merchantService
                .refuseReturnBySeller(body)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<Any>>() {
                    override fun onNext(t: BaseBean<Any>) {
                        loadingDialog.hide()
                        ToastUtil.showToast("操作成功")
                        // The caller receives RESULT_OK only after a successful response; leaving
                        // the screen any other way keeps the default result.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        super.onError(e)
                    }
                })
    }

    override fun initBar() {
        mTopBar = topbar_white
    }

    fun doSelectReason() {
        // If the fetch fails, refuseDialog stays null, so the next tap tries the request again.
        if (refuseDialog == null) {
            loadingDialog.show()
            ApiServices().merchantService
                    .getRefuseReasons()
                    .compose(ResponseTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseObserver<BaseListBean<RefuseReasonResultBody>>() {
                        override fun onNext(t: BaseListBean<RefuseReasonResultBody>) {
                            loadingDialog.hide()
                            // Null data becomes an empty list, which opens a dialog with no items.
                            refuseReasons = t.data?.toMutableList() ?: ArrayList()
                            val list = refuseReasons.map { it.reasonContent }.toMutableList()
                            refuseDialog = SingleSelectBottomDialog("拒绝原因", list, this@RefuseReasonActivity)
                            refuseDialog?.listener = object : SingleSelectBottomDialog.OnSelectListener {
                                override fun onSelect(selectItemPosition: Int) {
                                    selectedRefuseReason = refuseReasons[selectItemPosition].reasonContent
                                    tv_reason.text = selectedRefuseReason
                                    refuseDialog?.hide()
                                }
                            }
                            refuseDialog?.show()
                        }

                        override fun onError(e: Throwable) {
                            loadingDialog.hide()
                            super.onError(e)
                        }
                    })
        } else {
            refuseDialog?.show()
        }
    }

    companion object {
        /**
         * Both starters use this code, so the caller's result handler can match on it.
         */
        const val REQUEST_CODE: Int = 56

        /**
         * A null fragment starts nothing; starting through the fragment sends the result back to
         * that fragment rather than to its host activity.
         */
        fun startFromFragment(fragment: Fragment?, orderGoodsId: String, returnId: String) {
            fragment?.let { fm ->
                val intent = Intent(fm.context, RefuseReasonActivity::class.java)
                intent.putExtra("order_goods_id", orderGoodsId)
                intent.putExtra("return_id", returnId)
                fm.startActivityForResult(intent, REQUEST_CODE)
            }
        }

        fun startFromActivity(activity: Activity?, orderGoodsId: String, returnId: String) {
            activity?.let { at ->
                val intent = Intent(at, RefuseReasonActivity::class.java)
                intent.putExtra("order_goods_id", orderGoodsId)
                intent.putExtra("return_id", returnId)
                at.startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_refuse_reason
    }

    override fun getBarTitle(): String {
        return "拒绝申请"
    }
}
