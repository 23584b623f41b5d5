/*
 * Drives the order-management screen through its status tabs against the server state that the
 * tests read and edit. It checks which orders each tab lists and that tapping a card opens its
 * detail. It also checks that a refresh and a restored screen pick up status changes made on the
 * server, and that paging resumes after a failed load. The two static helpers build the launch
 * intents for the tab screen and the detail screen, and the other order tests in this package
 * reuse them. Every test calls loginDemo before it opens a screen.
 */
package com.prinonix.merchant.ordermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.ordermanage.detail.OrderDetailActivity;
import com.prinonix.merchant.session.SessionManager;

import org.junit.Test;

public class OrderListTest extends AppTestBase {

    /**
     * The "type" extra picks the starting tab, and the same number indexes getFragmentBeans, so
     * tab 2 here is fragment bean 2.
     */
    static OrderManageActivity openTab(int type) {
        return open(OrderManageActivity.class, new Intent(app(), OrderManageActivity.class).putExtra("type", type));
    }

    /**
     * The status string travels beside the id; the options tests pass "1" for O1001 and the
     * shipping tests pass "2" for O1002.
     */
    static OrderDetailActivity openDetail(String orderId, String status) {
        return open(OrderDetailActivity.class, new Intent(app(), OrderDetailActivity.class).putExtra("order_id", orderId).putExtra("order_status", status));
    }

    @Test
    public void unpaidTabListsOnlyUnpaidOrders() {
        loginDemo();
        OrderManageActivity screen = openTab(0);
        View root = screen.getWindow().getDecorView();
        waitForText(screen, "O1001");
        // O1002 is the order the shipping tests open with status "2", so it must not appear among
        // the unpaid orders.
        assertNull(findText(root, "O1002"));
        assertNotNull(findText(root, "待支付"));
    }

    @Test
    public void tappingAnOrderShowsItsDetails() {
        loginDemo();
        OrderManageActivity screen = openTab(0);
        waitForText(screen, "O1001");
        tap(screen.getWindow().getDecorView(), "赣南脐橙");
        OrderDetailActivity detail = openStarted(OrderDetailActivity.class);
        waitForText(detail, "O1001");
        assertNotNull(findText(detail.getWindow().getDecorView(), "赣南脐橙"));
    }

    @Test
    public void eachTabListsItsStatusAndRefreshes() {
        loginDemo();
        OrderManageActivity screen = openTab(2);
        waitForText(screen, "O1007");
        // Counts the orders in the server state whose orderStatus is "2", so tab 2's adapter must
        // hold exactly that many rows however the seeded orders change.
        long toShip = server.state().account().getJSONArray("orders").stream().filter(o -> "2".equals(((JSONObject) o).getString("orderStatus"))).count();
        assertEquals(toShip, ((BaseOrderManageFragment) screen.getFragmentBeans().get(2).getFragment()).getListAdapter().getData().size());
        tap(screen.findViewById(R.id.tab), "交易成功");
        BaseOrderManageFragment done = (BaseOrderManageFragment) screen.getFragmentBeans().get(6).getFragment();
        waitFor(() -> findText(done.getView(), "O1009") != null);
        // O1010 is not in tab 6 yet; once its status is set to "9" on the server, a refresh must
        // bring it in, so the tab reloads from the server rather than keeping its first list.
        assertNull(findText(done.getView(), "O1010"));
        server.state().order("O1010").put("orderStatus", "9");
        done.getLayoutRefresh().autoRefresh();
        waitFor(() -> findText(done.getView(), "O1010") != null);
    }

    @Test
    public void aRestoredScreenRefreshesTheTabItShows() {
        loginDemo();
        // recreate rebuilds the activity and its fragments, which leaves the old screen object
        // stale. The new screen is therefore taken from SessionManager, and the fragment is found
        // by the pager tag made from the pager id and position 6.
        openTab(6).recreate();
        idle();
        OrderManageActivity screen = (OrderManageActivity) SessionManager.getInstance().currentActivity();
        View done = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":6").getView();
        waitFor(() -> findText(done, "O1009") != null);
        server.state().order("O1010").put("orderStatus", "9");
        // As the refund tab asks when a refund's screen answers.
        screen.refresh(6);
        waitFor(() -> findText(done, "O1010") != null);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        JSONArray orders = server.state().account().getJSONArray("orders");
        // With O1005 itself this makes 1001 closed orders; the first load is waited on to reach
        // 1000 rows, and a load-more then adds the last one.
        for (int i = 0; i < 1000; i++) {
            JSONObject copy = (JSONObject) server.state().order("O1005").clone();
            copy.put("orderId", "C" + i);
            copy.put("torderGoodsList", new JSONArray());
            orders.add(copy);
        }
        loginDemo();
        OrderManageActivity screen = openTab(5);
        BaseOrderManageFragment closed = (BaseOrderManageFragment) screen.getFragmentBeans().get(5).getFragment();
        waitFor(() -> closed.getListAdapter().getData().size() == 1000);
        // A failed load-more leaves the next one asking for the same page.
        server.state().order("C0").put("torderGoodsList", 0);
        closed.getLayoutRefresh().autoLoadMore();
        waitFor(() -> !closed.getLayoutRefresh().isLoading());
        // Puts the empty goods list back so the retry can succeed; the page number then reads 2,
        // which shows that the failed attempt did not advance it.
        server.state().order("C0").put("torderGoodsList", new JSONArray());
        closed.getLayoutRefresh().autoLoadMore();
        waitFor(() -> closed.getListAdapter().getData().size() == 1001);
        assertEquals(2, closed.getPresenter().getCurrentPage());
    }
}
