/*
 * Declares hooks a web client calls with each page's nullable URL.
 */
package com.raldaro.widgetlib.web

interface WebViewCallback {

    fun onPageStarted(url: String?)

    /**
     * Gets non-http links the client doesn't load itself.
     */
    fun onOverrideUrl(url: String?)

    fun onPageFinished(url: String?)
}
