/*
 * Shows the detail page of one forum post, opened through start with its id, title and time as
 * Intent extras. initData reads those extras and appends the id to the base H5 URL. initView fills
 * the top bar, a share button and the title and time, loads the web page, and then requests the
 * forum record. When the record arrives, its name and time replace the values taken from the
 * Intent. If the record's data is null, the empty view is shown instead.
 */
package com.prinonix.merchant.index

import android.content.Context
import android.content.Intent
import android.view.View
import com.prinonix.merchant.AppConstant
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.QueryForById
import com.prinonix.merchant.api.body.UMShareDetails
import com.prinonix.merchant.base.BaseActivity
import com.prinonix.merchant.network.ApiServices
import com.prinonix.merchant.utils.UmengShareUtils
import com.prinonix.merchant.utils.ToastUtil
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.raldaro.datalib.bean.BaseBean
import com.raldaro.datalib.network.BaseObserver
import com.raldaro.datalib.network.ResponseTransformer
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_find_detail.*

class FindDetailActivity: BaseActivity() {


    // forId, title and time are set from the Intent extras in initData. Until then they stay empty
    // strings.
    var forId = ""
    var title = ""
    var time = ""
    // Starts as the base detail URL. initData appends forId directly with no separator, so a forId
    // of "42" gives the base URL followed by "42".
    var h5Url = AppConstant.AppConfig.goodsDetailUrl
    companion object {
        /**
         * Does nothing when context is null. The extra keys used here must match the ones initData
         * reads.
         */
        fun start(context: Context?, forid: String, title: String, time: String){
            context?.let{
                val intent = Intent(context, FindDetailActivity::class.java)
                intent.putExtra("forId", forid)
                intent.putExtra("title", title)
                intent.putExtra("time", time)
                context.startActivity(intent)
            }

        }
    }

    override fun isDarkBar() = false


    override fun initBar() {
        mTopBar = detail_topbar
    }
    override fun getBarTitle() = "详情"

    override fun getLayoutId() = R.layout.activity_find_detail

    override fun hasBackButton() = true

    // Reads title, time and h5Url, so initData must already have run. If it has not, the page
    // loads the base URL and the labels stay empty.
    override fun initView() {
        super.initView()
        if(detail_topbar!= null) {
            detail_topbar.setBackgroundColor(resources.getColor(R.color.white))
        }
        detail_topbar?.addRightImageButton(R.drawable.find_share, QMUIViewHelper.generateViewId())?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Shares the H5 URL and the Intent title. The two empty strings and the 0
                        // fill UMShareDetails' remaining fields.
                        val details = UMShareDetails(h5Url, title, "", "", 0)
                        UmengShareUtils().showShareDialog(this@FindDetailActivity, details, object : UMShareListener {
                            override fun onStart(p0: SHARE_MEDIA?) {
                            }
                            override fun onResult(p0: SHARE_MEDIA?) {
                                showTip("分享成功！")
                            }
                            override fun onCancel(p0: SHARE_MEDIA?) {
                                showTip("分享取消！")
                            }
                            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                showTip("分享错误！")
                                Logger.e("分享错误" + p1)
                            }
                        })
                    }
                })
        detail_title_tv.text = title
        detail_time_tv.text = time

        detail_x5webview.loadUrl(h5Url)
        // The web page and the forum record are loaded independently. The labels set above show
        // until the record replaces them.
        loadData(forId)


    }

    override fun initData() {
        super.initData()
        forId = intent.getStringExtra("forId")
        title = intent.getStringExtra("title")
        time = intent.getStringExtra("time")
        h5Url += forId
    }

    // Sets the empty view to state 0 and overwrites the labels. The time shown is updateTime, or
    // createTime when updateTime is null or empty.
    fun showView(detail: QueryForById?){
        detail_empty.setState(0)
        detail_title_tv.text = detail?.forName
        val updateTime = detail?.updateTime
        detail_time_tv.text = if(updateTime.isNullOrEmpty()) detail?.createTime else detail?.updateTime

    }

    // Shows the loading dialog before subscribing and hides it on both the onNext and onError
    // paths, so a failed request does not leave it open.
    fun loadData(forId: String){

        loadingDialog.show()
        ApiServices().merchantService.getForumById(forId)
                .compose(ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseBean<QueryForById>>() {
                    override fun onError(e: Throwable) {
                        loadingDialog.hide()
                        // The dialog is hidden before the base observer's own error handling runs.
                        super.onError(e)
                    }

                    override fun onNext(t: BaseBean<QueryForById>) {
                        loadingDialog.hide()
                        val data = t.data
                        if(data == null){
                            showEmpty()
                        }else{
                            showView(data)

                        }
                    }


                })
    }
    // Empty messages are ignored, so no blank toast is shown.
    fun showTip(msg: String){
        if(msg.length > 0)
            ToastUtil.showToast(msg)
    }

    // Sets the empty view to state 2, unlike the state 0 that showView sets when data arrives.
    fun showEmpty() {
        detail_empty.setState(2)
    }

}
