/*
 * Tests the account-security flows reached from the Mine tab: changing the login password with an
 * SMS code, logging out, and setting or changing the payment password. Each test checks the screen
 * flow, then the fake server state and the local AccountManager and MultiAccountManager records.
 */
package com.prinonix.merchant.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.index.MainActivity;
import com.prinonix.merchant.login.EnterActivity;
import com.prinonix.merchant.session.AccountManager;
import com.prinonix.merchant.session.MultiAccountManager;

import org.junit.Test;

public class AccountSafetyTest extends AppTestBase {

    @Test
    public void changingTheLoginPasswordLogsOut() {
        MainActivity main = loginOnScreen("demo_shop", "abc12345");
        // The token is saved first so the test can later check that the server dropped exactly
        // this session.
        String token = new AccountManager().getToken();
        tap(main.getWindow().getDecorView(), "我的");
        tap(main.getWindow().getDecorView(), "账号与安全");
        AccountSafeActivity safe = openStarted(AccountSafeActivity.class);
        tap(safe.getWindow().getDecorView(), "修改登录密码");
        ChangePwdActivity change = openStarted(ChangePwdActivity.class);
        assertNotNull(findText(change.getWindow().getDecorView(), "修改密码"));
        assertEquals("13800138000", ((android.widget.TextView) change.findViewById(R.id.et_mobile)).getText().toString());
        tapView(change.findViewById(R.id.btn_verify_code));
        waitForToast("发送成功");
        // The verify code is read from the server state for this mobile, the code an SMS would
        // carry.
        type(change, R.id.et_verify_code, server.state().code("13800138000"));
        type(change, R.id.et_new_pwd, "newpass77");
        type(change, R.id.et_new_pwd_again, "newpass77");
        tapView(change.findViewById(R.id.submit));

        waitForStarted(EnterActivity.class);
        assertEquals("newpass77", server.state().account().getString("password"));
        assertNull(server.state().session(token));
        assertFalse(new AccountManager().isLogin());
        // The saved multi-account entry is updated too, so a later quick login uses the new
        // password.
        assertEquals("newpass77", new MultiAccountManager().getAllUsers().get(0).getPwd());
    }

    @Test
    public void logOutEndsTheSessionAndOpensTheEntryScreen() {
        loginDemo();
        String token = new AccountManager().getToken();
        MainActivity main = open(MainActivity.class);
        tap(main.getWindow().getDecorView(), "我的");
        tap(main.getWindow().getDecorView(), "退出登录");
        View dialog = latestDialog().getWindow().getDecorView();
        assertNotNull(findText(dialog, "确定退出登录？"));
        // Taps every text view whose text is exactly the confirm word; the dialog's message holds
        // other text, so only the button matches.
        for (View v : views(dialog)) if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) tapView(v);

        waitForStarted(EnterActivity.class);
        assertNull(server.state().session(token));
        assertFalse(new AccountManager().isLogin());
    }

    @Test
    public void changingASetPaymentPasswordAsksTheSmsCode() {
        loginDemo();
        AccountSafeActivity safe = open(AccountSafeActivity.class);
        tapView(safe.findViewById(R.id.layout_change_deal_pwd));
        com.prinonix.merchant.fund.DealPwdActivity pwd = openStarted(com.prinonix.merchant.fund.DealPwdActivity.class);
        // The demo account already has a payment password, so changing it shows the SMS verify
        // row.
        org.junit.Assert.assertTrue(pwd.findViewById(R.id.verify).isShown());
    }

    @Test
    public void aFirstPaymentPasswordIsSetWithoutACode() {
        // new_shop has no payment password yet, so the verify row stays hidden and the password is
        // set straight away.
        login("new_shop", "abc12345");
        AccountSafeActivity safe = open(AccountSafeActivity.class);
        tapView(safe.findViewById(R.id.layout_change_deal_pwd));
        com.prinonix.merchant.fund.DealPwdActivity pwd = openStarted(com.prinonix.merchant.fund.DealPwdActivity.class);
        assertFalse(pwd.findViewById(R.id.verify).isShown());
        type(pwd, R.id.et_new_pwd, "654321");
        type(pwd, R.id.et_new_pwd_again, "654321");
        tapView(pwd.findViewById(R.id.submit));
        waitFor(pwd::isFinishing);
        // A non-empty payPwd on account A20001 shows the server stored it.
        assertFalse(server.state().account("A20001").getString("payPwd").isEmpty());
    }
}
