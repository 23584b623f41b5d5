/*
 * Checks the deal statistics screen's daily, weekly and monthly tabs and its date pickers against
 * figures computed by the test server. The server's data gives 36 visits a day. The week tab
 * therefore shows 36 × 7 = 252, and the month tab shows 36 times the day count of the previous
 * month. Order counts change when a test moves order O1003's pay time into the picked period.
 * pick() turns a WheelView by tapping rows; the week tests use it to choose year, month and week
 * before tapping 完成, which reloads the figures.
 */
package com.prinonix.merchant.dealmanage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.contrarywind.view.WheelView;
import com.prinonix.merchant.view.weektimepicker.WeekTimePickerBuilder;
import com.prinonix.merchant.view.weektimepicker.WeekTimePickerView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class DealManageTest extends AppTestBase {

    /**
     * Returns a TextView's text, looked up by id, as a String.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dailyWeeklyMonthlyAndPickedDayStatistics() {
        loginDemo();
        DealManageActivity deal = open(DealManageActivity.class);
        // The day tab loads first. Waiting for its order count makes sure the server answer has
        // arrived before the visit count is read.
        waitFor(() -> "2".equals(text(deal, R.id.tv_order_count)));
        assertEquals("36", text(deal, R.id.tv_visit_count));

        tap(deal.getWindow().getDecorView(), "周报");
        assertEquals("252", text(deal, R.id.tv_visit_count));
        tap(deal.getWindow().getDecorView(), "月报");
        // The month tab covers the previous month, so a 30-day month gives 36 × 30 = 1080 visits.
        assertEquals(String.valueOf(36 * LocalDate.now().minusMonths(1).lengthOfMonth()), text(deal, R.id.tv_visit_count));

        tap(deal.getWindow().getDecorView(), "日报");
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // Moving O1003's pay time to noon yesterday adds that order to yesterday's figures.
        server.state().order("O1003").put("payTime", yesterday + " 12:00:00");
        deal.findViewById(R.id.iv_calendar).performClick();
        // Accepting the picker unchanged reloads the day shown. The assertion below shows this day
        // is yesterday, now with three orders instead of two.
        tap(deal.getWindow().getDecorView(), "完成");
        waitFor(() -> "3".equals(text(deal, R.id.tv_order_count)));
        assertEquals(yesterday.toString().replace('-', '.'), text(deal, R.id.tv_calendar));
    }

    @Test
    public void monthTabOpenedFirstShowsTheMonthAndItsPicker() {
        loginDemo();
        // The tab extra 2 opens the screen straight onto the month tab.
        DealManageActivity deal = open(DealManageActivity.class, new android.content.Intent(app(), DealManageActivity.class).putExtra("tab", 2));
        LocalDate month = LocalDate.now().minusMonths(1);
        waitFor(() -> String.valueOf(36 * month.lengthOfMonth()).equals(text(deal, R.id.tv_visit_count)));
        // The label is the previous month's ISO yyyy-MM form with a dot in place of the dash.
        assertEquals(month.toString().substring(0, 7).replace('-', '.'), text(deal, R.id.tv_calendar));
        assertEquals(2, deal.getCurrentPosition());
    }

    /** Taps the wheel's neighbour rows until its middle row shows the value. */
    private static void pick(WheelView wheel, String value) {
        // Child 2 is the middle row. When the wanted value sorts lower, child 1 is tapped;
        // otherwise child 3 is tapped. String order matches number order here because the labels
        // are zero-padded. The loop stops after 100 taps, and the assertion then fails if the
        // value was never reached.
        for (int i = 0; i < 100 && !value.equals(((TextView) wheel.getChildAt(2)).getText().toString()); i++)
            tapView(wheel.getChildAt(value.compareTo(((TextView) wheel.getChildAt(2)).getText().toString()) < 0 ? 1 : 3));
        assertEquals(value, ((TextView) wheel.getChildAt(2)).getText().toString());
    }

    @Test
    public void weekPickedInAnEarlierYearAndMonthShowsItsFiguresOnTheWeekTabOnly() {
        loginDemo();
        // O1003 is moved into a week of an earlier month.
        server.state().order("O1003").put("payTime", "2025-04-02 12:00:00");
        DealManageActivity deal = open(DealManageActivity.class);
        waitFor(() -> "2".equals(text(deal, R.id.tv_order_count)));
        tap(deal.getWindow().getDecorView(), "周报");
        deal.findViewById(R.id.iv_calendar).performClick();
        // The visible wheels are year, month and week, in that order.
        List<WheelView> wheels = views(deal.getWindow().getDecorView()).stream().filter(v -> v instanceof WheelView && v.isShown())
                .map(v -> (WheelView) v).collect(Collectors.toList());
        pick(wheels.get(1), "03");
        pick(wheels.get(0), "2025");
        // A week label gives its first and last day of month. "31-06" runs from the 31st of the
        // picked month into the next month, so it covers O1003's new pay time and the count
        // becomes 1.
        pick(wheels.get(2), "31-06");
        tap(deal.getWindow().getDecorView(), "完成");
        waitFor(() -> "1".equals(text(deal, R.id.tv_order_count)));
        assertEquals("2025.03.31-2025.04.06", text(deal, R.id.tv_calendar));

        // The picked week affects only the week tab. The day tab still shows 2 orders, and going
        // back to the week tab keeps the picked week's 1.
        tap(deal.getWindow().getDecorView(), "日报");
        assertEquals("2", text(deal, R.id.tv_order_count));
        tap(deal.getWindow().getDecorView(), "周报");
        assertEquals("1", text(deal, R.id.tv_order_count));
    }

    @Test
    public void aWeekPickerOverTwoYearsKeepsToItsMonthsAndReportsEachPickedWeek() {
        loginDemo();
        DealManageActivity deal = open(DealManageActivity.class);
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance(), date = Calendar.getInstance();
        start.set(2024, 2, 1);
        end.set(2025, 5, 1);
        date.set(2025, 1, 10);
        // Builds a standalone picker with year, month and day columns, a start date and a range.
        // Calendar months count from zero, so the range ends in June of its end year.
        WeekTimePickerView picker = (WeekTimePickerView) new WeekTimePickerBuilder(deal, null)
                .setType(new boolean[]{true, true, true, false, false, false}).setDate(date).setRangDate(start, end).build();
        List<String> weeks = new ArrayList<>();
        // Every week the picker reports is appended, so the last entry belongs to the latest pick.
        picker.setWeekListener(weeks::add);
        picker.show();
        List<WheelView> wheels = views(deal.getWindow().getDecorView()).stream().filter(v -> v instanceof WheelView && v.isShown())
                .map(v -> (WheelView) v).collect(Collectors.toList());
        // In the end year the months run to June only.
        assertEquals(6, wheels.get(1).getAdapter().getItemsCount());
        pick(wheels.get(0), "2024");
        pick(wheels.get(1), "05");
        // May 2024 begins on a Wednesday, and the week reported for it runs from its first Monday,
        // the 6th, to the Sunday after.
        assertEquals("2024.05.06-2024.05.12", weeks.get(weeks.size() - 1));
    }
}
