/*
 * Tests the fund screen and the screens it leads to: balances, the transaction history with paging
 * and refresh, paying the security deposit three ways, and SMS identity confirmation before a
 * first deposit. It also covers the poverty-relief waiver request and the deposit explanation
 * screen. Most tests either log in as the demo account or use newShop() to give a second account a
 * deposit still due. From there they walk fund → charge → pay through payScreen(). Assertions read
 * the server's account JSON to confirm what each screen submitted.
 */
package com.prinonix.merchant.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.verify.VerifyPhoneForYunActivity;
import com.prinonix.merchant.web.WebActivity;

import org.junit.Test;
import org.robolectric.Shadows;

public class FundTest extends AppTestBase {

    /**
     * Waits until the withdrawable balance is no longer 0.00, which shows the server's figures
     * have arrived.
     */
    private FundActivity fund() {
        FundActivity fund = open(FundActivity.class);
        waitFor(() -> !"0.00".equals(text(fund, R.id.withdraw_tv)));
        return fund;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** new_shop, verified by the platform, with the deposit still due. */
    private JSONObject newShop(String identityAuth) {
        // The shop status and identity flag are set on the account before logging in as that shop.
        JSONObject acc = server.state().account("A20001");
        acc.put("shopsStatus", "03");
        acc.put("isIdentityAuth", identityAuth);
        login("new_shop", "abc12345");
        return acc;
    }

    /**
     * Waits until the charge screen shows the expected amount, and ticks the agreement box before
     * submitting.
     */
    private PayActivity payScreen(String money) {
        FundActivity fund = open(FundActivity.class);
        fund.findViewById(R.id.security_deposit).performClick();
        ChargeSecurityDepositActivity charge = openStarted(ChargeSecurityDepositActivity.class);
        waitFor(() -> text(charge, R.id.money_tv).startsWith(money));
        ((CheckBox) charge.findViewById(R.id.agree)).setChecked(true);
        charge.findViewById(R.id.submit).performClick();
        return openStarted(PayActivity.class);
    }

    @Test
    public void fundsShowTheBalancesAndTheDeposit() {
        loginDemo();
        FundActivity fund = fund();
        assertEquals("860.00", text(fund, R.id.withdraw_tv));
        assertEquals("5230.50", text(fund, R.id.loans_tv));
        assertEquals("已缴纳", text(fund, R.id.shop_deposit));
    }

    @Test
    public void historyListsTheTransactions() {
        com.alibaba.fastjson.JSONArray trances = server.state().account().getJSONArray("trances");
        // Adds 1000 old rows so the history spans pages. The first load holds 1000 rows, and one
        // load-more brings the total to 1004, with the current page then at 2.
        for (int i = 0; i < 1000; i++) {
            trances.add(new JSONObject().fluentPut("tranceName", "订单收入").fluentPut("tranceType", 1).fluentPut("tanceAmount", "1.00")
                    .fluentPut("integralNumber", "0").fluentPut("orderNo", "OLD" + i).fluentPut("createTime", "2000-01-01 00:00:00"));
        }
        loginDemo();
        FundActivity fund = fund();
        tap(fund.getWindow().getDecorView(), "交易记录");
        DealHistoryActivity history = openStarted(DealHistoryActivity.class);
        waitForText(history, "订单号：O1004");
        // "+119.70" is an income row shown with its sign.
        assertTrue(findText(history.getWindow().getDecorView(), "+119.70") != null);
        waitFor(() -> history.getListData().size() == 1000);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) history.findViewById(R.id.layout_refresh)).autoLoadMore();
        waitFor(() -> history.getListData().size() == 1004);
        assertEquals(2, history.getCurrentPage());
    }

    @Test
    public void alipayDepositAnswersUnpaidAndTheScreenCloses() {
        JSONObject acc = newShop("1");
        // With the identity flag "1", the deposit button goes straight to the charge screen with
        // 1000 due.
        PayActivity pay = payScreen("1000");
        pay.findViewById(R.id.submit).performClick();
        waitFor(pay::isFinishing);
        // The default pay way is recorded as "1" and left unpaid, the pay screen closes, and
        // shopsBond becomes "1".
        JSONObject payment = acc.getJSONArray("payments").getJSONObject(0);
        assertEquals("1", payment.getString("payWay"));
        assertEquals("unpaid", payment.getString("status"));
        assertEquals("1", acc.getString("shopsBond"));
    }

    @Test
    public void wechatDepositIsRecordedUnpaid() {
        JSONObject acc = newShop("1");
        PayActivity pay = payScreen("1000");
        // agree2 selects the second pay way, recorded as "2". The due amount of 1000 stays.
        pay.findViewById(R.id.agree2).performClick();
        pay.findViewById(R.id.submit).performClick();
        waitFor(() -> acc.getJSONArray("payments") != null && !acc.getJSONArray("payments").isEmpty());
        assertEquals("2", acc.getJSONArray("payments").getJSONObject(0).getString("payWay"));
        assertEquals(1000.0, acc.getJSONObject("fund").getDoubleValue("beDepositBond"), 0.001);
    }

    @Test
    public void bankCardDepositWithThePaymentPasswordIsPaid() {
        loginDemo();
        JSONObject acc = server.state().account();
        // With 500 due, paying by card moves it into haveBond. The assertions give 1500, so the
        // demo account already held 1000, and the due amount drops to 0.
        acc.getJSONObject("fund").put("beDepositBond", 500.0);
        PayActivity pay = payScreen("500");
        // "***0123" is the bound card the pay screen offers.
        waitForText(pay, "***0123");
        pay.findViewById(R.id.agree3).performClick();
        pay.findViewById(R.id.submit).performClick();
        ((TextView) latestDialog().findViewById(R.id.et_password)).setText("123456");
        waitFor(pay::isFinishing);
        assertEquals(1500.0, acc.getJSONObject("fund").getDoubleValue("haveBond"), 0.001);
        assertEquals(0.0, acc.getJSONObject("fund").getDoubleValue("beDepositBond"), 0.001);
    }

    @Test
    public void identityIsConfirmedBySmsBeforeTheFirstDeposit() {
        // With the identity flag "0", the deposit button first leads to SMS confirmation.
        JSONObject acc = newShop("0");
        FundActivity fund = open(FundActivity.class);
        fund.findViewById(R.id.security_deposit).performClick();
        VerifyPhoneForYunActivity verify = openStarted(VerifyPhoneForYunActivity.class);
        // The hint masks the middle of the account's phone number, 13900139000.
        waitForText(verify, "请输入139****9000收到的短信验证码");
        verify.findViewById(R.id.submit).performClick();
        waitForToast("请输入验证码");

        verify.findViewById(R.id.btn_verify_code).performClick();
        // A code exists only after the send button is pressed, so the test waits for it to appear
        // in the server state.
        waitFor(() -> server.state().code("13900139000") != null);
        type(verify, R.id.et_verify_code, server.state().code("13900139000"));
        verify.findViewById(R.id.submit).performClick();
        waitFor(verify::isFinishing);
        assertEquals("1", acc.getString("isIdentityAuth"));
        // Once identity is confirmed, the flow goes on to the charge screen.
        openStarted(ChargeSecurityDepositActivity.class);
    }

    @Test
    public void povertyReliefWaiverIsAppliedForWithPictures() throws Exception {
        JSONObject acc = newShop("1");
        FundActivity fund = open(FundActivity.class);
        fund.findViewById(R.id.security_deposit).performClick();
        ChargeSecurityDepositActivity charge = openStarted(ChargeSecurityDepositActivity.class);
        waitFor(() -> text(charge, R.id.money_tv).startsWith("1000"));
        ((CheckBox) charge.findViewById(R.id.agree)).setChecked(true);
        // submit2 leads to the waiver request instead of to payment.
        charge.findViewById(R.id.submit2).performClick();
        com.prinonix.merchant.verify.HelpPoorActivity help = openStarted(com.prinonix.merchant.verify.HelpPoorActivity.class);
        help.findViewById(R.id.submit).performClick();
        waitForToast("请提交至少一张图片");

        // Feeds a picked picture to the fragment as request code 1, then waits for the upload to
        // return a URL.
        help.fragment.onActivityResult(1, Activity.RESULT_OK, pickedPicture());
        waitFor(() -> !help.fragment.getPicData().get(0).getUrl().isEmpty());
        help.findViewById(R.id.submit).performClick();
        waitForToast("提交成功");
        assertEquals("2", acc.getString("isHelppoor"));
        String url = help.fragment.getPicData().get(0).getUrl();
        // The server stores the picture path, and its tail from "files/" onward matches the
        // uploaded URL.
        assertTrue(acc.getJSONObject("helpPoor").getString("helppoorPic1").endsWith(url.substring(url.indexOf("files/"))));
        // After submitting, the main screen says the waiver material is under review.
        waitForText(waitForStarted(com.prinonix.merchant.index.MainActivity.class), "您的扶贫材料正在审核中");
    }

    @Test
    public void securityDepositScreenLeadsToTheChargeScreen() {
        loginDemo();
        SecurityDepositActivity deposit = open(SecurityDepositActivity.class);
        // The button stays disabled until the agreement box is ticked.
        assertTrue(!deposit.findViewById(R.id.submit1).isEnabled());
        ((CheckBox) deposit.findViewById(R.id.agree)).setChecked(true);
        deposit.findViewById(R.id.submit1).performClick();
        ChargeSecurityDepositActivity charge = openStarted(ChargeSecurityDepositActivity.class);
        // The demo account has nothing due, so the amount starts with 0.
        waitFor(() -> text(charge, R.id.money_tv).startsWith("0"));
        charge.findViewById(R.id.deposit_agreement_tv).performClick();
        openStarted(WebActivity.class);
        // The agreement link opens a web page on top, and the charge screen stays open beneath it.
        assertTrue(!charge.isFinishing());
    }

    @Test
    public void refreshedHistoryRowWithoutAnOrderNumberShowsNone() {
        loginDemo();
        DealHistoryActivity history = open(DealHistoryActivity.class);
        waitForText(history, "订单号：O1010");
        // A refund row with no orderNo field, added after the first load so that only a refresh
        // can bring it in.
        server.state().account().getJSONArray("trances").add(new JSONObject().fluentPut("tranceName", "退保证金").fluentPut("tranceType", 1)
                .fluentPut("tanceAmount", "9.00").fluentPut("createTime", "2099-01-01 00:00:00"));
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) history.findViewById(R.id.layout_refresh)).autoRefresh();
        waitForText(history, "退保证金");
        // The row is the grandparent of its name text. Its note view, which holds the order
        // number, stays empty.
        View row = (View) findText(history.getWindow().getDecorView(), "退保证金").getParent().getParent();
        assertEquals("", ((TextView) row.findViewById(R.id.note)).getText().toString());
    }
}
