/*
 * Checks the web screen, the image preview and the main screen's upgrade prompt against the test
 * server. The WebView is found by walking the window's view tree, and its last loaded URL is
 * compared with the agreement URL. The top bar's share button must open a dialog with a share
 * target. The upgrade tests set the server's configured app version before login: a newer one
 * brings a dialog whose button starts the APK download, and an older one brings no dialog.
 */
package com.prinonix.merchant.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.prinonix.merchant.AppConstant;
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.common.ImagePreviewActivity;
import com.prinonix.merchant.index.MainActivity;
import com.prinonix.merchant.model.ImagePreviewBean;
import com.prinonix.merchant.api.body.UMShareDetails;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class WebTest extends AppTestBase {

    /**
     * Returns the first WebView in the window's view tree and fails the test if the screen has
     * none.
     */
    private static android.webkit.WebView webView(android.app.Activity a) {
        for (android.view.View v : views(a.getWindow().getDecorView())) if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        throw new AssertionError("no web view");
    }

    @Test
    public void anAgreementOpensInTheWebScreenWithShare() {
        String url = AppConstant.UrlConstant.INSTANCE.getDepositLicenseUrl();
        WebActivity.Companion.start(app(), url, "保证金协议", new UMShareDetails(url, "保证金协议", "", "", 0));
        WebActivity web = openStarted(WebActivity.class);
        assertNotNull(findText(web.getWindow().getDecorView(), "保证金协议"));
        assertEquals(url, shadowOf(webView(web)).getLastLoadedUrl());
        // The agreement URL is built on the server's base URL, so the page comes from the test
        // server.
        assertTrue(url.startsWith(server.baseUrl()));

        // The first ImageButton in the top bar is taken as the share button, and only it is
        // tapped.
        for (android.view.View v : views(web.findViewById(R.id.web_topbar))) if (v instanceof android.widget.ImageButton) { tapView(v); break; }
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "朋友圈"));
    }

    @Test
    public void imagesPreviewFullScreenWithACounter() {
        List<ImagePreviewBean> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) images.add(new ImagePreviewBean(null, server.baseUrl() + "files/seed/r2.png"));
        // Index 1 of three images makes the counter read 2/3, since the shown position counts from
        // one.
        ImagePreviewActivity.Companion.launch(app(), 1, images);
        ImagePreviewActivity preview = openStarted(ImagePreviewActivity.class);
        assertNotNull(findText(preview.getWindow().getDecorView(), "2/3"));
    }

    @Test
    public void aNewerVersionIsOfferedOnTheMainScreen() {
        // 3.2.0 is taken as newer than the app's own version, so the dialog appears; 0.0.1 in the
        // next test is older.
        server.state().root().getJSONObject("config").getJSONObject("appVersion").put("appVersion", "3.2.0");
        loginDemo();
        open(MainActivity.class);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "3.2.0"));
        ((Button) latestDialog().findViewById(R.id.dialog_upgrade_btn_go)).performClick();
        Intent download = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse(server.baseUrl() + "files/seed/merchant-3.2.0.apk"), download.getData());
    }

    @Test
    public void anOlderVersionIsNotOffered() {
        server.state().root().getJSONObject("config").getJSONObject("appVersion").put("appVersion", "0.0.1");
        loginDemo();
        MainActivity main = open(MainActivity.class);
        tap(main.getWindow().getDecorView(), "我的");
        // Waiting for the shop name on the 我的 tab shows the main screen's startup requests have
        // returned before the dialog check.
        waitForText(main, server.state().account().getString("shopsName"));
        // One more second of looper time gives a late dialog the chance to appear before asserting
        // there is none.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(latestDialog() == null || !latestDialog().isShowing());
    }
}
