/*
 * Drives the bank card screens end to end against the test server's account state. It covers
 * listing the cards, picking one for a caller, making another the default, unbinding one, and
 * binding a new card through the add screen and the branch search. cards() reads the account's
 * bankCards array, so the tests check what the screens sent to the server and not only what the
 * views show. cardList() logs in and reaches the list from the fund screen, and addCard() and
 * pickBranch() carry on from there. Results of screens started along the way are passed back by
 * hand with receiveResult.
 */
package com.prinonix.merchant.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.api.body.BankCard;
import com.prinonix.merchant.fund.FundActivity;
import com.prinonix.merchant.verify.enterprise.SearchBankActivity;

import org.junit.Test;

public class BankCardTest extends AppTestBase {

    /**
     * This is the account's bankCards array in the server state. The tests read it after each
     * action, and two of them edit it before any screen loads.
     */
    private JSONArray cards() {
        return server.state().account().getJSONArray("bankCards");
    }

    /**
     * Logs in as the demo account and reaches the list the way a user does, from the fund screen's
     * card management row. It then waits until the construction bank card has loaded.
     */
    private BankCardActivity cardList() {
        loginDemo();
        FundActivity fund = open(FundActivity.class);
        fund.findViewById(R.id.layout_bank_card_manage).performClick();
        BankCardActivity list = openStarted(BankCardActivity.class);
        waitForText(list, "中国建设银行储蓄卡");
        return list;
    }

    @Test
    public void cardListShowsTheCardsAndPicksOne() {
        BankCardActivity list = cardList();
        // "0123" is the tail of one listed card number.
        assertTrue(findText(list.getWindow().getDecorView(), "0123") != null);
        assertTrue(list.findViewById(R.id.using).isShown());

        // Opened with a requestCode extra, the list acts as a picker. Tapping a card finishes it
        // with result code 200 and the BankCard in the "data" extra.
        BankCardActivity picker = open(BankCardActivity.class,
                new android.content.Intent(app(), BankCardActivity.class).putExtra("requestCode", 100));
        waitForText(picker, "中国建设银行储蓄卡");
        tap(picker.getWindow().getDecorView(), "中国建设银行储蓄卡");
        assertEquals(200, shadowOf(picker).getResultCode());
        assertEquals("6217001234567890456", ((BankCard) shadowOf(picker).getResultIntent().getSerializableExtra("data")).getBankCard());
    }

    @Test
    public void anotherCardIsMadeTheDefault() {
        BankCardActivity list = cardList();
        tap(list.getWindow().getDecorView(), "中国建设银行储蓄卡");
        // Tapping a card that is not the default first asks for confirmation.
        tap(latestDialog().getWindow().getDecorView(), "确认");
        waitForToast("更换默认使用银行卡成功");
        // The tapped card is the second entry in the server's array, so the default flag moves
        // from index 0 to index 1.
        assertEquals("1", cards().getJSONObject(1).getString("beingUsed"));
        assertEquals("0", cards().getJSONObject(0).getString("beingUsed"));
    }

    @Test
    public void cardIsUnboundAndTheAddButtonComesBack() {
        // With shopsType "3", the top bar's add button starts hidden while two cards are bound. It
        // shows again once one card is unbound.
        server.state().account().put("shopsType", "3");
        BankCardActivity list = cardList();
        // The add button is the image button with no content description whose parent is the QMUI
        // top bar. That is how it is told apart from the bar's other buttons.
        ImageButton add = (ImageButton) views(list.getWindow().getDecorView()).stream().filter(v -> v instanceof ImageButton
                && v.getContentDescription() == null && v.getParent() instanceof com.qmuiteam.qmui.widget.QMUITopBar).findFirst().get();
        assertTrue(!add.isShown());
        View right = null;
        // The loop keeps the last view with the unbind id. The assertions below show that the card
        // left behind is BC1.
        for (View v : views(list.getWindow().getDecorView())) if (v.getId() == R.id.right) right = v;
        tapView(right);
        assertTrue(findText(latestDialog().getWindow().getDecorView(), "确定解绑银行卡吗？") != null);
        for (View v : views(latestDialog().getWindow().getDecorView()))
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) tapView(v);
        waitForToast("解绑银行卡成功");
        assertEquals(1, cards().size());
        assertEquals("BC1", cards().getJSONObject(0).getString("id"));
        waitFor(add::isShown);
    }

    /**
     * Opens the add screen from the list's top bar icon, then waits for the holder's name so the
     * account details are known to have loaded.
     */
    private AddBankCardActivity addCard(BankCardActivity list) {
        tapTopBarIcon(list);
        AddBankCardActivity add = openStarted(AddBankCardActivity.class);
        waitForText(add, "张晓明");
        return add;
    }

    @Test
    public void newCardIsBoundWithTheBranchPickedInTheSearch() {
        BankCardActivity list = cardList();
        AddBankCardActivity add = addCard(list);
        // Typing a number starts the bank lookup. A known prefix fills in the bank name, here the
        // agricultural bank.
        type(add, R.id.et_bank_card, "6228480012345678901");
        waitForText(add, "中国农业银行");
        type(add, R.id.shop_deposit, "13800138000");
        pickBranch(add);
        // An unknown prefix shows "未知", and submitting is then refused with a toast.
        type(add, R.id.et_bank_card, "9999990012345678901");
        waitForText(add, "未知");
        add.findViewById(R.id.submit).performClick();
        waitForToast("不支持该银行卡");
        type(add, R.id.et_bank_card, "6228480012345678901");
        waitFor(() -> "中国农业银行".contentEquals(((TextView) add.findViewById(R.id.bank_name)).getText()));
        // Advances the main looper by one second so that delayed work queued after the bank name
        // change has run before submit.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        add.findViewById(R.id.submit).performClick();
        waitForToast("发送成功");
        ((TextView) latestDialog().findViewById(R.id.et_code)).setText(server.state().code("13800138000"));
        latestDialog().findViewById(R.id.btn_submit).performClick();
        waitForToast("绑卡成功！");
        // The account started with two cards, so the new card is the third entry.
        JSONObject card = cards().getJSONObject(2);
        assertEquals("6228480012345678901", card.getString("bankCard"));
        assertEquals("中国农业银行上海浦东分行", card.getString("bankBranchName"));
        // Hands the add screen's result to the list, which reloads and shows the new card's last
        // four digits.
        shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        waitForText(list, "8901");
    }

    /**
     * Opens the branch search from the add screen, searches for "浦东" and taps the branch. It waits
     * for the search screen to finish, then passes its result intent back to the add screen.
     */
    private static void pickBranch(AddBankCardActivity add) {
        add.findViewById(R.id.select_bank_name).performClick();
        SearchBankActivity search = openStarted(SearchBankActivity.class);
        type(search, R.id.et_search, "浦东");
        waitForText(search, "中国农业银行上海浦东分行");
        tap(search.getWindow().getDecorView(), "中国农业银行上海浦东分行");
        waitFor(search::isFinishing);
        shadowOf(add).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void enterpriseBindsACardTheLookupDidNotCheck() {
        server.state().account().put("shopsType", "3");
        // Removing the first card leaves one, so the new card lands at index 1.
        cards().remove(0);
        AddBankCardActivity add = addCard(cardList());
        // For this enterprise account, a twelve-digit number with a picked branch is still
        // accepted and bound.
        type(add, R.id.et_bank_card, "622848001234");
        type(add, R.id.shop_deposit, "13800138000");
        pickBranch(add);
        add.findViewById(R.id.submit).performClick();
        waitForToast("发送成功");
        ((TextView) latestDialog().findViewById(R.id.et_code)).setText(server.state().code("13800138000"));
        latestDialog().findViewById(R.id.btn_submit).performClick();
        waitForToast("绑卡成功！");
        assertEquals("622848001234", cards().getJSONObject(1).getString("bankCard"));
    }

    @Test
    public void cardWithoutANumberIsRefused() {
        AddBankCardActivity add = addCard(cardList());
        add.findViewById(R.id.submit).performClick();
        waitForToast("您还未填写银行卡号哦～");
        // The refused submit leaves the two starting cards untouched.
        assertEquals(2, cards().size());
    }

    @Test
    public void bankSearchListsTheMatchingBanks() {
        // With search_type 1 the screen lists bank names: "建设" matches the construction bank but
        // not the industrial and commercial bank.
        SearchBankActivity search = open(SearchBankActivity.class,
                new android.content.Intent(app(), SearchBankActivity.class).putExtra("search_type", 1));
        type(search, R.id.et_search, "建设");
        waitForText(search, "中国建设银行");
        assertNull(findText(search.getWindow().getDecorView(), "中国工商银行"));
    }
}
