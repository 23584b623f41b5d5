/*
 * Checks that logging in through the login screen stores each account in MultiAccountManager, in
 * login order and with its password. It also checks that an account can be deleted by its login
 * name and that switching accounts from the security screen logs the chosen account in. Every read
 * uses a new MultiAccountManager.
 */
package com.prinonix.merchant.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.index.MainActivity;
import com.prinonix.merchant.mine.AccountSafeActivity;
import com.prinonix.merchant.model.SwitchUserBean;

import org.junit.Test;

import java.util.List;

public class MultiAccountTest extends AppTestBase {

    @Test
    public void eachLoginIsKeptAndAnAccountCanBeDeleted() {
        loginOnScreen("demo_shop", "abc12345");
        loginOnScreen("13900139000", "abc12345");

        List<SwitchUserBean> users = new MultiAccountManager().getAllUsers();
        // The first entry is demo_shop with id A10001, the second is the phone login with user
        // name new_shop, matching the order of the two logins.
        assertEquals(2, users.size());
        assertEquals("A10001", users.get(0).getId());
        assertEquals("abc12345", users.get(0).getPwd());
        assertEquals("13900139000", users.get(1).getLoginName());
        assertEquals("new_shop", users.get(1).getUserName());

        new MultiAccountManager().deleteUserToUsers("demo_shop");

        users = new MultiAccountManager().getAllUsers();
        assertEquals(1, users.size());
        assertEquals("A20001", users.get(0).getId());
    }

    @Test
    public void switchingToAnotherSavedAccountLogsItIn() {
        loginOnScreen("demo_shop", "abc12345");
        loginOnScreen("13900139000", "abc12345");
        AccountSafeActivity safe = open(AccountSafeActivity.class);

        tap(safe.getWindow().getDecorView(), "切换账号");
        tap(latestDialog().getWindow().getDecorView(), "new_shop");
        // Picking new_shop, the account that logged in last, must start no screen.
        assertNull(shadowOf(app()).getNextStartedActivity());

        tap(safe.getWindow().getDecorView(), "切换账号");
        tap(latestDialog().getWindow().getDecorView(), "demo_shop");
        MainActivity main = waitForStarted(MainActivity.class);
        tap(main.getWindow().getDecorView(), "我的");
        waitForText(main, "示例优选小店");
        // The token stored now must map to A10001 in the server's sessions, which shows that the
        // switch logged demo_shop in again.
        assertEquals("A10001", server.state().session(new AccountManager().getToken()));
    }
}
