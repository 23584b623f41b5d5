package com.prinonix.merchant.dealmanage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;

import java.time.LocalDate;

import org.junit.Test;

public class DealManageTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dailyWeeklyMonthlyAndPickedDayStatistics() {
        loginDemo();
        DealManageActivity deal = open(DealManageActivity.class);
        waitFor(() -> "2".equals(text(deal, R.id.tv_order_count)));
        assertEquals("36", text(deal, R.id.tv_visit_count));

        tap(deal.getWindow().getDecorView(), "周报");
        assertEquals("252", text(deal, R.id.tv_visit_count));
        tap(deal.getWindow().getDecorView(), "月报");
        assertEquals(String.valueOf(36 * LocalDate.now().minusMonths(1).lengthOfMonth()), text(deal, R.id.tv_visit_count));

        tap(deal.getWindow().getDecorView(), "日报");
        LocalDate yesterday = LocalDate.now().minusDays(1);
        server.state().order("O1003").put("payTime", yesterday + " 12:00:00");
        deal.findViewById(R.id.iv_calendar).performClick();
        tap(deal.getWindow().getDecorView(), "完成");
        waitFor(() -> "3".equals(text(deal, R.id.tv_order_count)));
        assertEquals(yesterday.toString().replace('-', '.'), text(deal, R.id.tv_calendar));
    }
}
