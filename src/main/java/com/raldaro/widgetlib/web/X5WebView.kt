/*
 * WebView on the Tencent X5 engine that sets itself up on construction; the client property is
 * initialized before init runs, so that client is installed from the start.
 */
package com.raldaro.widgetlib.web

import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView

/**
 * 开启 JavaScript 和 DOM storage 的 WebView；链接由 X5WebViewClient 处理，页面事件交给 setOnUrlLoadListener 设的回调。
 */
class X5WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    private val client = X5WebViewClient(this)

    init {
        settings.javaScriptEnabled = true
        settings.setDomStorageEnabled(true)
        setWebViewClient(client)
    }

    fun setOnUrlLoadListener(listener: WebViewCallback) {
        // Only swaps the callback on the existing client; no new client is set.
        client.setWebViewCallback(listener)
    }
}
