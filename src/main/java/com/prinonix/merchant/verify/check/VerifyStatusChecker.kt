/*
 * Gates an action on the account's stored notice-bar status. Status 0 lets the caller go ahead;
 * any other status shows a one-button dialog, and the method returns false. The message and button
 * label depend on the status, and the button's listener uses the same status to open the next
 * screen: shop verification, enterprise info, bank card info or the deposit payment. For statuses
 * 3 and 7, the button only closes the dialog.
 */
package com.prinonix.merchant.verify.check

import android.content.Context
import android.content.Intent
import com.prinonix.merchant.fund.ChargeSecurityDepositActivity
import com.prinonix.merchant.session.AccountManager
import com.prinonix.merchant.verify.VerifyShopInfoActivity
import com.prinonix.merchant.verify.enterprise.EnterpriseBankCardInfoActivity
import com.prinonix.merchant.verify.enterprise.VerifyEnterpriseInfoActivity
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

class VerifyStatusChecker {

    /**
     * Returns true only for status 0. The dialog does not block, so callers must stop on false
     * instead of waiting. Example: status 4 shows the deposit message with the pay label, and
     * tapping the button opens ChargeSecurityDepositActivity.
     */
    fun handleVerifyType(context: Context): Boolean {
        val type = AccountManager().indexNoticeBarType
        // 状态为 0 时校验通过，其余状态弹窗提示
        if (type == 0) return true
        // A status outside 1 to 8 gets an empty message and an empty button label, and the dialog
        // is still shown.
        var content = when (type) {
            1 -> "您的店铺未认证，请去认证"
            2, 8 -> "您的店铺认证还未完成，请继续认证"
            4, 5 -> "您的店铺尚未缴纳保证金，无法发布商品"
            6 -> "您的店铺认证失败，请重新认证"
            3 -> "您的店铺正在认证审核中，2个工作日回复"
            7 -> "您的扶贫材料正在审核中，无法发布商品"
            else -> ""
        }
        val actionText = when (type) {
            1, 2, 6, 8 -> "立即认证"
            4, 5 -> "立即缴纳"
            7, 3 -> "确定"
            else -> ""
        }
        QMUIDialog.MessageDialogBuilder(context)
            .setTitle("提示")
            .setMessage(content)
            .addAction(actionText, VerifyActionListener(type, context))
            .create().show()
        return false
    }

    /**
     * Copies the status when the dialog is built, so a later change to the stored status does not
     * change where the button leads.
     */
    private class VerifyActionListener(val type: Int, val context: Context) : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            // Status 6 reopens shop verification with the extra true flag and status 1 opens it
            // without that flag. Status 2 opens enterprise info, 8 opens the bank card screen, and
            // 4 and 5 open the deposit page. Statuses 3 and 7 have no branch here and only
            // dismiss.
            when (type) {
                6 -> {
                    val phone = AccountManager().userPhone
                    val userId = AccountManager().userId
                    VerifyShopInfoActivity.launch(context, phone, userId, true)
                }
                1 -> {
                    val phone = AccountManager().userPhone
                    val userId = AccountManager().userId
                    VerifyShopInfoActivity.launch(context, phone, userId)
                }
                2 -> {
                    val userId = AccountManager().userId
                    VerifyEnterpriseInfoActivity.launch(context, userId, true)
                }
                4, 5 -> {
                    ChargeSecurityDepositActivity.start(context)
                }
                8 -> {
                    context.startActivity(Intent(context, EnterpriseBankCardInfoActivity::class.java))
                }
            }
            // Runs for every status after any screen has been started, so the dialog always closes
            // on tap.
            dialog.dismiss()
        }
    }
}
