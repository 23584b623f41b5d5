/*
 * Builds a cancelable loading dialog with an animated image and a hint line, in the same style as
 * the upgrade prompt. Unlike that prompt it is returned without being shown, so the caller decides
 * when to call show() and dismiss().
 */
package com.raldaro.widgetlib

import com.prinonix.merchant.R
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide

class CustomLoadingDialog private constructor() {

    fun createLoadingDialog(context: Context, msg: String): Dialog {
        // Inflated with no parent, so the root's own layout parameters are not applied; the size
        // comes from the params given to setContentView.
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_load, null)
        // main layout
        val layout = v.findViewById<LinearLayout>(R.id.dialog_view)!!
        // imageView
        val spaceshipImage = v.findViewById<ImageView>(R.id.img)
        // hint
        val tipTextView = v.findViewById<TextView>(R.id.tipTextView)!!

        // Glide decodes the drawable resource into the image view, playing it as an animation when
        // it is a GIF.
        Glide.with(context).load(R.drawable.gif_loading).into(spaceshipImage)
        // set hint text

        if (TextUtils.isEmpty(msg)) {
            tipTextView.text = "加载中..."// default hint text
        } else {
            tipTextView.text = msg
        }

        val mDialog = Dialog(context, R.style.CustomLoadingDialog)// create custom style dialog
        mDialog.setCancelable(true)// cancel by pressing back keys
        mDialog.setContentView(layout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))// set layout
        return mDialog
    }

    companion object {

        private var sInstance: CustomLoadingDialog? = null

        /**
         * Same lock-guarded lazy creation as the upgrade dialog; the instance has no fields, so
         * all callers share a stateless builder.
         */
        fun getInstance(): CustomLoadingDialog {
            synchronized(CustomLoadingDialog::class.java) {
                if (sInstance == null) {
                    setInstance(CustomLoadingDialog())
                }
            }
            return sInstance!!
        }

        private fun setInstance(instance: CustomLoadingDialog) {
            CustomLoadingDialog.sInstance = instance
        }
    }

}
