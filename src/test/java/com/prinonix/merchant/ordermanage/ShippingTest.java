/*
 * Covers shipping from the merchant side. It ships O1002 with a chosen carrier and waybill, ships
 * to an edited address, sets default carriers and views parcel traces for a shipped order. Each
 * screen opened for a result runs as its own activity, and its result intent is passed back to the
 * caller by hand through Robolectric's shadows. For that reason, the caller's started intent is
 * peeked before the child screen is opened. Results are checked on the order and account records
 * in the server state.
 */
package com.prinonix.merchant.ordermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.mine.EditAddressFromDeliverActivity;
import com.prinonix.merchant.ordermanage.dfh.DefaultDeliverProviderActivity;
import com.prinonix.merchant.ordermanage.dfh.DeliverActivity;
import com.prinonix.merchant.ordermanage.dfh.DeliverProviderActivity;
import com.prinonix.merchant.ordermanage.detail.OrderDetailActivity;
import com.prinonix.merchant.ordermanage.yfh.LogisticsDetailActivity;
import com.prinonix.merchant.ordermanage.yfh.LogisticsListActivity;

import org.junit.Test;

public class ShippingTest extends AppTestBase {

    /** Order O1002, waiting to be shipped, opened from its detail screen's 发货 button. */
    private DeliverActivity openDeliverO1002() {
        loginDemo();
        OrderDetailActivity detail = OrderListTest.openDetail("O1002", "2");
        waitForText(detail, "O1002");
        tapView(detail.findViewById(R.id.deliver));
        DeliverActivity deliver = openStarted(DeliverActivity.class);
        return deliver;
    }

    @Test
    public void shippingAnOrderWithAProviderAndWaybill() {
        DeliverActivity deliver = openDeliverO1002();
        // Submitting with no waybill must stop at the prompt, before any carrier is chosen.
        tapView(deliver.findViewById(R.id.submit));
        waitForToast("请输入运单号");

        tapView(deliver.findViewById(R.id.layout_deliver_provider));
        // peekNextStartedActivity leaves the intent in place, so openStarted can still open it,
        // and the same intent is later matched when the result is delivered.
        Intent asked = shadowOf(app()).peekNextStartedActivity();
        DeliverProviderActivity providers = openStarted(DeliverProviderActivity.class);
        waitForText(providers, "圆通速递");
        tap(providers.getWindow().getDecorView(), "圆通速递");
        // Tapping a carrier must finish the list; its result intent is then delivered to the
        // deliver screen, and idle lets the choice be applied.
        assertTrue(providers.isFinishing());
        shadowOf(deliver).receiveResult(asked, Activity.RESULT_OK, shadowOf(providers).getResultIntent());
        idle();

        type(deliver, R.id.et_trans_code, "YT123456");
        tapView(deliver.findViewById(R.id.submit));
        waitForToast("操作成功");
        // Status "3" and a parcel holding the waybill show that the order was shipped.
        assertEquals("3", server.state().order("O1002").getString("orderStatus"));
        assertTrue(server.state().order("O1002").getJSONArray("parcels").toJSONString().contains("YT123456"));
    }

    @Test
    public void shippingToAnEditedAddress() {
        DeliverActivity deliver = openDeliverO1002();
        assertEquals("陈二 13700000002", deliver.<TextView>findViewById(R.id.tv_addressee).getText().toString());
        tapView(deliver.findViewById(R.id.tv_edit_address));
        Intent asked = shadowOf(app()).peekNextStartedActivity();
        EditAddressFromDeliverActivity form = openStarted(EditAddressFromDeliverActivity.class);
        // Clearing the name must be refused before anything else is filled in.
        type(form, R.id.et_name, "");
        tapView(form.findViewById(R.id.submit));
        waitForToast("请输入收货人");

        tapView(form.findViewById(R.id.layout_address_picker));
        tap(form.getWindow().getDecorView(), "浙江省");
        tap(form.getWindow().getDecorView(), "宁波市");
        // Only province and city are tapped, yet the address checked below has a district, so
        // confirming the picker must fill one in on its own.
        tap(form.getWindow().getDecorView(), "确定");
        type(form, R.id.et_name, "王五");
        type(form, R.id.et_mobile, "13911112222");
        type(form, R.id.et_address_detail, "中山路8号");
        tapView(form.findViewById(R.id.submit));
        assertTrue(form.isFinishing());
        shadowOf(deliver).receiveResult(asked, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        idle();
        assertEquals("王五 13911112222", deliver.<TextView>findViewById(R.id.tv_addressee).getText().toString());
        assertEquals("浙江省 宁波市 海曙区 中山路8号", deliver.<TextView>findViewById(R.id.tv_address).getText().toString());

        type(deliver, R.id.et_trans_code, "YT654321");
        tapView(deliver.findViewById(R.id.submit));
        waitForToast("操作成功");
        // The edited address is sent as temporaryAddress; these assertions require the detail text
        // to be stored under districtText.
        JSONObject sent = server.state().order("O1002").getJSONObject("temporaryAddress");
        assertEquals("王五", sent.getString("addressee"));
        assertEquals("13911112222", sent.getString("addresseePhone"));
        assertEquals("宁波市", sent.getString("cityText"));
        assertEquals("中山路8号", sent.getString("districtText"));
    }

    @Test
    public void settingDefaultProviders() {
        loginDemo();
        DeliverProviderActivity providers = open(DeliverProviderActivity.class);
        waitForText(providers, "圆通速递");
        setDefaults(providers, "顺丰速运");
        // After one carrier is picked and saved, the stored defaults must contain "3", and the
        // default list must then show that carrier.
        assertTrue(server.state().account().getString("defaultLogistics").contains("3"));
        waitFor(() -> findText(providers.findViewById(R.id.rv_default), "顺丰速运") != null);
        // Clearing every default empties the default list.
        setDefaults(providers, "中通快递", "圆通速递", "顺丰速运");
        assertEquals("", server.state().account().getString("defaultLogistics"));
        waitFor(() -> findText(providers.findViewById(R.id.rv_default), "中通快递") == null);
    }

    /** Taps the given providers on the defaults screen, saves, and hands its answer back. */
    private static void setDefaults(DeliverProviderActivity providers, String... names) {
        tapView(providers.findViewById(R.id.tv_select_default));
        Intent asked = shadowOf(app()).peekNextStartedActivity();
        DefaultDeliverProviderActivity defaults = openStarted(DefaultDeliverProviderActivity.class);
        for (String name : names) tap(defaults.getWindow().getDecorView(), name);
        tapView(defaults.findViewById(R.id.submit));
        // Waits until the defaults screen closes after saving, then reports RESULT_OK with no
        // data; that alone must make the providers screen reload its default list.
        waitFor(defaults::isFinishing);
        shadowOf(providers).receiveResult(asked, Activity.RESULT_OK, null);
    }

    @Test
    public void savingDefaultsBeforeTheProvidersArrivedKeepsThem() {
        loginDemo();
        // Saving at once, before any carrier list has been waited for, must keep the account's
        // existing "1,2" rather than store an empty choice.
        tapView(open(DefaultDeliverProviderActivity.class).findViewById(R.id.submit));
        assertEquals("1,2", server.state().account().getString("defaultLogistics"));
    }

    @Test
    public void theParcelListShowsTheLatestTrace() {
        loginDemo();
        // The parcel list for the shipped order O1003 must show the latest trace's location.
        waitForText(open(LogisticsListActivity.class, new Intent(app(), LogisticsListActivity.class).putExtra("orderId", "O1003")), "上海转运中心");
    }

    @Test
    public void trackingAShippedOrderFromTheShippedTab() {
        loginDemo();
        OrderManageActivity screen = OrderListTest.openTab(3);
        waitForText(screen, "O1003");
        tapView(screen.findViewById(R.id.order_yfh_btn));
        LogisticsDetailActivity trace = openStarted(LogisticsDetailActivity.class);
        waitForText(trace, "上海转运中心");
    }
}
