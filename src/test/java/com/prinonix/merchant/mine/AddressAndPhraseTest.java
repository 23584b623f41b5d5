/*
 * Tests the shop's address book and quick-reply phrases through the Mine tab against the fake
 * server state. Address tests add, refuse, delete and change the default address, and they check
 * return-address picking when a caller starts the list for a result. Phrase tests add, edit and
 * delete phrases. Each test reads the server's addresses or phrases arrays directly after acting
 * on the screen.
 */
package com.prinonix.merchant.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.api.body.AddressBean;
import com.prinonix.merchant.index.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class AddressAndPhraseTest extends AppTestBase {

    private MainActivity mineTab() {
        loginDemo();
        MainActivity main = open(MainActivity.class);
        tap(main.getWindow().getDecorView(), "我的");
        return main;
    }

    /**
     * Goes Mine tab, then user info, then the address row; it waits for the first fixture
     * addressee so the rows are loaded before a test acts on them.
     */
    private AddressListActivity addressList() {
        MainActivity main = mineTab();
        waitForText(main, server.state().account().getString("shopsName"));
        tapView(main.findViewById(R.id.layout_user_info));
        UserInfoActivity info = openStarted(UserInfoActivity.class);
        tapView(info.findViewById(R.id.layout_address));
        AddressListActivity list = openStarted(AddressListActivity.class);
        waitForText(list, "张晓明");
        return list;
    }

    private JSONArray addresses() {
        return server.state().account().getJSONArray("addresses");
    }

    /** The row control (edit, delete, set default) of the address row showing the given name. */
    private static View rowControl(Activity list, String name, int id) {
        // Climbs from the name text through its parents until an ancestor holds the control id;
        // this relies on each row holding its own controls.
        View row = findText(list.findViewById(R.id.rv_address), name);
        while (row.findViewById(id) == null) row = (View) row.getParent();
        return row.findViewById(id);
    }

    private AddressDetailActivity addressForm() {
        AddressListActivity list = addressList();
        assertNotNull(findText(list.getWindow().getDecorView(), "地址信息"));
        // The top-bar icon opens a blank address form.
        tapTopBarIcon(list);
        return openStarted(AddressDetailActivity.class);
    }

    @Test
    public void newReturnAddressIsSaved() {
        AddressDetailActivity form = addressForm();
        // Choosing the return type is saved as addrTypeFlag "1"; accepting the region picker's
        // default fills provinceText, and the street text is stored in districtText.
        tapView(form.findViewById(R.id.btn_type_return));
        tapView(form.findViewById(R.id.layout_address_picker));
        tap(form.getWindow().getDecorView(), "确定");
        type(form, R.id.et_name, "李退货");
        type(form, R.id.et_mobile, "13900001111");
        type(form, R.id.et_address_detail, "退货路9号");
        tapView(form.findViewById(R.id.submit));
        waitForToast("提交成功");

        JSONObject saved = (JSONObject) addresses().stream().filter(a -> "李退货".equals(((JSONObject) a).getString("addressee"))).findFirst().get();
        assertEquals("1", saved.getString("addrTypeFlag"));
        assertEquals("退货路9号", saved.getString("districtText"));
        assertTrue(!saved.getString("provinceText").isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void shortPhoneNumberIsRefused() {
        AddressDetailActivity form = addressForm();
        tapView(form.findViewById(R.id.btn_type_deliver));
        tapView(form.findViewById(R.id.layout_address_picker));
        tap(form.getWindow().getDecorView(), "确定");
        type(form, R.id.et_name, "李发货");
        type(form, R.id.et_mobile, "13900");
        type(form, R.id.et_address_detail, "发货路1号");
        tapView(form.findViewById(R.id.submit));
        waitForToast("请输入正确格式的手机号");
        // The fixture holds two addresses, and the refused submit adds none.
        assertEquals(2, addresses().size());
    }

    @Test
    public void anotherAddressBecomesTheDefault() {
        // The copy gets a new id and is not the default; it is appended before the list opens so
        // it shows as a row. The same object stays in the server state, so the asserts below see
        // the server's change.
        JSONObject extra = (JSONObject) addresses().getJSONObject(0).clone();
        extra.put("id", "AD9");
        extra.put("addrDefault", "0");
        extra.put("addressee", "赵备用");
        addresses().add(extra);
        AddressListActivity list = addressList();
        tapView(rowControl(list, "赵备用", R.id.tv_set_default));
        waitForToast("操作成功");
        assertEquals("1", extra.getString("addrDefault"));
        assertEquals("0", addresses().getJSONObject(0).getString("addrDefault"));
    }

    @Test
    public void refundPicksAReturnAddress() {
        loginDemo();
        Activity refund = Robolectric.buildActivity(Activity.class).setup().get();
        // Companion.start launches the list for a result from the calling activity, which puts the
        // list in return-address mode.
        AddressListActivity.Companion.start(refund);
        ShadowActivity.IntentForResult asked = shadowOf(refund).getNextStartedActivityForResult();
        AddressListActivity list = open(AddressListActivity.class, asked.intent);
        waitForText(list, "王客服");
        assertNotNull(findText(list.getWindow().getDecorView(), "退货地址"));
        // In this mode only return addresses are listed, so the first fixture addressee is
        // missing.
        assertNull(findText(list.findViewById(R.id.rv_address), "张晓明"));

        tapView(list.findViewById(R.id.btn_return_address));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        AddressBean bean = (AddressBean) shadowOf(list).getResultIntent().getSerializableExtra("bean");
        // The chosen return address comes back in the "bean" extra with id AD2.
        assertEquals("AD2", bean.getId());
    }

    private PhraseManageActivity phrases() {
        MainActivity main = mineTab();
        tap(main.getWindow().getDecorView(), "聊天管理");
        PhraseManageActivity manage = openStarted(PhraseManageActivity.class);
        waitForText(manage, "欢迎光临");
        return manage;
    }

    @Test
    public void newPhraseIsSavedAndListed() {
        PhraseManageActivity manage = phrases();
        tapView(manage.findViewById(R.id.btn_add_phrase));
        PhraseDetailActivity detail = openStarted(PhraseDetailActivity.class);
        // The padded title is saved trimmed and appended as the fourth phrase, at index 3 after
        // the three already there.
        type(detail, R.id.et_title, "  马上为您处理  ");
        tapView(detail.findViewById(R.id.submit));
        waitForToast("保存成功");
        waitForText(manage, "马上为您处理");
        assertEquals("马上为您处理", server.state().account().getJSONArray("phrases").getJSONObject(3).getString("chatContent"));
    }

    /** Taps the dialog button whose text is exactly the given word (the message may contain it too). */
    private static void tapButton(String word) {
        for (View v : views(latestDialog().getWindow().getDecorView())) {
            // Requires a shown view whose text equals the word exactly, so a message containing
            // the word is skipped; only the first match is tapped.
            if (v instanceof android.widget.TextView && v.isShown() && word.contentEquals(((android.widget.TextView) v).getText())) {
                tapView(v);
                return;
            }
        }
        throw new AssertionError("no button " + word);
    }

    @Test
    public void anAddressIsDeletedAfterConfirming() {
        AddressListActivity list = addressList();
        tapView(rowControl(list, "张晓明", R.id.tv_delete));
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "确定要删除吗？"));
        tapButton("确定");
        waitForToast("删除成功");
        assertNull(findText(list.findViewById(R.id.rv_address), "张晓明"));
        assertNotNull(findText(list.findViewById(R.id.rv_address), "王客服"));
        assertEquals(1, addresses().size());
    }

    @Test
    public void anEditedPhraseCanBeDeleted() {
        PhraseManageActivity manage = phrases();
        tap(manage.getWindow().getDecorView(), "欢迎光临");
        PhraseDetailActivity detail = openStarted(PhraseDetailActivity.class);
        tap(detail.getWindow().getDecorView(), "删除");
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "确定要删除本条快捷回复吗？"));
        tapButton("确定");
        waitForToast("删除成功");
        assertTrue(detail.isFinishing());
        assertNull(findText(manage.getWindow().getDecorView(), "欢迎光临"));
        // P2 is now first, so the deleted phrase was the first one.
        assertEquals("P2", server.state().account().getJSONArray("phrases").getJSONObject(0).getString("id"));
    }

    @Test
    public void aDeletedReturnAddressIsNotHandedBack() {
        // Removing the first address leaves only the return address in the fixture.
        addresses().remove(0);
        loginDemo();
        Activity refund = Robolectric.buildActivity(Activity.class).setup().get();
        AddressListActivity.Companion.start(refund);
        AddressListActivity list = open(AddressListActivity.class, shadowOf(refund).getNextStartedActivityForResult().intent);
        waitForText(list, "王客服");
        // The row is selected, then deleted, and the list becomes empty.
        tap(list.findViewById(R.id.rv_address), "王客服");
        tapView(rowControl(list, "王客服", R.id.tv_delete));
        tapButton("确定");
        waitFor(() -> list.findViewById(R.id.layout_empty).isShown());
        tapView(list.findViewById(R.id.btn_return_address));
        // Deleting the selected address also clears the selection, so confirming asks the user to
        // pick one.
        waitForToast("请选择一个地址");
    }
}
