// Stand-in for Tencent X5's WebChromeClient (not served on Maven Central): the callbacks of the system WebView, with the X5 WebView passed in.
package com.tencent.smtt.sdk;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {}

    public void onReceivedTitle(WebView view, String title) {}
}
