package com.prinonix.merchant.ordermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.ordermanage.dtkth.DTKTHDetailActivity;
import com.prinonix.merchant.ordermanage.dtkth.NegotiationHistoryActivity;
import com.prinonix.merchant.ordermanage.dtkth.RefuseReasonActivity;

import org.junit.Test;

public class RefundTest extends AppTestBase {

    private OrderManageActivity refundTab() {
        loginDemo();
        OrderManageActivity screen = OrderListTest.openTab(4);
        waitForText(screen, "O1008");
        return screen;
    }

    /** The card's button with the given id, in the card of the first shown refund list. */
    private static View button(OrderManageActivity screen, int id, int index) {
        int n = 0;
        for (View v : views(screen.findViewById(R.id.recyclerView))) if (v.getId() == id && n++ == index) return v;
        throw new AssertionError("no button");
    }

    @Test
    public void agreeingToARefundPaysItBack() {
        OrderManageActivity screen = refundTab();
        tapView(button(screen, R.id.btn_agree, 0));
        // Waits for the server's answer itself: an earlier dialog may already be showing.
        waitFor(() -> "4".equals(server.state().refund("R1").getString("returnStatus")));
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("4", server.state().refund("R1").getString("returnStatus"));
    }

    @Test
    public void refundDetailsOpenFromTheCard() {
        OrderManageActivity screen = refundTab();
        tapView(button(screen, R.id.dtkth_details_btn, 1));
        DTKTHDetailActivity detail = openStarted(DTKTHDetailActivity.class);
        waitForText(detail, "商品破损");
        assertTrue(findText(detail.getWindow().getDecorView(), "O1008") != null);
    }
}
