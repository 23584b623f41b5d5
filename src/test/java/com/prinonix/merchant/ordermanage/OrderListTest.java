package com.prinonix.merchant.ordermanage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.ordermanage.detail.OrderDetailActivity;

import org.junit.Test;

public class OrderListTest extends AppTestBase {

    static OrderManageActivity openTab(int type) {
        return open(OrderManageActivity.class, new Intent(app(), OrderManageActivity.class).putExtra("type", type));
    }

    static OrderDetailActivity openDetail(String orderId, String status) {
        return open(OrderDetailActivity.class, new Intent(app(), OrderDetailActivity.class).putExtra("order_id", orderId).putExtra("order_status", status));
    }

    @Test
    public void unpaidTabListsOnlyUnpaidOrders() {
        loginDemo();
        OrderManageActivity screen = openTab(0);
        View root = screen.getWindow().getDecorView();
        waitForText(screen, "O1001");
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
}
