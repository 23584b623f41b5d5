// Stand-in for Android-PickerView's WheelTime (not served on Maven Central): drives the six date/time wheels of a time
// picker within a start..end range; the field and private method names are those the app reaches by reflection.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.listener.ISelectTimeCallback;
import com.contrarywind.view.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WheelTime {
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final int DEFAULT_START_YEAR = 1900, DEFAULT_END_YEAR = 2100;
    private WheelView wv_year, wv_month, wv_day, wv_hours, wv_minutes, wv_seconds;
    private int gravity;
    private boolean[] type;
    private int startYear = DEFAULT_START_YEAR, endYear = DEFAULT_END_YEAR, startMonth = 1, endMonth = 12, startDay = 1, endDay = 31;
    private int currentYear;
    private int textSize;
    private boolean isLunarCalendar;
    private ISelectTimeCallback mSelectChangeCallback;

    public WheelTime(View view, boolean[] type, int gravity, int textSize) {
        this.type = type;
        this.gravity = gravity;
        this.textSize = textSize;
        ViewGroup row = (ViewGroup) view;
        wv_year = (WheelView) row.getChildAt(0);
        wv_month = (WheelView) row.getChildAt(1);
        wv_day = (WheelView) row.getChildAt(2);
        wv_hours = (WheelView) row.getChildAt(3);
        wv_minutes = (WheelView) row.getChildAt(4);
        wv_seconds = (WheelView) row.getChildAt(5);
    }

    private WheelView[] wheels() {
        return new WheelView[]{wv_year, wv_month, wv_day, wv_hours, wv_minutes, wv_seconds};
    }

    public void setLunarMode(boolean isLunarCalendar) {
        // In this stub lunar mode is only stored and never read. The library's setPicker converts
        // the date to the lunar calendar and fills the wheels with lunar values when this flag is
        // on.
        this.isLunarCalendar = isLunarCalendar;
    }

    public boolean isLunarMode() {
        return isLunarCalendar;
    }

    public void setPicker(int year, int month, int day) {
        setPicker(year, month, day, 0, 0, 0);
    }

    /** month is 0-based, as Calendar.MONTH. */
    public void setPicker(int year, int month, int day, int h, int m, int s) {
        currentYear = year;
        set(wv_year, new NumericWheelAdapter(startYear, endYear), year - startYear);
        fillMonths(month + 1);
        fillDays(day);
        set(wv_hours, new NumericWheelAdapter(0, 23), h);
        set(wv_minutes, new NumericWheelAdapter(0, 59), m);
        set(wv_seconds, new NumericWheelAdapter(0, 59), s);
        wv_year.setOnItemSelectedListener(index -> {
            currentYear = index + startYear;
            fillMonths(value(wv_month));
            fillDays(value(wv_day));
            if (mSelectChangeCallback != null) mSelectChangeCallback.onTimeSelectChanged();
        });
        wv_month.setOnItemSelectedListener(index -> {
            fillDays(value(wv_day));
            if (mSelectChangeCallback != null) mSelectChangeCallback.onTimeSelectChanged();
        });
        setChangedListener(wv_day);
        setChangedListener(wv_hours);
        setChangedListener(wv_minutes);
        setChangedListener(wv_seconds);
        if (type.length != 6) throw new IllegalArgumentException("type[] length is not 6");
        WheelView[] wheels = wheels();
        for (int i = 0; i < 6; i++) wheels[i].setVisibility(type[i] ? View.VISIBLE : View.GONE);
        setContentTextSize();
    }

    private void set(WheelView wheel, NumericWheelAdapter adapter, int item) {
        wheel.setAdapter(adapter);
        wheel.setCurrentItem(item);
        wheel.setGravity(gravity);
    }

    private int value(WheelView wheel) {
        return (Integer) wheel.getAdapter().getItem(wheel.getCurrentItem());
    }

    private void fillMonths(int month) {
        int min = currentYear == startYear ? startMonth : 1, max = currentYear == endYear ? endMonth : 12;
        set(wv_month, new NumericWheelAdapter(min, max), Math.max(min, Math.min(month, max)) - min);
    }

    private void fillDays(int day) {
        int month = value(wv_month);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(currentYear, month - 1, 1);
        int min = currentYear == startYear && month == startMonth ? startDay : 1;
        int max = Math.min(c.getActualMaximum(Calendar.DAY_OF_MONTH), currentYear == endYear && month == endMonth ? endDay : 31);
        set(wv_day, new NumericWheelAdapter(min, max), Math.max(min, Math.min(day, max)) - min);
    }

    private void setChangedListener(WheelView wheelView) {
        if (mSelectChangeCallback != null) wheelView.setOnItemSelectedListener(index -> mSelectChangeCallback.onTimeSelectChanged());
    }

    private void setContentTextSize() {
        for (WheelView w : wheels()) w.setTextSize(textSize);
    }

    public String getTime() {
        return (wv_year.getCurrentItem() + startYear) + "-" + value(wv_month) + "-" + value(wv_day) + " "
                + wv_hours.getCurrentItem() + ":" + wv_minutes.getCurrentItem() + ":" + wv_seconds.getCurrentItem();
    }

    /**
     * This stub takes each non-null bound as given. When only one bound is passed, the library
     * keeps it only if it lies on the right side of the other bound already stored.
     */
    public void setRangDate(Calendar startDate, Calendar endDate) {
        if (startDate != null) {
            startYear = startDate.get(Calendar.YEAR);
            startMonth = startDate.get(Calendar.MONTH) + 1;
            startDay = startDate.get(Calendar.DAY_OF_MONTH);
        }
        if (endDate != null) {
            endYear = endDate.get(Calendar.YEAR);
            endMonth = endDate.get(Calendar.MONTH) + 1;
            endDay = endDate.get(Calendar.DAY_OF_MONTH);
        }
    }

    public int getStartYear() {
        return startYear;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public int getEndYear() {
        return endYear;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    public void setSelectChangeCallback(ISelectTimeCallback callback) {
        mSelectChangeCallback = callback;
    }

    public void setLabels(String year, String month, String day, String hours, String minutes, String seconds) {
        wv_year.setLabel(year == null ? "年" : year);
        wv_month.setLabel(month == null ? "月" : month);
        wv_day.setLabel(day == null ? "日" : day);
        wv_hours.setLabel(hours == null ? "时" : hours);
        wv_minutes.setLabel(minutes == null ? "分" : minutes);
        wv_seconds.setLabel(seconds == null ? "秒" : seconds);
    }

    public void setTextXOffset(int year, int month, int day, int hours, int minutes, int seconds) {
        int[] offsets = {year, month, day, hours, minutes, seconds};
        WheelView[] wheels = wheels();
        for (int i = 0; i < 6; i++) wheels[i].setTextXOffset(offsets[i]);
    }

    public void setCyclic(boolean cyclic) {
        for (WheelView w : wheels()) w.setCyclic(cyclic);
    }

    public void setDividerColor(int dividerColor) {
        for (WheelView w : wheels()) w.setDividerColor(dividerColor);
    }

    public void setDividerType(WheelView.DividerType dividerType) {
        for (WheelView w : wheels()) w.setDividerType(dividerType);
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        for (WheelView w : wheels()) w.setLineSpacingMultiplier(lineSpacingMultiplier);
    }

    public void setTextColorCenter(int textColorCenter) {
        for (WheelView w : wheels()) w.setTextColorCenter(textColorCenter);
    }

    public void setTextColorOut(int textColorOut) {
        for (WheelView w : wheels()) w.setTextColorOut(textColorOut);
    }

    public void isCenterLabel(boolean isCenterLabel) {
        for (WheelView w : wheels()) w.isCenterLabel(isCenterLabel);
    }
}
