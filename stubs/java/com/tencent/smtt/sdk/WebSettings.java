// Stand-in for Tencent X5's WebSettings (not served on Maven Central): passes each setting to the system WebView's settings.
package com.tencent.smtt.sdk;

public class WebSettings {
    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
    public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;

    public enum LayoutAlgorithm { NORMAL, SINGLE_COLUMN, NARROW_COLUMNS }

    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings s) { this.s = s; }

    public void setJavaScriptEnabled(boolean b) { s.setJavaScriptEnabled(b); }

    public boolean getJavaScriptEnabled() { return s.getJavaScriptEnabled(); }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean b) { s.setJavaScriptCanOpenWindowsAutomatically(b); }

    public void setDomStorageEnabled(boolean b) { s.setDomStorageEnabled(b); }

    public void setDatabaseEnabled(boolean b) { s.setDatabaseEnabled(b); }

    public void setAllowFileAccess(boolean b) { s.setAllowFileAccess(b); }

    public void setUseWideViewPort(boolean b) { s.setUseWideViewPort(b); }

    public void setLoadWithOverviewMode(boolean b) { s.setLoadWithOverviewMode(b); }

    public void setSupportZoom(boolean b) { s.setSupportZoom(b); }

    public void setBuiltInZoomControls(boolean b) { s.setBuiltInZoomControls(b); }

    public void setDisplayZoomControls(boolean b) { s.setDisplayZoomControls(b); }

    public void setSupportMultipleWindows(boolean b) { s.setSupportMultipleWindows(b); }

    public void setLoadsImagesAutomatically(boolean b) { s.setLoadsImagesAutomatically(b); }

    public void setCacheMode(int mode) { s.setCacheMode(mode); }

    public void setDefaultTextEncodingName(String name) { s.setDefaultTextEncodingName(name); }

    public void setTextZoom(int zoom) { s.setTextZoom(zoom); }

    public void setMixedContentMode(int mode) { s.setMixedContentMode(mode); }

    public String getUserAgentString() { return s.getUserAgentString(); }

    public void setUserAgentString(String ua) { s.setUserAgentString(ua); }

    public void setLayoutAlgorithm(LayoutAlgorithm l) { s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(l.name())); }

    /**
     * This does nothing here, whereas X5 passes it on to its own settings.
     */
    public void setAppCacheEnabled(boolean b) {}

    public void setGeolocationEnabled(boolean b) { s.setGeolocationEnabled(b); }
}
