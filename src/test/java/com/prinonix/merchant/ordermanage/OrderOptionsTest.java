/*
 * Checks the actions offered on an unpaid order's detail screen: editing the shipping fee, waiving
 * it, and closing the order with a reason. Each result is verified against the order's fields in
 * the server state. Every test starts from unpaidDetail, which logs in, opens O1001 with status
 * "1" and waits for it to show.
 */
package com.prinonix.merchant.ordermanage;

import static org.junit.Assert.assertEquals;

import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.ordermanage.detail.CloseOrderActivity;
import com.prinonix.merchant.ordermanage.detail.EditOrderActivity;
import com.prinonix.merchant.ordermanage.detail.OrderDetailActivity;

import org.junit.Test;

public class OrderOptionsTest extends AppTestBase {

    private OrderDetailActivity unpaidDetail() {
        loginDemo();
        OrderDetailActivity detail = OrderListTest.openDetail("O1001", "1");
        waitForText(detail, "O1001");
        return detail;
    }

    @Test
    public void changingTheShippingFeeOfAnUnpaidOrder() {
        // The fee typed on the edit screen must come back as the order's totalFare, 5 here.
        tapView(unpaidDetail().findViewById(R.id.edit));
        EditOrderActivity edit = openStarted(EditOrderActivity.class);
        type(edit, R.id.et_trans_price, "5");
        tapView(edit.findViewById(R.id.submit));
        waitForToast("操作成功");
        assertEquals(5.0, server.state().order("O1001").getDoubleValue("totalFare"), 0.001);
    }

    @Test
    public void waivingTheShippingFee() {
        tapView(unpaidDetail().findViewById(R.id.remove_trans_price));
        waitForToast("操作成功");
        assertEquals(0.0, server.state().order("O1001").getDoubleValue("totalFare"), 0.001);
    }

    @Test
    public void closingAnUnpaidOrderNeedsAReason() {
        tapView(unpaidDetail().findViewById(R.id.close));
        CloseOrderActivity close = openStarted(CloseOrderActivity.class);
        waitForText(close, "商品缺货");
        // Submitting with no reason picked must only show the prompt and leave the status at "1",
        // as the assertion after the toast checks.
        tapView(close.findViewById(R.id.submit));
        waitForToast("请选择关闭原因");
        assertEquals("1", server.state().order("O1001").getString("orderStatus"));

        // Once a reason is picked, closing must set status "8" and store that same reason text as
        // closeReason.
        tap(close.getWindow().getDecorView(), "商品缺货");
        tapView(close.findViewById(R.id.submit));
        waitForToast("关闭订单成功");
        assertEquals("8", server.state().order("O1001").getString("orderStatus"));
        assertEquals("商品缺货", server.state().order("O1001").getString("closeReason"));
    }
}
