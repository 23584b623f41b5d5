package com.prinonix.merchant.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.goodmanage.GoodManageActivity;
import com.prinonix.merchant.verify.VerifyShopInfoActivity;

import org.junit.Test;

public class HomeAndFindTest extends AppTestBase {

    private static void assertStarted(Class<?> cls) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void homeShowsTheShopsCountsAndATileOpensItsScreen() {
        loginDemo();
        MainActivity main = open(MainActivity.class);
        TextView toSend = main.findViewById(R.id.tv_count_dfh);
        waitFor(toSend::isShown);

        long sending = server.state().account().getJSONArray("orders").stream()
                .filter(o -> "2".equals(((JSONObject) o).getString("orderStatus"))).count();
        assertEquals(String.valueOf(sending), toSend.getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_count_csz)).getText().toString());
        assertTrue(!main.findViewById(R.id.layout_index_notice).isShown());

        tapView(main.findViewById(R.id.layout_sale));
        assertStarted(GoodManageActivity.class);
    }

    @Test
    public void unverifiedShopSeesTheNoticeAndTheGateLeadsToVerification() {
        server.state().account().put("shopsStatus", "01");
        loginDemo();
        MainActivity main = open(MainActivity.class);
        waitForText(main, "您的店铺未认证，请去认证");

        tapView(main.findViewById(R.id.layout_post_good));
        assertTrue(latestDialog().isShowing());
        assertTrue(findText(latestDialog().getWindow().getDecorView(), "您的店铺未认证，请去认证") != null);
        tap(latestDialog().getWindow().getDecorView(), "立即认证");
        assertStarted(VerifyShopInfoActivity.class);
    }

}
