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
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.api.body.BankCard;
import com.prinonix.merchant.fund.FundActivity;
import com.prinonix.merchant.verify.enterprise.SearchBankActivity;

import org.junit.Test;

public class BankCardTest extends AppTestBase {

    private JSONArray cards() {
        return server.state().account().getJSONArray("bankCards");
    }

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
        assertTrue(findText(list.getWindow().getDecorView(), "0123") != null);
        assertTrue(list.findViewById(R.id.using).isShown());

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
        tap(latestDialog().getWindow().getDecorView(), "确认");
        waitForToast("更换默认使用银行卡成功");
        assertEquals("1", cards().getJSONObject(1).getString("beingUsed"));
        assertEquals("0", cards().getJSONObject(0).getString("beingUsed"));
    }

    @Test
    public void cardIsUnbound() {
        BankCardActivity list = cardList();
        View right = null;
        for (View v : views(list.getWindow().getDecorView())) if (v.getId() == R.id.right) right = v;
        tapView(right);
        assertTrue(findText(latestDialog().getWindow().getDecorView(), "确定解绑银行卡吗？") != null);
        for (View v : views(latestDialog().getWindow().getDecorView()))
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) tapView(v);
        waitForToast("解绑银行卡成功");
        assertEquals(1, cards().size());
        assertEquals("BC1", cards().getJSONObject(0).getString("id"));
    }
}
