/*
 * Lists the goods in the "已下架" tab and lets the user edit, republish or delete each one. All
 * loading goes through GoodsListPresenter: refresh and load more send filter "4", and the
 * presenter answers through loadFinish, loadMoreFinish, upOrDownFinish, deleteFinish and
 * onNoNetwork. Each user action shows loadingDialog before its presenter call, and the matching
 * callback hides it. The lateinit views are set in initView, so no callback may run before it.
 * After a successful state change, the host GoodManageActivity is told to refresh other lists and
 * counts.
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
import com.prinonix.merchant.R
import com.prinonix.merchant.api.body.GoodsListBean
import com.prinonix.merchant.goodmanage.post.PostGoodActivity
import com.prinonix.merchant.utils.getImageUrl1000
import com.prinonix.merchant.utils.getLoadingRequestOptions
import com.prinonix.merchant.view.EmptyView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.raldaro.toolslib.PrefsUtil

class YXJFragment : BaseGoodManageFragment() {

  lateinit var rv: RecyclerView
  lateinit var layout_refresh: SmartRefreshLayout
  lateinit var layout_empty: EmptyView

  val presenter: GoodsListPresenter by lazy { GoodsListPresenter(this) }
  /**
   * Registering delete, publish and edit as child clicks is what routes those buttons to the
   * setOnItemChildClickListener handler in initView.
   */
  val mAdapter: BaseQuickAdapter<GoodsListBean, BaseViewHolder> by lazy {
    object : BaseQuickAdapter<GoodsListBean, BaseViewHolder>(R.layout.item_good_manage_yxj) {
      override fun convert(holder: BaseViewHolder?, bean: GoodsListBean) {
        if (holder != null) {
          holder.setText(R.id.good_title, bean.goods.goodsName)

          Glide.with(mContext)
              .load(getImageUrl1000(bean.onePic))
              .apply(getLoadingRequestOptions())
              .into(holder.getView<ImageView>(R.id.image))

          holder.setText(R.id.storage_count, "库存：${bean.totalStockNum}")
          holder.setText(R.id.good_price, "¥ ${bean.goods.goodsPrice}")
          // The feature tag shows only when uniqueFeatureId is non-empty; a null id counts as
          // empty and hides the tag.
          holder.setGone(R.id.tv_feature, bean.goods.uniqueFeatureId?.isNotEmpty() == true)
          val auditLowerReason = bean.auditLowerReason
          // The takedown reason block is visible only when auditLowerReason is non-null and
          // non-empty, and tv_reason is filled only in that case.
          holder.setGone(R.id.is_group, !(auditLowerReason.isNullOrEmpty()))
          // The group-buy icon is visible only when isGroupBuy is exactly "1"; null or any other
          // string hides it.
          holder.setGone(R.id.iv_group, bean.isGroupBuy == "1")

          if(!(auditLowerReason.isNullOrEmpty())){
            holder.setText(R.id.tv_reason, "平台强制下架原因：${bean.auditLowerReason}")
          }
          holder.addOnClickListener(R.id.delete)
          holder.addOnClickListener(R.id.publish)
          holder.addOnClickListener(R.id.edit)
        }
      }
    }
  }

  /**
   * A null or empty id returns quietly without showing the loading dialog, so no callback is
   * needed to hide it.
   */
  private fun doEdit(goodsId: String?) {
    if (goodsId != null && goodsId.isNotEmpty()) {
      loadingDialog.show()
      presenter.checkGoodsStatus(goodsId)
    }
  }

  /**
   * A null page is treated as the end of the list. An empty non-null page appends nothing and
   * leaves load more enabled. A failure only stops the spinner and keeps the rows already shown.
   */
  override fun loadMoreFinish(isSuccess: Boolean, e: Throwable?, data: List<GoodsListBean>?) {
    if(isSuccess){
      if(data == null){
        layout_refresh.finishLoadMoreWithNoMoreData()
      }else {
        layout_refresh.finishLoadMore()
        mAdapter.addData(data)
      }
    }else {
      layout_refresh.finishLoadMore()
    }
  }

  override fun onInvisible() {

  }

  override fun onVisible() {

  }

  /**
   * The dialog shown here is hidden by loadFinish or onNoNetwork.
   */
  override fun onFirstVisible() {
    loadingDialog.show()
    refresh()
  }

  override fun refresh() {
    // "4" selects this tab's list; loadMore in initView must pass the same filter so pages stay
    // consistent.
    presenter.load("", "4")
  }

  override fun onFirstInvisible() {

  }

  override fun initView(view: View) {
    setTabTitle("已下架")
    rv = view.findViewById(R.id.rv)
    layout_refresh = view.findViewById(R.id.layout_refresh)
    layout_empty = view.findViewById(R.id.layout_empty)

    rv.layoutManager = LinearLayoutManager(activity)
    rv.adapter = mAdapter
    rv.addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL))

    layout_empty.setViewBind(rv)
    mAdapter.setOnItemClickListener { _, _, _ ->
    }

    mAdapter.setOnItemChildClickListener { _, view, position ->
      val bean = mAdapter.getItem(position)

      when (view.id) {
        R.id.edit -> {
          doEdit(bean!!.goods.goodsId)
        }
        R.id.publish -> {
          loadingDialog.show()
          // The outcome arrives in upOrDownFinish, which hides the dialog.
          presenter.upOrDown(bean!!.goods.goodsId!!, 1)
        }
        R.id.delete -> {
          // The click position is captured here and passed through presenter.delete, so
          // deleteFinish can remove that same row.
          QMUIDialog.MessageDialogBuilder(context)
              .setTitle("提示")
              .setMessage("删除后无法恢复，确定要删除吗？")
              .addAction("取消", object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog, index: Int) {
                  dialog.dismiss()
                }
              })
              .addAction("确定", object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog, index: Int) {
                  dialog.dismiss()
                  loadingDialog.show()
                  presenter.delete(bean!!.goods.goodsId!!, position)
                }
              })
              .create()
              .show()
        }
      }


    }
    layout_refresh.setOnRefreshListener(object : OnRefreshListener {

      override fun onRefresh(refreshLayout: RefreshLayout) {
        // This resets the empty view to state 0 before reloading, the same state the retry button
        // sets.
        layout_empty.setState(0)
        refresh()
      }
    })
    layout_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {

      override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.loadMore("", "4")
      }
    })
  }

  /**
   * On failure, only the refresh spinner and the dialog are cleared; the current rows stay. On
   * success with no rows, the list is cleared and load more is turned off. The empty state is then
   * 4 if the stored "has_goods" flag is true, or 2 otherwise. The post button opens
   * PostGoodActivity only when handleVerifyType returns true.
   */
  override fun loadFinish(isSuccess: Boolean, e: Throwable?, data: List<GoodsListBean>?) {
    layout_refresh.finishRefresh()
    loadingDialog.hide()
    if (isSuccess) {
      if (data == null || data.isEmpty()) {
        mAdapter.replaceData(emptyList())
        layout_refresh.setEnableLoadMore(false)
        if (PrefsUtil.getInstance("CONFIG_INFO").getBoolean("has_goods", false)) {
          layout_empty.setState(4)
        } else {
          layout_empty.setState(2)
        }

        layout_empty.setListener { v ->
          if (v?.id == R.id.btn_post_good) {
            if (handleVerifyType()) {

              PostGoodActivity.startAdd(this@YXJFragment)
            }
          }
        }
      } else {
        mAdapter.replaceData(data)
        layout_refresh.setEnableLoadMore(true)

      }
    }

  }

  /**
   * A loadType of 0 means a refresh failed, so retry shows the dialog and refreshes again. Any
   * other value retries through autoLoadMore, which fires onLoadMore again.
   */
  override fun onNoNetwork(loadType: Int) {
    layout_refresh.finishRefresh()
    loadingDialog.hide()
    layout_empty.setState(3)
    layout_empty.setListener { v ->
      if (v?.id == R.id.btn_retry) {
        layout_empty.setState(0)
        if (loadType == 0) {
          loadingDialog.show()
          refresh()
        } else {
          layout_refresh.autoLoadMore()
        }
      }
    }
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_good_csz
  }

  /**
   * The host must be a GoodManageActivity, or the casts throw. On failure, only the dialog is
   * hidden.
   */
  override fun upOrDownFinish(isSuccess: Boolean, e: Throwable?) {
    loadingDialog.hide()
    if (isSuccess) {
      refresh()
      (activity as GoodManageActivity).refresh(1)
      (activity as GoodManageActivity).postRefreshCount()
    }
  }

  override fun deleteFinish(isSuccess: Boolean, position: Int, e: Throwable?) {
    loadingDialog.hide()
    if (isSuccess) {
      // Removing the only remaining row would leave an empty list without an empty state, so a
      // reload is done instead and loadFinish shows the empty view. For example, with 3 rows and
      // position 1, that row is removed and 2 remain.
      if (mAdapter.data.size == 1) {
        refresh()
      } else {
        mAdapter.remove(position)
      }
      (activity as GoodManageActivity).postRefreshCount()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
