/*
 * Fragment base that holds back work until userVisibleHint reports the fragment as visible.
 * onViewCreated and setUserVisibleHint share flags, so onFirstVisible fires once between resets
 * and onVisible fires on each show. onInvisible fires only after an onVisible. The state resets on
 * create and destroy.
 */
package com.prinonix.merchant.base

import android.os.Bundle
import android.view.View

abstract class LazyFragment : BaseFragment() {

    private var visibleLoaded = false
    private var rootView: View? = null
    private var reuseView = true
    private var needsLazyInit = true
    private var preparedFlag = true

    private fun resetState() {
        needsLazyInit = true
        visibleLoaded = false
        rootView = null
        reuseView = true
    }

    protected fun setReuseView(reuse: Boolean) {
        reuseView = reuse
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetState()
    }

    override fun onDestroy() {
        super.onDestroy()
        resetState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only the first view is stored; later views keep rootView unchanged until resetState.
        if (rootView == null) {
            rootView = view
            if (userVisibleHint) {
                if (needsLazyInit) {
                    onFirstVisible()
                    needsLazyInit = false
                }
                onVisible()
                visibleLoaded = true
            }
        }
        // With reuseView true, super receives the first stored view, not the new one.
        super.onViewCreated(if (reuseView) rootView!! else view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hints set before a view exists are skipped here; onViewCreated checks the hint later.
        if (rootView == null) return
        if (needsLazyInit && isVisibleToUser) {
            onFirstVisible()
            needsLazyInit = false
        }
        if (isVisibleToUser) {
            onVisible()
            visibleLoaded = true
        } else if (visibleLoaded) {
            visibleLoaded = false
            onInvisible()
        }
    }

    protected open fun initViews() {}

    protected abstract fun onFirstVisible()

    protected abstract fun onVisible()

    protected abstract fun onInvisible()

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
