/*
 * Tests shop registration through `Register2Activity`, reached from the entry screen by shop type
 * or opened directly with extras. The `fill` helper types the form, reading the code the server
 * sent for the phone, and ticks the agreement. Tests then check the account that
 * `server.state().accountByLogin` finds, the stored session, or the refusal toast.
 */
package com.prinonix.merchant.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.index.MainActivity;
import com.prinonix.merchant.session.AccountManager;
import com.prinonix.merchant.verify.VerifyShopInfoActivity;
import com.prinonix.merchant.verify.enterprise.SearchBankActivity;

import org.junit.Test;

public class RegisterTest extends AppTestBase {

    /** Fills Register2Activity as a user does, fetching the code the server sent to the phone. */
    private void fill(Register2Activity reg, String phone, String name) {
        type(reg, R.id.et_mobile_phone, phone);
        tapView(reg.findViewById(R.id.tv_verify_code));
        waitForToast("发送成功");
        type(reg, R.id.et_verify_code, server.state().code(phone));
        type(reg, R.id.et_user_name, name);
        // Every account gets the same password; only the phone and login name differ between
        // tests.
        type(reg, R.id.et_pwd, "shop8888");
        ((CheckBox) reg.findViewById(R.id.agree)).setChecked(true);
    }

    @Test
    public void naturalPersonRegistersAndEntersHome() {
        EnterActivity enter = open(EnterActivity.class);
        tapView(enter.findViewById(R.id.btn_reg));
        SelectShopsTypeActivity select = openStarted(SelectShopsTypeActivity.class);
        // The first shop type goes straight to registration and is stored as shops type "1".
        tapView(select.findViewById(R.id.layout_1));
        Register2Activity reg = waitForStarted(Register2Activity.class);
        fill(reg, "13700137000", "fresh_shop");
        tapView(reg.findViewById(R.id.btn_main));

        waitForStarted(MainActivity.class);
        JSONObject acc = server.state().accountByLogin("fresh_shop");
        assertEquals("1", acc.getString("shopsType"));
        assertEquals("13700137000", acc.getString("busiPhone"));
        // The new account's number is what the saved token maps to on the server, and its shop id
        // becomes the stored user id.
        assertEquals(acc.getString("accountNo"), server.state().session(new AccountManager().getToken()));
        assertEquals(acc.getString("shopsId"), new AccountManager().getUserId());
    }

    @Test
    public void enterprisePicksItsBankThenRegistersAndGoesToVerification() {
        SelectShopsTypeActivity select = open(SelectShopsTypeActivity.class);
        // The third shop type first asks for a bank through `SearchBankActivity` before the
        // registration form opens.
        tapView(select.findViewById(R.id.layout_3));
        SearchBankActivity search = waitForStarted(SearchBankActivity.class);
        type(search, R.id.et_search, "工商");
        waitForText(search, "中国工商银行");
        tap(search.findViewById(R.id.rv_banks), "中国工商银行");
        Register2Activity reg = waitForStarted(Register2Activity.class);
        fill(reg, "13700137001", "firm_shop");
        tapView(reg.findViewById(R.id.btn_next));

        VerifyShopInfoActivity verify = waitForStarted(VerifyShopInfoActivity.class);
        JSONObject acc = server.state().accountByLogin("firm_shop");
        assertEquals("3", acc.getString("shopsType"));
        // After registering, verification opens for the new account's shop id.
        assertEquals(acc.getString("shopsId"), verify.getIntent().getStringExtra("shops_id"));
    }

    @Test
    public void registrationOpenedWithAPhoneIsAnsweredWithoutAShopType() {
        // Opened with only a phone extra and no shop type, so submitting is refused.
        Register2Activity reg = open(Register2Activity.class, new Intent(app(), Register2Activity.class).putExtra("mobile_phone", "13700137003"));
        fill(reg, "13700137003", "phone_shop");
        tapView(reg.findViewById(R.id.btn_main));
        waitForToast("请选择商户类型");
        // After the refusal the submit button is enabled again.
        assertEquals(true, reg.findViewById(R.id.btn_main).isEnabled());
    }

    @Test
    public void wrongCodeIsRefusedAndNothingIsRegistered() {
        Register2Activity reg = open(Register2Activity.class, new Intent(app(), Register2Activity.class).putExtra("shops_type", "2"));
        fill(reg, "13700137002", "typo_shop");
        // Picks a code that surely differs from the one sent: "000000", or "111111" if "000000"
        // was the code sent.
        type(reg, R.id.et_verify_code, "000000".equals(server.state().code("13700137002")) ? "111111" : "000000");
        tapView(reg.findViewById(R.id.btn_main));

        waitForToast("验证码错误或已失效");
        assertNull(server.state().accountByLogin("typo_shop"));
    }
}
