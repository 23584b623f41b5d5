/*
 * Tests the home tab's shop counts, tiles and verification gate, and the find tab's paged article
 * list with its sharing. Each test seeds or changes `server.state()`, logs in, opens
 * `MainActivity`, and then checks the views or the next started activity. Paging is driven by
 * calling `autoLoadMore` and `autoRefresh` on the `SmartRefreshLayout` and waiting for the
 * adapter's item count.
 */
package com.prinonix.merchant.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.goodmanage.GoodManageActivity;
import com.prinonix.merchant.verify.VerifyShopInfoActivity;
import com.prinonix.merchant.web.WebActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.socialize.ShareAction;

import org.junit.Test;

public class HomeAndFindTest extends AppTestBase {

    /**
     * Reads and consumes the next started intent, then compares its component class name with the
     * expected class.
     */
    private static void assertStarted(Class<?> cls) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void homeShowsTheShopsCountsAndATileOpensItsScreen() {
        loginDemo();
        MainActivity main = open(MainActivity.class);
        TextView toSend = main.findViewById(R.id.tv_count_dfh);
        TextView onSale = main.findViewById(R.id.tv_count_csz);
        // The two counts come from separate requests, so the test waits for both.
        waitFor(() -> toSend.isShown() && onSale.isShown());

        // The expected to-send count is computed from the seeded orders with status "2", so the
        // check follows whatever the seed data holds.
        long sending = server.state().account().getJSONArray("orders").stream()
                .filter(o -> "2".equals(((JSONObject) o).getString("orderStatus"))).count();
        assertEquals(String.valueOf(sending), toSend.getText().toString());
        assertEquals("2", onSale.getText().toString());
        // A verified shop sees no notice bar.
        assertTrue(!main.findViewById(R.id.layout_index_notice).isShown());

        tapView(main.findViewById(R.id.layout_sale));
        assertStarted(GoodManageActivity.class);
    }

    @Test
    public void unverifiedShopSeesTheNoticeAndTheGateLeadsToVerification() {
        // Shop status "01" is the unverified state that shows the notice and blocks posting behind
        // a dialog.
        server.state().account().put("shopsStatus", "01");
        loginDemo();
        MainActivity main = open(MainActivity.class);
        waitForText(main, "您的店铺未认证，请去认证");

        // Posting goods is gated: the dialog appears instead of the post form.
        tapView(main.findViewById(R.id.layout_post_good));
        assertTrue(latestDialog().isShowing());
        assertTrue(findText(latestDialog().getWindow().getDecorView(), "您的店铺未认证，请去认证") != null);
        tap(latestDialog().getWindow().getDecorView(), "立即认证");
        assertStarted(VerifyShopInfoActivity.class);
    }


    @Test
    public void findPagesArticlesAndSharesOne() {
        com.alibaba.fastjson.JSONArray articles = server.state().root().getJSONArray("articles");
        // Adds twelve articles X10 to X21, which with the seeded ones makes 15: a first page of
        // 10, and then 5 more from load more.
        for (int i = 10; i < 22; i++) articles.add(new JSONObject().fluentPut("forId", "X" + i).fluentPut("forName", "文章" + i)
                .fluentPut("forPic", "").fluentPut("status", "1").fluentPut("createTime", "2020-01-" + i + " 10:00:00"));
        ShareAction.SHARED.clear();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        loginDemo();
        MainActivity main = open(MainActivity.class);
        tap(main.getWindow().getDecorView(), "发现");
        RecyclerView list = main.findViewById(R.id.find_rv);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        SmartRefreshLayout refresh = main.findViewById(R.id.find_refresh);
        refresh.autoLoadMore();
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        list.scrollToPosition(14);
        waitForText(main, "文章10");
        // Dated later than every other article, so after the refresh it is expected at the top of
        // the first page.
        articles.add(new JSONObject().fluentPut("forId", "X1").fluentPut("forName", "新上架文章").fluentPut("forPic", "").fluentPut("status", "1").fluentPut("createTime", "2099-01-01 10:00:00"));
        refresh.autoRefresh();
        // A refresh reloads only the first page, dropping the count back to 10.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(0);
        waitForText(main, "新上架文章");

        tap(main.findViewById(R.id.find_rv), "新手开店指南");
        WebActivity web = openStarted(WebActivity.class);
        // The detail page URL is the server base plus the article's `forId`, here N1.
        assertEquals(server.baseUrl() + "h5/find/detail?forId=N1", web.getIntent().getStringExtra("urlStr"));
        tapTopBarIcon(web);
        tap(latestDialog().getWindow().getDecorView(), "朋友圈");
        waitFor(() -> !ShareAction.SHARED.isEmpty());
        assertEquals("WEIXIN_CIRCLE", ShareAction.SHARED.get(0).getPlatform().name());
        assertEquals("新手开店指南", ShareAction.SHARED.get(0).getMedia().getTitle());
    }

    @Test
    public void aFailedRefreshKeepsTheArticlesAndStopsItsSpinner() {
        loginDemo();
        MainActivity main = open(MainActivity.class);
        tap(main.getWindow().getDecorView(), "发现");
        RecyclerView list = main.findViewById(R.id.find_rv);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // A bare string among the article objects, so the next list response can't be read as
        // articles.
        server.state().root().getJSONArray("articles").add("x");
        SmartRefreshLayout refresh = main.findViewById(R.id.find_refresh);
        refresh.autoRefresh();
        // The failed refresh must still end its spinner, and the three articles already shown
        // stay.
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
