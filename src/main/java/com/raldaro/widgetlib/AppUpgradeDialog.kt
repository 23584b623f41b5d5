/*
 * Builds and immediately shows an upgrade prompt with a version line, a content text, an upgrade
 * button and a close icon. The caller's listener runs on the upgrade click, and wouldCancel
 * decides whether back, outside touch and the close icon can dismiss the prompt and whether the
 * upgrade click closes it.
 */
package com.raldaro.widgetlib

import com.prinonix.merchant.R
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Process-wide singleton obtained through getInstance(); each create call builds its own dialog,
 * which the singleton does not keep, so it holds no activity.
 */
class AppUpgradeDialog private constructor() {

    private var onDialogUpgradeListener: OnDialogUpgradeListener? = null

    interface OnDialogUpgradeListener {
        fun onUpgrade()
    }

    /**
     * Delegates with wouldCancel set to true, so every dismissal path works and the prompt closes
     * after the upgrade callback.
     */
    fun createUpgradeDialog(context: Context, appVersion: String, content: String, onDialogSelectListener: OnDialogUpgradeListener): Dialog {
        return createUpgradeDialog(context, appVersion, content, true, onDialogSelectListener)
    }

    /**
     * The returned dialog is already showing; when wouldCancel is false nothing inside it
     * dismisses it, so the caller must keep the reference and dismiss it.
     */
    fun createUpgradeDialog(context: Context, appVersion: String, content: String, wouldCancel: Boolean, onDialogSelectListener: OnDialogUpgradeListener): Dialog {
        val mDialog = Dialog(context, R.style.CustomLoadingDialog)
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_app_upgrade, null)

        // Each lookup uses !!, so a layout missing one of these ids throws here before anything is
        // shown.
        val dialogTitle = v.findViewById<TextView>(R.id.dialog_upgrade_tv_version)!!
        val tvContent = v.findViewById<TextView>(R.id.dialog_upgrade_tv_content)!!
        val btnGo = v.findViewById<Button>(R.id.dialog_upgrade_btn_go)!!
        val btnClose = v.findViewById<ImageView>(R.id.dialog_upgrade_iv_close)!!

        dialogTitle.text = appVersion
        tvContent.text = content

        // Outside touches and the back key follow the same flag, so a non-cancelable prompt stays
        // fully modal.
        mDialog.setCanceledOnTouchOutside(wouldCancel)
        mDialog.setCancelable(wouldCancel)
        if (wouldCancel) {
            btnClose.visibility = View.VISIBLE
        } else {
            btnClose.visibility = View.GONE
        }
        btnClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (wouldCancel) {
                    mDialog.dismiss()
                }
            }
        })

        // The listener runs before the dismiss, so it is called while the dialog is still on
        // screen.
        btnGo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onDialogSelectListener.onUpgrade()
                if (wouldCancel) {
                    mDialog.dismiss()
                }
            }
        })

        mDialog.setContentView(v, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        mDialog.show()
        return mDialog
    }

    fun setOnDialogSelectListener(onDialogUpgradeListener: OnDialogUpgradeListener) {
        this.onDialogUpgradeListener = onDialogUpgradeListener
    }

    companion object {

        private var sInstance: AppUpgradeDialog? = null

        /**
         * The null check and creation run under a lock on the class object, so concurrent first
         * calls build one instance.
         */
        fun getInstance(): AppUpgradeDialog {
            synchronized(AppUpgradeDialog::class.java) {
                if (sInstance == null) {
                    setInstance(AppUpgradeDialog())
                }
            }
            return sInstance!!
        }

        private fun setInstance(instance: AppUpgradeDialog) {
            AppUpgradeDialog.sInstance = instance
        }
    }
}
