/*
 * Shows the negotiation history for one order-goods id as a list of entries, each with an avatar,
 * author, time, detail text and up to six thumbnails. The companion start() puts the id into the
 * intent, and loadData() reads it back under the same key. initView attaches the lazily built
 * adapter to the RecyclerView, registers the thumbnail tap handler, then calls loadData().
 * loadData() fetches on an IO thread and replaces the adapter data on the main thread. Tapping a
 * thumbnail opens the image preview at that picture's index within the entry's full picture list.
 */
package com.prinonix.merchant.ordermanage.dtkth

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.NegotiationHistoryResultBody
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.common.ImagePreviewActivity
import com.prinonix.merchant.model.ImagePreviewBean
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.utils.AppHelper
import com.prinonix.merchant.utils.getImageUrl200
import com.qmuiteam.qmui.widget.QMUITopBar
import com.raldaro.datalib.bean.BaseListBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NegotiationHistoryActivity : BaseActivity() {

    /**
     * Built lazily on first access, which happens when initView attaches it to the RecyclerView.
     */
    val mAdapter: BaseQuickAdapter<NegotiationHistoryResultBody, BaseViewHolder> by lazy {
        object :
            BaseQuickAdapter<NegotiationHistoryResultBody, BaseViewHolder>(R.layout.item_negotiation_history) {
            override fun convert(helper: BaseViewHolder, item: NegotiationHistoryResultBody?) {
                item?.apply {
                    Glide.with(mContext)
                        .load(headPortrait ?: "")
                        .into(helper.getView<ImageView>(R.id.iv_avatar))
                    helper.setText(R.id.tv_buyer, createPerson ?: "")
                    helper.setText(R.id.tv_time, createTime ?: "")
                    helper.setText(R.id.tv_detail, detail ?: "")

                    // Rows are recycled, so both thumbnail rows and all six images are hidden
                    // first (setGone with false sets GONE); otherwise a previous entry's pictures
                    // would stay visible.
                    helper.setGone(R.id.img1_trow, false)
                    helper.setGone(R.id.img2_trow, false)
                    helper.setGone(R.id.hs_img0, false)
                    helper.setGone(R.id.hs_img1, false)
                    helper.setGone(R.id.hs_img2, false)
                    helper.setGone(R.id.hs_img3, false)
                    helper.setGone(R.id.hs_img4, false)
                    helper.setGone(R.id.hs_img5, false)
                    // returnPic holds comma-separated picture paths, for example "a.jpg,b.jpg"
                    // gives two entries.
                    val mImgs = this.returnPic?.split(",")
                    // The explicit isNullOrEmpty check on returnPic is needed because splitting an
                    // empty string yields one empty entry rather than an empty list.
                    if (this.returnPic.isNullOrEmpty() || mImgs.isNullOrEmpty()) {
                        helper.setGone(R.id.img1_trow, false)
                        helper.setGone(R.id.img2_trow, false)
                    } else {
                        //动态设置图片显示
                        if (mImgs.size > 3) {
                            helper.setGone(R.id.img1_trow, true)
                            helper.setGone(R.id.img2_trow, true)
                        } else {
                            helper.setGone(R.id.img1_trow, true)
                        }
                        // Picture i goes into the view whose id name is "hs_img" followed by i, so
                        // the first picture fills hs_img0.
                        for (i in 0 until mImgs.size) {
                            val res = AppHelper.getIdByName(
                                applicationContext,
                                "hs_img"
                                        + i
                            )
                            helper.setGone(res, true)
                            // Thumbnails load the URL returned by getImageUrl200 for each entry,
                            // not the raw path.
                            Glide.with(mContext).load(getImageUrl200(mImgs[i]))
                                .into(
                                    helper.getView<ImageView>(
                                        AppHelper.getIdByName(
                                            applicationContext,
                                            "hs_img"
                                                    + i
                                        )
                                    )

                                )
                        }
                    }

                    // Registering all six as child-click targets is what routes taps to the
                    // setOnItemChildClickListener handler in initView.
                    helper.addOnClickListener(R.id.hs_img0)
                    helper.addOnClickListener(R.id.hs_img1)
                    helper.addOnClickListener(R.id.hs_img2)
                    helper.addOnClickListener(R.id.hs_img3)
                    helper.addOnClickListener(R.id.hs_img4)
                    helper.addOnClickListener(R.id.hs_img5)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_negotiation_history

    override fun getBarTitle(): String = "协商历史"

    override fun initView() {
        super.initView()
        findViewById<RecyclerView>(R.id.rv).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = mAdapter
        }

        // On each tap the preview list is rebuilt from the raw returnPic strings of the tapped
        // row. The tapped view's id then picks the starting index, so tapping hs_img2 opens the
        // preview at position 2.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as NegotiationHistoryResultBody?
            val picList = item?.returnPic?.split(",")?.let { list ->
                ArrayList<ImagePreviewBean>(list.size).also {
                    list.forEach { str -> it.add(ImagePreviewBean(null, str)) }
                }
            }
            when (view.id) {
                R.id.hs_img0 -> ImagePreviewActivity.launch(this , position = 0 , images =  picList)
                R.id.hs_img1 -> ImagePreviewActivity.launch(this , position = 1 , images =  picList)
                R.id.hs_img2 -> ImagePreviewActivity.launch(this , position = 2 , images =  picList)
                R.id.hs_img3 -> ImagePreviewActivity.launch(this , position = 3 , images =  picList)
                R.id.hs_img4 -> ImagePreviewActivity.launch(this , position = 4 , images =  picList)
                R.id.hs_img5 -> ImagePreviewActivity.launch(this , position = 5 , images =  picList)
            }
        }

        // Runs after the adapter is attached, so the replaceData call in the response callback
        // updates a list that is already on screen.
        loadData()
    }

    override fun initBar() {
        // The bar is taken from the white top-bar view in this activity's layout.
        mTopBar = findViewById<QMUITopBar>(R.id.topbar_white)
    }

    fun loadData() {
        val orderGoodsId = intent.getStringExtra("order_goods_id")
        // Without a non-empty id no request is made, and the list stays empty.
        if (orderGoodsId.isNullOrEmpty()) return
        // The dialog shown here is hidden in both onNext and onError, so it closes whether the
        // request succeeds or fails.
        loadingDialog.show()
        ApiServices()
            .merchantService
            .getConsultHistory(orderGoodsId)
            .compose(ResponseTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseListBean<NegotiationHistoryResultBody>>() {
                override fun onNext(bean: BaseListBean<NegotiationHistoryResultBody>) {
                    loadingDialog.hide()
                    // Null data becomes an empty list, which clears any rows shown before.
                    mAdapter.replaceData(bean.data ?: listOf())
                }

                override fun onError(e: Throwable) {
                    loadingDialog.hide()
                    // After hiding the dialog, error handling is left to BaseObserver.
                    super.onError(e)
                }
            })
    }

    companion object {
        fun start(context: Context?, orderGoodsId: String) {
            // A null context starts nothing.
            context ?: return
            val intent = Intent(context, NegotiationHistoryActivity::class.java)
            // This key must match the one loadData() reads, or the screen loads nothing.
            intent.putExtra("order_goods_id", orderGoodsId)
            context.startActivity(intent)
        }
    }
}
