/*
 * Shows a tab titled "仓库中" as a pull-to-refresh, pageable list of goods and hands every network
 * action to a GoodsListPresenter built with this fragment. initView must run first, since it fills
 * the lateinit views and wires the adapter and listeners; onFirstVisible then starts the first
 * load. The presenter's results arrive through the overridden loadFinish, loadMoreFinish,
 * onNoNetwork, upOrDownFinish and deleteFinish methods, which update the list, the empty view and
 * the shared loadingDialog. Row buttons for title edit, edit, delete and publish each require
 * permission "11" before anything is sent.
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
import com.prinonix.merchant.goodmanage.post.GoodTitleActivity
import com.prinonix.merchant.goodmanage.post.PostGoodActivity
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.utils.getImageUrl1000
import com.prinonix.merchant.utils.getLoadingRequestOptions
import com.prinonix.merchant.utils.ToastUtil
import com.prinonix.merchant.view.EmptyView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.raldaro.toolslib.PrefsUtil

class CKZFragment : BaseGoodManageFragment() {
  /**
   * Created on first use, so the presenter exists only once a load, row action or callback path
   * touches it.
   */
  val presenter by lazy { GoodsListPresenter(this) }
  val mAdapter: BaseQuickAdapter<GoodsListBean, BaseViewHolder> by lazy { GoodManageAdapter(R.layout.item_good_manage_ckz) }

  override fun getLayoutId(): Int {
    return R.layout.fragment_good_csz
  }

  override fun onVisible() {
  }

  override fun onInvisible() {
  }

  override fun onFirstInvisible() {
  }

  /**
   * Tapping a whole row does nothing; only the child buttons registered in convert react.
   */
  private object EmptyItemClickListener : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }
  }

  /**
   * The cancel button only closes the dialog, leaving the item and list untouched.
   */
  private object DismissActionListener : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, which: Int) {
      dialog.dismiss()
    }

  }

  /**
   * The loading dialog is shown before the request so loadFinish or onNoNetwork can hide it.
   */
  override fun onFirstVisible() {
    loadingDialog.show()
    refresh()
  }

  private class GoodManageAdapter(layoutId: Int) :
      BaseQuickAdapter<GoodsListBean, BaseViewHolder>(layoutId) {
    override fun convert(holder: BaseViewHolder?, bean: GoodsListBean) {
      if (holder != null) {
        holder.setText(R.id.good_title, bean.goods.goodsName)
        Glide.with(mContext)
            .load(getImageUrl1000(bean.onePic))
            .apply(getLoadingRequestOptions())
            .into(holder.getView<ImageView>(R.id.iv_img))
        holder.setText(R.id.storage_count, "库存：${bean.totalStockNum}")
        holder.setText(R.id.good_price, "¥ ${bean.goods.goodsPrice}")
        // The feature label is shown only for a non-empty uniqueFeatureId: null becomes 0 through
        // the elvis, "" has length 0, and "abc" gives 3 > 0, so only the last is shown.
        holder.setGone(R.id.tv_feature, bean.goods.uniqueFeatureId?.length ?: 0 > 0)
        holder.setGone(R.id.iv_group, bean.isGroupBuy == "1")
        // These four ids are the ones onItemChildClick switches on; a button not registered here
        // would never reach it.
        holder.addOnClickListener(R.id.edit_title)
        holder.addOnClickListener(R.id.delete)
        holder.addOnClickListener(R.id.publish)
        holder.addOnClickListener(R.id.edit)
      }
    }
  }

  override fun refresh() {
    // Uses the same arguments as loadMore, so refreshing and paging walk the same list.
    presenter.load("0", "")
  }

  lateinit var rv: RecyclerView
  lateinit var layout_refresh: SmartRefreshLayout
  lateinit var layout_empty: EmptyView
  override fun initView(view: View) {
    setTabTitle("仓库中")
    rv = view.findViewById(R.id.rv)
    layout_refresh = view.findViewById(R.id.layout_refresh)
    layout_empty = view.findViewById(R.id.layout_empty)
    rv.layoutManager = LinearLayoutManager(activity)
    rv.adapter = mAdapter
    rv.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
    layout_empty.setViewBind(rv)
    mAdapter.setOnItemClickListener(EmptyItemClickListener)
    mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
      override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        position: Int
      ) {
        val bean: GoodsListBean? = mAdapter.getItem(position)
        when (view?.id) {
          R.id.edit_title -> {
            // Without the permission a toast is shown and the method returns before any screen is
            // opened or request is sent.
            if (!AccountManager().hasPermission("11")) {
              ToastUtil.showToast("请联系管理员申请权限")
              return
            }
            GoodTitleActivity.launch(this@CKZFragment, bean!!.goods.goodsId!!, bean.goods.goodsName!!)
          }
          R.id.edit -> {
            if (!AccountManager().hasPermission("11")) {
              ToastUtil.showToast("请联系管理员申请权限")
              return
            }
            doEdit(bean!!.goods.goodsId)
          }
          R.id.delete -> {
            if (!AccountManager().hasPermission("11")) {
              ToastUtil.showToast("请联系管理员申请权限")
              return
            }
            QMUIDialog.MessageDialogBuilder(context)
                .setTitle("提示")
                .setMessage("删除后无法恢复，确定要删除吗？")
                .addAction("取消", DismissActionListener)
                .addAction("确定", object : QMUIDialogAction.ActionListener {
                  override fun onClick(dialog: QMUIDialog, which: Int) {
                    dialog.dismiss()
                    // The row position travels to presenter.delete so deleteFinish can remove
                    // exactly that row.
                    loadingDialog.show()
                    val goodsId = bean!!.goods.goodsId!!
                    presenter.delete(goodsId, position)
                  }
                })
                .create().show()
          }
          R.id.publish -> {
            if (!AccountManager().hasPermission("11")) {
              ToastUtil.showToast("请联系管理员申请权限")
              return
            }
            loadingDialog.show()
            val goodsId = bean!!.goods.goodsId!!
            // No list change happens here; upOrDownFinish reloads the list once the presenter
            // reports success.
            presenter.upOrDown(goodsId, 1)
          }
        }
      }
    })
    layout_refresh.setOnRefreshListener(object : OnRefreshListener {
      override fun onRefresh(refreshLayout: RefreshLayout) {
        // The empty view is reset to state 0 before reloading, as the retry path in onNoNetwork
        // also does.
        layout_empty.setState(0)
        refresh()
      }

    })
    layout_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
      override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.loadMore("0", "")
      }
    })
  }

  override fun loadFinish(isSuccess: Boolean, e: Throwable?, data: List<GoodsListBean>?) {
    // The refresh animation and loading dialog are stopped whatever the outcome; on failure the
    // current rows stay as they were.
    layout_refresh.finishRefresh()
    loadingDialog.hide()
    if (isSuccess) {
      if (data == null || data.isEmpty()) {
        mAdapter.replaceData(emptyList())
        layout_refresh.setEnableLoadMore(false)
        // The empty state depends on the "has_goods" flag in "CONFIG_INFO", read with a default of
        // false: true gives state 4, false or missing gives state 2.
        if (PrefsUtil.getInstance("CONFIG_INFO").getBoolean("has_goods", false)) {
          layout_empty.setState(4)
        } else {
          layout_empty.setState(2)
        }
        layout_empty.setListener(object : View.OnClickListener {
          override fun onClick(v: View?) {
            // Opens the add-goods screen only for btn_post_good and only when handleVerifyType()
            // returns true.
            if (v?.id == R.id.btn_post_good && handleVerifyType()) {
              PostGoodActivity.startAdd(this@CKZFragment)
            }
          }
        })
      } else {
        mAdapter.replaceData(data)
        layout_refresh.setEnableLoadMore(true)
      }
    }
  }

  override fun loadMoreFinish(isSuccess: Boolean, e: Throwable?, data: List<GoodsListBean>?) {
    if (isSuccess) {
      // A null page ends paging, while a non-null page, even an empty one, is appended and paging
      // stays open; a failed load only stops the animation.
      if (data == null) {
        layout_refresh.finishLoadMoreWithNoMoreData()
      } else {
        layout_refresh.finishLoadMore()
        mAdapter.addData(data)
      }
    } else {
      layout_refresh.finishLoadMore()
    }
  }

  override fun onNoNetwork(loadType: Int) {
    layout_refresh.finishRefresh()
    loadingDialog.hide()
    layout_empty.setState(3)
    layout_empty.setListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        if (v?.id == R.id.btn_retry) {
          layout_empty.setState(0)
          // load type 0 retries the first page, anything else retries loading more
          if (loadType == 0) {
            loadingDialog.show()
            refresh()
          } else {
            layout_refresh.autoLoadMore()
          }
        }
      }
    })
  }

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
      // Removing the last row triggers a full reload, so loadFinish can show the empty state; with
      // 5 rows only the row at position is removed.
      if (mAdapter.data.size == 1) {
        refresh()
      } else {
        mAdapter.remove(position)
      }
      (activity as GoodManageActivity).postRefreshCount()
    }
  }

  private fun doEdit(goodsId: String?) {
    // A null or empty id does nothing, so no loading dialog is left open without a request behind
    // it.
    goodsId?.run {
      if (isNotEmpty()) {
        loadingDialog.show()
        presenter.checkGoodsStatus(this)
      }
    }
  }
}
