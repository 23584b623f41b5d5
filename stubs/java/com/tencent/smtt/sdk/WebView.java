// Stand-in for Tencent X5's WebView (not served on Maven Central): a frame holding a plain android.webkit.WebView, to which it passes its calls and from which it relays the callbacks.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import java.util.Map;

public class WebView extends FrameLayout {
    private final android.webkit.WebView web;
    private final WebSettings settings;

    public WebView(Context context) { this(context, null); }

    public WebView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        web = new android.webkit.WebView(context);
        settings = new WebSettings(web.getSettings());
        addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getView() { return web; }

    public WebSettings getSettings() { return settings; }

    public void setWebViewClient(WebViewClient client) {
        WebView self = this;
        // Only these four callbacks reach the given client. Any other WebViewClient method it
        // overrides, such as one for SSL errors, is never called here, while X5 relays them.
        web.setWebViewClient(client == null ? null : new android.webkit.WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) { return client.shouldOverrideUrlLoading(self, url); }

            @Override public void onPageStarted(android.webkit.WebView v, String url, Bitmap favicon) { client.onPageStarted(self, url, favicon); }

            @Override public void onPageFinished(android.webkit.WebView v, String url) { client.onPageFinished(self, url); }

            @Override public void onReceivedError(android.webkit.WebView v, int code, String description, String url) {
                client.onReceivedError(self, code, description, url);
            }
        });
    }

    public void setWebChromeClient(WebChromeClient client) {
        WebView self = this;
        // Only progress and title changes reach the given client, and all other chrome events go
        // to the system defaults.
        web.setWebChromeClient(client == null ? null : new android.webkit.WebChromeClient() {
            @Override public void onProgressChanged(android.webkit.WebView v, int progress) { client.onProgressChanged(self, progress); }

            @Override public void onReceivedTitle(android.webkit.WebView v, String title) { client.onReceivedTitle(self, title); }
        });
    }

    public void loadUrl(String url) { web.loadUrl(url); }

    public void loadUrl(String url, Map<String, String> headers) { web.loadUrl(url, headers); }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        web.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public String getUrl() { return web.getUrl(); }

    public String getTitle() { return web.getTitle(); }

    public boolean canGoBack() { return web.canGoBack(); }

    public void goBack() { web.goBack(); }

    public void reload() { web.reload(); }

    public void stopLoading() { web.stopLoading(); }

    public void addJavascriptInterface(Object object, String name) { web.addJavascriptInterface(object, name); }

    public void removeJavascriptInterface(String name) { web.removeJavascriptInterface(name); }

    public void destroy() {
        removeAllViews();
        web.destroy();
    }
}
