/*
 * Makes a dialog that slides up from the bottom edge while fading in on show, and slides back down
 * while fading out before it is really dismissed. show() runs the base show and then animateUp on
 * customView. dismiss() is intercepted: it starts animateDown, whose end callback posts the base
 * dismiss onto the view's queue. mIsAnimating blocks repeat dismiss calls while the exit animation
 * runs. afterCreateDialog docks the window at bottom centre; subclasses call it from onCreate
 * after setting their custom view.
 */
package com.prinonix.merchant.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation

import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * 从底部向上弹出的Dialog
 */
open class AbsBottomDialog(context: Context) : AbsCustomDialog(context) {

    /**
     * Set in onAnimationStart and cleared in onAnimationEnd of the exit animation only, so while
     * the view slides down, further dismiss() calls return at once instead of restarting it.
     */
    private var mIsAnimating = false
    /**
     * Milliseconds, shared by the enter and exit animation sets.
     */
    private val mAnimationDuration = 200

    private fun animateDown() {
        val view = customView ?: return

        // Y goes from 0 to 1f relative to self, so the view moves down by its own full height and
        // leaves through the bottom edge.
        val translationAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
            0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f
        )
        val alphaAnim = AlphaAnimation(1f, 0f)
        val animSet = AnimationSet(true).apply {
            addAnimation(translationAnim)
            addAnimation(alphaAnim)
            interpolator = DecelerateInterpolator()
            duration = mAnimationDuration.toLong()
            // fillAfter holds the off-screen, transparent end state until the window is removed,
            // so the view does not jump back into place first.
            fillAfter = true
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {

                    mIsAnimating = false

                    // The base dismiss is posted rather than called inside the animation callback,
                    // and any exception it throws is swallowed.
                    customView?.post(object : Runnable {

                        override fun run() {
                            try {
                                superDismiss()
                            } catch (e: Exception) {
                            }

                        }
                    })
                }

                override fun onAnimationStart(animation: Animation?) {
                    mIsAnimating = true
                }

            })
        }

        view.startAnimation(animSet)
    }

    private fun animateUp() {
        val view = customView ?: return

        // Mirrors animateDown: Y starts one own height below and ends at 0.
        val translationAnim = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
            0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f
        )
        val alphaAnim = AlphaAnimation(0f, 1f)
        val animSet = AnimationSet(true).apply {
            addAnimation(translationAnim)
            addAnimation(alphaAnim)
            interpolator = DecelerateInterpolator()
            duration = mAnimationDuration.toLong()
            fillAfter = true
        }

        view.startAnimation(animSet)
    }

    private fun superDismiss() {
        super.dismiss()
    }

    /**
     * The real dismissal happens later, through superDismiss, once the exit animation ends.
     */
    override fun dismiss() {
        if (mIsAnimating) return
        animateDown()
    }

    override fun show() {
        // super.show() comes first so the window and view exist before the enter animation starts.
        super.show()
        animateUp()
    }

    /**
     * 调整下window的布局参数
     */
    override fun afterCreateDialog() {
        val window = window ?: return
        // Clearing the decor padding lets the content reach the screen edges.
        window.decorView.setPadding(0, 0, 0, 0)
        val layoutParams = window.attributes
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        val width = QMUIDisplayHelper.getScreenWidth(context)
        val maxWidth = QMUIDisplayHelper.getScreenHeight(context)
        // Width is the smaller of the two values from getScreenWidth and getScreenHeight.
        layoutParams.width = if (width < maxWidth) width else maxWidth
        window.attributes = layoutParams
        setCanceledOnTouchOutside(true)
    }
}
