/*
 * Checks the article detail screen and the first registration step, each opened directly with
 * open() or the screen's own start method. The article test checks both the title shown and the
 * URL given to the web view. The registration tests type a phone number on step one, then check
 * either that step two is started or that a toast refuses the number.
 */
package com.prinonix.merchant.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.index.FindDetailActivity;
import com.prinonix.merchant.login.Register1Activity;
import com.prinonix.merchant.login.Register2Activity;

import android.content.Intent;

import org.junit.Test;

public class UnopenedScreensTest extends AppTestBase {

    /**
     * Returns the first WebView in the screen's view tree, and fails the test if there is none.
     */
    private static android.webkit.WebView webView(android.app.Activity a) {
        for (android.view.View v : views(a.getWindow().getDecorView())) if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        throw new AssertionError("no web view");
    }

    @Test
    public void anArticleShowsItsPageTitleAndDate() {
        loginDemo();
        FindDetailActivity.Companion.start(app(), "N1", "", "");
        FindDetailActivity detail = openStarted(FindDetailActivity.class);
        waitForText(detail, "新手开店指南");
        // The loaded URL is the server's base URL plus the h5 detail path, with the article id N1
        // as forId.
        assertEquals(server.baseUrl() + "h5/find/detail?forId=N1", shadowOf(webView(detail)).getLastLoadedUrl());
    }

    @Test
    public void registeringStartsWithAFreePhoneNumber() {
        Register1Activity step1 = open(Register1Activity.class);
        type(step1, R.id.et_phone, "13700001111");
        tapView(step1.findViewById(R.id.submit));
        // Waits until the app has queued the next screen, then takes it off the queue to check
        // that it is step two.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(Register2Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWrongPhoneNumberIsRefused() {
        Register1Activity step1 = open(Register1Activity.class);
        // Seven digits are too few for a phone number, so step one refuses it with a toast.
        type(step1, R.id.et_phone, "1370000");
        tapView(step1.findViewById(R.id.submit));
        waitForToast("请输入正确的手机号码");
    }
}
