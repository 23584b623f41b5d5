package com.prinonix.merchant.session;

import static org.junit.Assert.assertEquals;

import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.model.SwitchUserBean;

import org.junit.Test;

import java.util.List;

public class MultiAccountTest extends AppTestBase {

    @Test
    public void eachLoginIsKeptAndAnAccountCanBeDeleted() {
        loginOnScreen("demo_shop", "abc12345");
        loginOnScreen("13900139000", "abc12345");

        List<SwitchUserBean> users = new MultiAccountManager().getAllUsers();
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
}
