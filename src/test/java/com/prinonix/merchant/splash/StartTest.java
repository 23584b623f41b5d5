/*
 * Checks the start-up paths of the splash screen. A first run shows the guide pages and the
 * agreement dialog, and agreeing stores that choice and sets the chat library's user info
 * provider. Later runs are marked by splash_showed in the CONFIG_INFO preferences; they go to the
 * home tab when a login is stored and to the entry screen when it is not.
 */
package com.prinonix.merchant.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.index.MainActivity;
import com.prinonix.merchant.login.EnterActivity;
import com.prinonix.merchant.message.imservice.IMUserInfoProvider;
import com.prinonix.merchant.protocol.PreferenceUtils;

import io.rong.imkit.RongContext;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void firstRunShowsGuideAndAgreementAndAgreeingRunsTheSetUp() {
        SplashActivity splash = open(SplashActivity.class);

        assertTrue(splash.findViewById(R.id.splash_welcome_viewpager).isShown());
        Dialog protocol = latestDialog();
        assertTrue(protocol.isShowing());

        protocol.findViewById(R.id.tv_user_protocal_ok).performClick();
        idle();

        // Agreeing must store 1 under isUserProtocol; it is read with 0 as the default for a
        // missing value.
        assertEquals(1, PreferenceUtils.getPreference(app(), "isUserProtocol", 0));
        assertTrue(RongContext.getInstance().getUserInfoProvider() instanceof IMUserInfoProvider);
        assertTrue(!protocol.isShowing());
    }

    @Test
    public void laterStartWithStoredLoginReachesTheHomeTab() {
        loginDemo();
        // commit writes synchronously, so the flag is in place before the splash screen reads it.
        app().getSharedPreferences("CONFIG_INFO", Context.MODE_PRIVATE).edit().putBoolean("splash_showed", true).commit();

        open(SplashActivity.class);
        // The splash screen starts its next screen only after a delay, so the test waits for any
        // started activity before opening it.
        waitFor(() -> org.robolectric.Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        MainActivity main = openStarted(MainActivity.class);

        assertNotNull(findText(main.getWindow().getDecorView(), "首页"));
        // The home tab is page 0 of the main pager.
        assertEquals(0, ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_vp)).getCurrentItem());
    }

    @Test
    public void laterStartWithoutLoginGoesToTheEntryScreen() {
        app().getSharedPreferences("CONFIG_INFO", Context.MODE_PRIVATE).edit().putBoolean("splash_showed", true).commit();

        open(SplashActivity.class);
        waitFor(() -> org.robolectric.Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        openStarted(EnterActivity.class);
    }
}
