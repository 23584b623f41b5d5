/*
 * Tests the shop's coupon screens: the coupon list reached from the main screen's tab 3, adding a
 * shop coupon, and the goods picker that refuses goods which cannot take a coupon. openSales,
 * fill, pickToday, refresh and coupon are shared steps. coupon looks up a record by name among the
 * account's coupons and fails the test when none matches. Records are edited in the server state
 * before a screen loads or refreshes, so each check shows how the screens react to that data.
 */
package com.prinonix.merchant.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.index.MainActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

public class CouponTest extends AppTestBase {

    private SalesActivity openSales() {
        loginDemo();
        MainActivity main = open(MainActivity.class);
        // idle lets the tab switch settle before the account-ticket entry is tapped.
        main.selectTab(3);
        idle();
        tapView(main.findViewById(R.id.layout_account_ticket));
        SalesActivity sales = openStarted(SalesActivity.class);
        waitForText(sales, "店铺满100减10");
        return sales;
    }

    private static void fill(AddCouponActivity form, int item, String text) {
        ((EditText) form.findViewById(item).findViewById(R.id.et)).setText(text);
    }

    /**
     * Opens the item's date dialog and confirms its preset date unchanged; idle lets the choice
     * reach the form.
     */
    private static void pickToday(AddCouponActivity form, int item) {
        tapView(form.findViewById(item));
        ((DatePickerDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * If the wait fails, the latest toast's text is compared instead, so a toast that showed
     * before the call still passes and a real mismatch fails with both texts.
     */
    private static void toast(String text) {
        try {
            waitForToast(text);
        } catch (AssertionError e) {
            assertEquals(text, String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void theShopsCouponsAreListedAndAShopCouponIsAdded() {
        JSONObject collect = coupon("收藏店铺送3元");
        // Keeps the seeded end time so it can be put back after the first load.
        long ended = collect.getLongValue("endtime");
        collect.put("endtime", System.currentTimeMillis());
        SalesActivity sales = openSales();
        assertTrue(findText(sales.getWindow().getDecorView(), "每人限领2张") != null);
        // Once the collection coupon has ended, a refresh offers that type again.
        collect.put("endtime", ended);
        refresh(sales);
        waitFor(() -> !sales.getMPresenter().hasCollect());

        tap(sales.getWindow().getDecorView(), "添加");
        AddCouponActivity form = openStarted(AddCouponActivity.class);
        // The collection type must be offered in the form, now that the refresh has made
        // hasCollect false.
        assertTrue(form.findViewById(R.id.rb_collect).isShown());
        form.findViewById(R.id.rb_shop).performClick();
        fill(form, R.id.item_name, "满200减20");
        fill(form, R.id.item_amount, "20");
        fill(form, R.id.item_threshold, "200");
        fill(form, R.id.item_num, "100");
        fill(form, R.id.item_limit, "1");
        pickToday(form, R.id.item_start);
        pickToday(form, R.id.item_end);
        tapView(form.findViewById(R.id.btn_submit));
        toast("添加成功");

        JSONObject added = coupon("满200减20");
        // The shop type is stored as type 2, and the threshold as the number 200.
        assertEquals(2, added.getIntValue("type"));
        assertEquals(200.0, added.getDoubleValue("threshold"), 0);
        assertTrue(form.isFinishing());
        // The new shop coupon takes the goods coupon's card at the top and shows no goods name.
        refresh(sales);
        waitFor(() -> findText(sales.findViewById(R.id.rv), "满200减20") != null);
        // After the refresh exactly one goods-name view may be shown in the list.
        assertEquals(1, views(sales.findViewById(R.id.rv)).stream().filter(v -> v.getId() == R.id.goods_name && v.isShown()).count());
    }

    private JSONObject coupon(String name) {
        return server.state().account().getJSONArray("coupons").stream().map(o -> (JSONObject) o)
                .filter(c -> name.equals(c.getString("name"))).findFirst().orElseThrow(AssertionError::new);
    }

    private static void refresh(android.app.Activity screen) {
        ((SmartRefreshLayout) screen.findViewById(R.id.layout_refresh)).autoRefresh();
    }

    @Test
    public void goodsThatCannotTakeACouponAreRefusedInThePicker() {
        // 14 goods on sale: 土蜂蜜 and 赣南脐橙, the oldest, come 13th and 14th, on the second page.
        for (int i = 0; i < 12; i++) {
            JSONObject copy = (JSONObject) server.state().goods("G1").clone();
            copy.put("goodsId", "X" + i);
            copy.put("goodsName", "批量商品" + i);
            server.state().account().getJSONArray("goods").add(copy);
        }
        SalesActivity sales = openSales();
        tap(sales.getWindow().getDecorView(), "添加");
        AddCouponActivity form = openStarted(AddCouponActivity.class);
        tapView(form.findViewById(R.id.btn_submit));
        toast("请选择商品");

        tapView(form.findViewById(R.id.item_goods));
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        GoodsSelectActivity picker = open(GoodsSelectActivity.class, pick.intent);
        waitForText(picker, "批量商品2");
        ((SmartRefreshLayout) picker.findViewById(R.id.layout_refresh)).autoLoadMore();
        waitForText(picker, "土蜂蜜");
        tap(picker.getWindow().getDecorView(), "土蜂蜜");
        toast("新人专享商品，不能创建优惠券！");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tap(picker.getWindow().getDecorView(), "赣南脐橙");
        toast("该商品已有生效中优惠券！");
        // A refresh drops the choice made on the second page.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tap(picker.getWindow().getDecorView(), "批量商品0");
        refresh(picker);
        // After the refresh only the ten first-page rows remain and the second-page choice is
        // gone, so submitting must be refused.
        waitFor(() -> picker.getMPresenter().getListData().size() == 10);
        tapView(picker.findViewById(R.id.submit));
        toast("请选择添加商品");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tap(picker.getWindow().getDecorView(), "批量商品5");
        // 批量商品5 sits at position 6 of the list data, and tapping it must mark that row checked.
        assertTrue(picker.getMPresenter().getListData().get(6).getChecked());
        // Once the last goods on sale is taken down, a refresh leaves no rows.
        server.state().account().getJSONArray("goods").forEach(g -> ((JSONObject) g).put("goodsStatus", "4"));
        refresh(picker);
        // With every goods record set to status "4", the picker's list view must end with no child
        // views.
        waitFor(() -> ((android.view.ViewGroup) picker.findViewById(R.id.rv)).getChildCount() == 0);
    }
}
