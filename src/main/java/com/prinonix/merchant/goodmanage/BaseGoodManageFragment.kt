/*
 * Base for the goods-list tab fragments inside GoodManageActivity, with subclasses supplying
 * refresh(). Each instance listens on the default EventBus from onCreateView to onDestroyView. On
 * a goods add, update or title event it refreshes, but only while it is the activity's current
 * tab. After an add or update it also shows a success dialog. It also reacts to the presenter's
 * unpaid-order check, either blocking editing with a notice or opening PostGoodActivity in edit
 * mode.
 */
package com.prinonix.merchant.goodmanage

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.prinonix.merchant.base.LazyFragment
import com.prinonix.merchant.goodmanage.post.PostGoodActivity
import com.prinonix.merchant.model.AddGoodsEvent
import com.prinonix.merchant.model.UpdateGoodsEvent
import com.prinonix.merchant.model.UpdateGoodsTitleEvent
import com.prinonix.merchant.verify.check.VerifyStatusChecker
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseGoodManageFragment : LazyFragment(), GoodsListContract.V {
    var title: String? = null

    fun setTabTitle(title: String) {
        this.title = title
    }

    /**
     * Built lazily, so the dialog is created on its first show, when the fragment has a context.
     */
    private val successDialog: QMUIDialog by lazy {
        QMUIDialog.MessageDialogBuilder(context)
                .setMessage("提交成功")
                .addAction("确认", SuccessDismissListener())
                .create()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEventBus(any: Any) {
        // Every registered tab fragment receives each event, so this filter keeps refreshes and
        // the success dialog to the visible tab only.
        if ((activity as GoodManageActivity).getCurrentFragment() != this) {
            return
        }
        // Adding and updating both refresh and show the success dialog, but only adding asks the
        // activity to refresh its counts.
        val isAddGoods = any is AddGoodsEvent
        val isUpdateGoods = any is UpdateGoodsEvent
        if (isAddGoods || isUpdateGoods) {
            if (isAddGoods) {
                (activity as GoodManageActivity).postRefreshCount()
            }
            refresh()
            // The dialog is shown 100 ms later through the main looper, after refresh() has
            // started.
            Handler().postDelayed({ successDialog.show() }, 100)
            return
        }

        val isUpdateGoodsTitle = any is UpdateGoodsTitleEvent
        // A title change only refreshes and shows no dialog.
        if (isUpdateGoodsTitle) {
            refresh()
        }
    }

    /**
     * 刷新数据
     */
    abstract fun refresh()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registering here pairs with the unregister in onDestroyView, so events reach only
        // fragments whose view exists.
        EventBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)

    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    class SuccessDismissListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog?, index: Int) {
            if (dialog != null) {
                dialog.dismiss()
            }
        }
    }

    /**
     * A stateless listener shared by name through the companion, used for the unpaid-order notice;
     * unlike SuccessDismissListener it takes a non-null dialog.
     */
    companion object DismissListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    /**
     * 检查审核状态
     * */
    protected fun handleVerifyType(): Boolean {
        val checker = VerifyStatusChecker()
        // Throws if the fragment is not attached to a context.
        return checker.handleVerifyType(this.context!!)
    }

    /**
     * 检测商品当前是否有未支付订单
     * @param isExist true存在未支付的订单
     * @param goodsId
     * @param e 请求错误的异常
     * */
    override fun checkGoodsStatusFinish(isExist: Boolean, goodsId: String, e: Throwable?) {
        //判断是否有异常
        if (e == null) {
            this.loadingDialog.hide()
            // True means the goods has an unpaid order, so editing is refused with a notice.
            if (isExist) {
                QMUIDialog.MessageDialogBuilder(activity)
                        .setTitle("提示")
                        .setMessage("该商品存在未支付订单，无法编辑")
                        .addAction("确定", DismissListener)
                        .create()
                        .show()
            } else {
                PostGoodActivity.startEdit(this, goodsId)
            }
        } else {
            // On a failed check the loading dialog is hidden and nothing else is shown here.
            this.loadingDialog.hide()
        }
    }
}
