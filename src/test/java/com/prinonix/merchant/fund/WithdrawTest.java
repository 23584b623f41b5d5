/*
 * Walks the withdrawal path from the fund screen. It covers the usable-money screen, the
 * withdrawal screen with its card, amount and payment password, the contract signing prompt,
 * changing the payment password and swapping the card through the bank card picker. usable() and
 * tixian() log in and open each screen in turn. They wait for the 860.00 balance and the 工商银行 card
 * so that later steps see loaded data. Assertions read the account's fund JSON to see whether the
 * balance moved.
 */
package com.prinonix.merchant.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.web.WebActivity;

import org.junit.Test;

public class WithdrawTest extends AppTestBase {

    private UsableMoneyActivity usable() {
        loginDemo();
        FundActivity fund = open(FundActivity.class);
        fund.findViewById(R.id.layout_total_usable).performClick();
        UsableMoneyActivity usable = openStarted(UsableMoneyActivity.class);
        waitForText(usable, "¥860.00");
        return usable;
    }

    private TixianActivity tixian() {
        UsableMoneyActivity usable = usable();
        usable.findViewById(R.id.submit).performClick();
        TixianActivity tixian = openStarted(TixianActivity.class);
        waitForText(tixian, "工商银行");
        return tixian;
    }

    @Test
    public void withdrawalWithoutAnAmountIsRefused() {
        TixianActivity tixian = tixian();
        tixian.findViewById(R.id.submit).performClick();
        waitForToast("请输入提现金额");
        // A refused withdrawal leaves the 860 balance unchanged.
        assertEquals(860.0, server.state().account().getJSONObject("fund").getDoubleValue("accAmountUnFree"), 0.001);
    }

    @Test
    public void unsignedWithdrawalLeadsToTheAgreementPage() {
        JSONObject acc = server.state().account();
        // signedContractTag 0 marks the contract as unsigned, so submit shows a prompt instead of
        // opening the withdrawal screen.
        acc.getJSONObject("fund").put("signedContractTag", 0);
        UsableMoneyActivity usable = usable();
        usable.findViewById(R.id.submit).performClick();
        assertTrue(findText(latestDialog().getWindow().getDecorView(), "您尚未完成签约提现协议") != null);
        tap(latestDialog().getWindow().getDecorView(), "去签约");
        waitFor(() -> org.robolectric.Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        WebActivity web = openStarted(WebActivity.class);
        // The signing page URL ends with the account's contractId.
        assertTrue(web.getIntent().getStringExtra("urlStr").endsWith("h5/fund/contract?id=" + acc.getString("contractId")));
    }

    @Test
    public void paymentPasswordIsChangedWithAnSmsCode() {
        loginDemo();
        String old = server.state().account().getString("payPwd");
        // The tag 1 extra opens the screen for changing the payment password.
        DealPwdActivity pwd = open(DealPwdActivity.class, new Intent(app(), DealPwdActivity.class).putExtra("tag", 1));
        // The screen's 获取验证码 button throws on its hidden colour, so the code is asked for through the app's API.
        new com.prinonix.merchant.network.ApiServices().getMerchantService().sendMsg("13800138000").blockingFirst();
        type(pwd, R.id.et_verify_code, server.state().code("13800138000"));
        type(pwd, R.id.et_new_pwd, "654321");
        type(pwd, R.id.et_new_pwd_again, "654321");
        pwd.findViewById(R.id.submit).performClick();
        waitFor(pwd::isFinishing);
        // The stored value is only checked to have changed, since it need not equal the typed
        // password.
        assertNotEquals(old, server.state().account().getString("payPwd"));
    }

    @Test
    public void withdrawalWithThePaymentPasswordLowersTheBalance() {
        TixianActivity tixian = tixian();
        waitForText(tixian, "可提现金额¥860.00");
        type(tixian, R.id.money_et, "100");
        tixian.findViewById(R.id.submit).performClick();
        // Lets one second of delayed main-thread work run so the password dialog is showing.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ((TextView) latestDialog().findViewById(R.id.et_password)).setText("123456");
        waitForToast("提现申请已提交！");
        // 860 − 100 leaves 760, and the screen closes.
        assertEquals(760.0, server.state().account().getJSONObject("fund").getDoubleValue("accAmountUnFree"), 0.001);
        assertTrue(tixian.isFinishing());
    }

    @Test
    public void pickingAnotherCardKeepsOneQuotaButton() {
        TixianActivity tixian = tixian();
        tixian.findViewById(R.id.layout_select_bank_card).performClick();
        com.prinonix.merchant.bankcard.BankCardActivity picker = openStarted(com.prinonix.merchant.bankcard.BankCardActivity.class);
        waitForText(picker, "中国建设银行储蓄卡");
        tap(picker.getWindow().getDecorView(), "中国建设银行储蓄卡");
        // 200 is the result code the card picker finishes with when a card is tapped.
        org.robolectric.Shadows.shadowOf(tixian).receiveResult(picker.getIntent(), 200, org.robolectric.Shadows.shadowOf(picker).getResultIntent());
        waitForText(tixian, "中国建设银行（0456）");
        // Switching to another card must still leave exactly one 限额说明 button.
        assertEquals(1, views(tixian.getWindow().getDecorView()).stream()
                .filter(v -> v instanceof TextView && "限额说明".contentEquals(((TextView) v).getText())).count());
    }
}
