/*
 * Tests login flows from the splash agreement through password login, password reset, session
 * expiry, the hotline and QR-code scan login. Screens are opened directly or reached by taps;
 * results are checked against `server.state()`, `AccountManager`, `MultiAccountManager`, stored
 * preferences and the next started intent. Codes the server sent are read back from
 * `server.state().code(phone)`, as a user would read an SMS.
 */
package com.prinonix.merchant.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.index.MainActivity;
import com.prinonix.merchant.mine.ChangePwdActivity;
import com.prinonix.merchant.protocol.PreferenceUtils;
import com.prinonix.merchant.session.AccountManager;
import com.prinonix.merchant.session.MultiAccountManager;
import com.prinonix.merchant.splash.SplashActivity;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void decliningTheAgreementClosesTheAppWithoutSetUp() {
        SplashActivity splash = open(SplashActivity.class);

        // Declining the agreement finishes the splash screen, starts nothing and leaves the
        // agreement preference at its default of 0.
        latestDialog().findViewById(R.id.tv_user_protocal_no).performClick();
        idle();

        assertTrue(splash.isFinishing());
        assertFalse(latestDialog().isShowing());
        assertEquals(0, PreferenceUtils.getPreference(app(), "isUserProtocol", 0));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void logInWithPhoneAndPasswordOpensHomeAndKeepsTheAccount() {
        EnterActivity enter = open(EnterActivity.class);
        tapView(enter.findViewById(R.id.btn_login));
        LoginActivity login = openStarted(LoginActivity.class);
        type(login, R.id.et_phone, "13800138000");
        type(login, R.id.et_pwd, "abc12345");
        tapView(login.findViewById(R.id.btn_login));

        MainActivity main = waitForStarted(MainActivity.class);
        assertNotNull(findText(main.getWindow().getDecorView(), "首页"));
        // The token the app saved maps to account A10001 in the server's sessions, and the account
        // is also added to the multi-account list.
        assertEquals("A10001", server.state().session(new AccountManager().getToken()));
        assertEquals("示例优选小店", new AccountManager().getShopName());
        assertEquals("demo_shop", new MultiAccountManager().getAllUsers().get(0).getUserName());
    }

    @Test
    public void logInWithoutPasswordIsRefused() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_phone, "demo_shop");
        tapView(login.findViewById(R.id.btn_login));

        waitForToast("请输入密码");
        // An empty password is refused locally: no login is stored and no activity starts.
        assertFalse(new AccountManager().isLogin());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetByPhoneCode() {
        LoginActivity login = open(LoginActivity.class);
        tapView(login.findViewById(R.id.tv_forget_pwd));
        ChangePwdActivity reset = openStarted(ChangePwdActivity.class);
        assertNotNull(findText(reset.getWindow().getDecorView(), "忘记密码"));
        type(reset, R.id.et_mobile, "13800138000");
        tapView(reset.findViewById(R.id.btn_verify_code));
        waitForToast("发送成功");
        // Types the code the server recorded for this phone.
        type(reset, R.id.et_verify_code, server.state().code("13800138000"));
        type(reset, R.id.et_new_pwd, "fresh999");
        type(reset, R.id.et_new_pwd_again, "fresh999");
        tapView(reset.findViewById(R.id.submit));

        waitForToast("修改密码成功，请重新登录");
        assertTrue(reset.isFinishing());
        assertEquals("fresh999", server.state().account().getString("password"));
        // The password saved for automatic login is updated along with the server's copy.
        assertEquals("fresh999", app().getSharedPreferences("LOGIN_INFO", 0).getString("user_password", ""));
    }

    @Test
    public void expiredSessionLogsOutAndShowsTheEntryScreenWithTheMessage() {
        loginDemo();
        // Expires every session on the server, so each request from the home screen answers 401.
        server.state().expireSessions();

        MainActivity main = open(MainActivity.class);

        EnterActivity enter = waitForStarted(EnterActivity.class);
        // Each of the home screen's requests answers 401; one that lands after the entry screen
        // opened logs out again and opens that screen anew.
        while (enter.isFinishing()) enter = waitForStarted(EnterActivity.class);
        assertTrue(main.isFinishing());
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "登录失效，请重新登录"));
        assertFalse(new AccountManager().isLogin());
        // The entry screen that stays open is the last one started, and it shows the expiry
        // message.
        assertFalse(enter.isFinishing());
    }

    @Test
    public void customerServiceDialsTheHotline() {
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        EnterActivity enter = open(EnterActivity.class);

        tapView(enter.findViewById(R.id.tv_service_phone));

        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // With CALL_PHONE granted, the hotline tap starts `ACTION_CALL` directly rather than a
        // dialer.
        assertEquals("tel:4001234567", call.getDataString());
    }

    /** Scans a code from the main screen's entry and confirms it; returns the account the server recorded. */
    private String scanFromMain(MainActivity main, String code) {
        tapView(main.findViewById(R.id.tv_scan));
        openStarted(ScanLoginActivity.class).onScanQRCodeSuccess(code);
        ScanLoginResultActivity result = openStarted(ScanLoginResultActivity.class);
        tapView(result.findViewById(R.id.btn_scan_login));
        waitFor(result::isFinishing);
        return server.state().scanLogin(code.replaceAll(".*/|#", ""));
    }

    @Test
    public void scanningTheBackOfficeCodeFromTheMainScreenLogsItIn() {
        loginDemo();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = open(MainActivity.class);

        assertEquals("A10001", scanFromMain(main, server.state().newScanLogin()));
        // A successful scan login ends with the 登录成功 toast.
        assertEquals("登录成功", String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        // A code naming another host only ever goes to the app's own server, which refuses it.
        assertEquals("", scanFromMain(main, "https://other.example/" + server.state().newScanLogin()));
    }
}
