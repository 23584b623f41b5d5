/*
 * Shows a refreshable, pageable list of goods loaded through GoodsListPresenter with the arguments
 * "" and "2", and lets the user edit, retitle, take down or share each item. The presenter reports
 * back through the overridden callbacks, which stop the refresh layout, hide the loading dialog
 * and update the adapter or the EmptyView. Editing and taking down both start with a goods status
 * check, and the shared action field tells the single result callback which of the two started it.
 * A successful take-down reloads this list and calls refresh(4) and postRefreshCount on the host
 * GoodManageActivity. The lateinit views are assigned in initView, so callbacks that touch them
 * need it to have run first.
 */
package com.prinonix.merchant.goodmanage

import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinonix.merchant.AppConstant
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.GoodsListBean
import com.prinonix.merchant.api.body.UMShareDetails
import com.prinonix.merchant.goodmanage.post.GoodTitleActivity
import com.prinonix.merchant.goodmanage.post.PostGoodActivity
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.getImageUrl1000
import com.prinonix.merchant.utils.getLoadingRequestOptions
import com.prinonix.merchant.utils.UmengShareUtils
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.view.EmptyView
import com.raldaro.toolslib.PrefsUtil
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class CSZFragment : BaseGoodManageFragment() {

    // 0: edit the goods, 1: take the goods off the shelf
    var action = 0

    /**
     * Created on first access in initView when attached to rv; loadFinish replaces its data and
     * loadMoreFinish appends to it.
     */
    val mAdapter: BaseQuickAdapter<GoodsListBean, BaseViewHolder> by lazy {
        GoodManageAdapter(R.layout.item_good_manage_csz)
    }

    /**
     * Lazy, so the presenter is built with this fragment as its callback target only on first use.
     */
    val presenter by lazy { GoodsListPresenter(this) }

    /**
     * Called after presenter.upOrDown; on failure only the dialog closes and the list is kept. The
     * casts require the host to be GoodManageActivity, or a ClassCastException is thrown.
     */
    override fun upOrDownFinish(isSuccess: Boolean, e: Throwable?) {
        loadingDialog.hide()
        if (isSuccess) {
            refresh()
            (activity as GoodManageActivity).refresh(4)
            (activity as GoodManageActivity).postRefreshCount()
        }
    }

    override fun deleteFinish(isSuccess: Boolean, position: Int, e: Throwable?) {

    }

    /**
     * action is set to 1 even when the id is null or empty, in which case no dialog is shown and
     * no check is made.
     */
    fun doDown(goodsId: String?) {
        action = 1
        goodsId?.let {
            if (it.isNotEmpty()) {
                loadingDialog.show()
                presenter.checkGoodsStatus(it)
            }
        }
    }

    /**
     * Same flow as doDown with action 0; if the check finds nothing blocking, PostGoodActivity
     * opens in edit mode.
     */
    fun doEdit(goodsId: String?) {
        action = 0
        goodsId?.let {
            if (it.isNotEmpty()) {
                loadingDialog.show()
                presenter.checkGoodsStatus(it)
            }
        }
    }

    /**
     * The message is chosen from action before the error check: 0 selects the edit wording, any
     * other value the take-down wording. When e is non-null the empty also block runs and nothing
     * follows the hidden dialog.
     */
    override fun checkGoodsStatusFinish(isExist: Boolean, goodsId: String, e: Throwable?) {
        loadingDialog.hide()
        val message = if (action == 0) "该商品存在未支付订单，无法编辑" else "该商品存在未支付订单，无法下架"
        e?.also {
        } ?: run {
            // When isExist is true the user only sees an informational dialog whose text says
            // unpaid orders exist, and neither edit nor take-down proceeds.
            if (isExist) {
                QMUIDialog.MessageDialogBuilder(activity)
                        .setTitle("提示")
                        .setMessage(message)
                        .addAction("确定", DismissAction).create().show()
            } else {
                if (action == 0) {
                    PostGoodActivity.startEdit(this, goodsId)
                } else {
                    // Taking down needs a second confirmation; only the confirm action shows the
                    // loading dialog and calls upOrDown, whose result arrives in upOrDownFinish.
                    QMUIDialog.MessageDialogBuilder(activity)
                            .setTitle("提示")
                            .setMessage("确定要下架吗？")
                            .addAction("取消", CancelAction)
                            .addAction("确定") { dialog, _ ->
                                dialog.dismiss()
                                loadingDialog.show()
                                presenter.upOrDown(goodsId, 0)
                            } .create().show()
                }

            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_good_csz
    }

    override fun onFirstInvisible() {

    }

    override fun onInvisible() {
    }

    /**
     * Null data ends paging with no more data; a non-null list, even an empty one, is appended and
     * load-more stays enabled. A failed request only closes the load-more indicator.
     */
    override fun loadMoreFinish(isSuccess: Boolean, e: Throwable?, data: List<GoodsListBean>?) {
        if (isSuccess) {
            data?.also {
                layout_refresh.finishLoadMore()
                mAdapter.addData(it)
            } ?: {
                layout_refresh.finishLoadMoreWithNoMoreData()
            }.invoke()
        } else {
            layout_refresh.finishLoadMore()
        }

    }

    /**
     * On failure the current rows and the empty view stay as they were; only the refresh animation
     * and the dialog are stopped.
     */
    override fun loadFinish(isSuccess: Boolean, e: Throwable?, data: List<GoodsListBean>?) {
        layout_refresh.finishRefresh()
        loadingDialog.hide()
        if (isSuccess) {
            // Null or empty data clears the rows of an earlier load before the empty view shows.
            if (data.isNullOrEmpty()) {
                mAdapter.replaceData(emptyList())
                // The has_goods flag stored under CONFIG_INFO, default false, picks between
                // empty-view states 4 and 2.
                if (PrefsUtil.getInstance("CONFIG_INFO").getBoolean("has_goods", false)) {
                    layout_empty.setState(4)
                } else {
                    layout_empty.setState(2)
                }

                // Setting the listener here replaces the one installed by onNoNetwork, so the
                // retry button no longer triggers a reload after an empty result.
                layout_empty.setListener(View.OnClickListener {
                    if (it?.id == R.id.btn_post_good) {
                        // Adding goods is allowed only when handleVerifyType returns true;
                        // otherwise the click does nothing here.
                        if (handleVerifyType()) {
                            PostGoodActivity.startAdd(this)
                        }

                    }
                })
            } else {
                mAdapter.replaceData(data)
            }
        }
    }

    /**
     * The retry handler branches on loadType: 0 shows the dialog and calls refresh, and any other
     * value triggers autoLoadMore on the refresh layout.
     */
    override fun onNoNetwork(loadType: Int) {
        layout_refresh.finishRefresh()
        loadingDialog.hide()
        layout_empty.setState(3)
        layout_empty.setListener(View.OnClickListener {
            if (it?.id == R.id.btn_retry) {
                layout_empty.setState(0)
                if (loadType == 0) {
                    loadingDialog.show()
                    refresh()
                } else {
                    layout_refresh.autoLoadMore()
                }
            } else if (it?.id == R.id.btn_post_good) {
                if (handleVerifyType()) {
                    PostGoodActivity.startAdd(this)
                }
            }
        })
    }

    override fun onVisible() {

    }

    /**
     * The first load happens when the fragment first becomes visible, not in initView; later loads
     * come from pull-to-refresh, retry or a successful take-down.
     */
    override fun onFirstVisible() {
        loadingDialog.show()
        refresh()
    }

    /**
     * loadMore in initView passes the same "" and "2", so appended pages follow the same query as
     * the refreshed list.
     */
    override fun refresh() {
        presenter.load("", "2")
    }

    override fun initView(view: View) {
        setTabTitle("出售中")
        rv = view.findViewById(R.id.rv)
        layout_refresh = view.findViewById(R.id.layout_refresh)
        layout_empty = view.findViewById(R.id.layout_empty)
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = mAdapter
        rv.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        layout_empty.setViewBind(rv)
        // Tapping a row itself does nothing; only child views registered with addOnClickListener
        // in convert respond.
        mAdapter.setOnItemClickListener(NoOpItemClickListener)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.data[position] as GoodsListBean
            when (view.id) {
                R.id.edit_title -> {
                    // Editing the title, editing and taking down all require AccountManager
                    // permission "11"; sharing has no permission check.
                    if (AccountManager().hasPermission("11")) {
                        GoodTitleActivity.launch(this@CSZFragment, bean.goods.goodsId!!, bean.goods.goodsName!!)
                    } else {
                        ToastUtil.showToast("请联系管理员申请权限")
                    }
                }
                R.id.image -> {
                    if (AccountManager().hasPermission("11")) {
                        doEdit(bean.goods.goodsId)
                    } else {
                        ToastUtil.showToast("请联系管理员申请权限")
                    }
                }
                R.id.under_carriage -> {
                    if (AccountManager().hasPermission("11")) {
                        doDown(bean.goods.goodsId)
                    } else {
                        ToastUtil.showToast("请联系管理员申请权限")
                    }
                }
                R.id.share -> {
                    doShare(bean)
                }
            }
        }

        layout_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh sets the empty view to state 0 and reloads without showing the
                // loading dialog.
                layout_empty.setState(0)
                refresh()
            }
        })

        layout_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                presenter.loadMore("", "2")
            }

        })

    }

    private class GoodManageAdapter(layoutResId: Int) :
            BaseQuickAdapter<GoodsListBean, BaseViewHolder>(layoutResId) {
        /**
         * The holder parameter is nullable here; a null holder skips binding of the whole row.
         */
        override fun convert(helper: BaseViewHolder?, item: GoodsListBean) {
            helper?.let {
                helper.setText(R.id.good_title, item.goods.goodsName)
                Glide.with(mContext)
                        .load(getImageUrl1000(item.onePic))
                        .apply(getLoadingRequestOptions())
                        .into(helper.getView<ImageView>(R.id.iv_logo))
                helper.setText(R.id.storage_count, "库存：" + item.totalStockNum)
                helper.setText(R.id.total_sale_count, "总销量：" + item.totalSaleNum)
                helper.setText(R.id.good_price, "¥ " + item.goods.goodsPrice)
                // setGone takes visibility: the feature tag shows only for a non-null, non-empty
                // uniqueFeatureId, and copy_link is always hidden with false.
                item.goods.uniqueFeatureId?.let {
                    helper.setGone(R.id.tv_feature, it.isNotEmpty())
                } ?: helper.setGone(R.id.tv_feature, false)
                helper.setGone(R.id.copy_link, false)
                // The group-buy icon shows only when isGroupBuy is exactly the string "1".
                helper.setGone(R.id.iv_group, item.isGroupBuy == "1")
                helper.addOnClickListener(R.id.edit_title)
                helper.addOnClickListener(R.id.copy_link)
                helper.addOnClickListener(R.id.share)
                helper.addOnClickListener(R.id.under_carriage)
                helper.addOnClickListener(R.id.image)
            }


        }
    }

    lateinit var rv: RecyclerView
    lateinit var layout_refresh: SmartRefreshLayout
    lateinit var layout_empty: EmptyView

    private fun doShare(bean: GoodsListBean) {
        // goodsDetailUrl is used as a format pattern with the goods id filled in; a null id is
        // formatted as the text null.
        val url = String.format(AppConstant.goodsDetailUrl, bean.goods.goodsId)
        // A missing name falls back to a fixed title and a missing description to an empty string;
        // onePic and the launcher icon are passed along to UMShareDetails.
        val goodsName = bean.goods.goodsName ?: "示例商城商品"
        val goodsDescribe = bean.goods.goodsDescribe ?: ""
        val details = UMShareDetails(url, goodsName, goodsDescribe, bean.onePic, R.mipmap.ic_launcher)
        val shareListener = ShareListener()
        val helper = UmengShareUtils()

        helper.showShareDialog(activity, details, shareListener)
    }

    private object NoOpItemClickListener : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, v: View?, position: Int) = Unit
    }

    /**
     * Each share outcome only shows a toast; errors also log the throwable, and onStart does
     * nothing.
     */
    private class ShareListener : UMShareListener {
        override fun onResult(share_media: SHARE_MEDIA?) {
            ToastUtil.showToast("分享成功！")
        }

        override fun onError(share_media: SHARE_MEDIA?, throwable: Throwable?) {
            ToastUtil.showToast("分享错误！")
            com.orhanobut.logger.Logger.e("分享错误$throwable")
        }

        override fun onCancel(share_media: SHARE_MEDIA?) {
            ToastUtil.showToast("分享取消！")
        }

        override fun onStart(share_media: SHARE_MEDIA?) {

        }
    }

    /**
     * DismissAction and CancelAction behave the same, only closing the dialog they are attached
     * to.
     */
    private object DismissAction : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    private object CancelAction : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }
}
