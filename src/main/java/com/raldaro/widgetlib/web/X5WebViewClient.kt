package com.raldaro.widgetlib.web

import android.graphics.Bitmap
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class X5WebViewClient(private val webView: X5WebView) : WebViewClient() {

    private val tag: String = "X5WebViewClient"

    private var callback: WebViewCallback? = null

    fun setWebViewCallback(callback: WebViewCallback) {
        this.callback = callback
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        callback?.onPageFinished(url)
        // Runs after the callback has been told the page finished.
        reset()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        callback?.onPageStarted(url)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    /**
     * Always returns true, so the WebView never loads a link on its own; http links are loaded
     * here as they are, and other schemes go only to the callback.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        url?.let {
            // Non-http schemes are handed to the callback instead of being loaded
            if (!url.startsWith("http")) {
                callback?.onOverrideUrl(url)
                return@let
            } else {
                view?.loadUrl(url)
            }
        }
        return true
    }

    private fun reset() {

    }
}
