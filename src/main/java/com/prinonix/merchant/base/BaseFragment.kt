package com.prinonix.merchant.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * Base fragment: inflates getLayoutId() and hands the new view to initView before the view is
 * attached, so lateinit views are set when LazyFragment's visibility callbacks run.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Built on first use, since the builder needs the context, which exists only once the fragment
     * is attached.
     */
    private val loadingDialogLazy: Lazy<QMUITipDialog> = lazy {
        QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中").create()
    }
    val loadingDialog: QMUITipDialog
        get() = loadingDialogLazy.value

    protected open fun getLayoutId(): Int = 0

    protected abstract fun initView(view: View)

    protected open fun onFirstInvisible() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A layout id of 0 gives no view, and initView is then never called.
        if (getLayoutId() == 0) return null
        val view = inflater.inflate(getLayoutId(), container, false)
        initView(view)
        return view
    }

    override fun onDestroy() {
        // Dismisses only a dialog already built, so destruction never creates one just to close
        // it.
        if (loadingDialogLazy.isInitialized()) loadingDialog.dismiss()
        super.onDestroy()
    }
}
