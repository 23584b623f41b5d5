// Stand-in for Android-PickerView's TimePickerView (not served on Maven Central): year..second wheels; submit hands the
// chosen date to the OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.text.ParseException;
import java.util.Calendar;

public class TimePickerView extends BasePickerView implements View.OnClickListener {
    private WheelTime wheelTime;

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions.context);
        mPickerOptions = pickerOptions;
        initViews();
        initTitleBar(this);
        initWheelTime(wheelRow("timepicker", 6));
    }

    private void initWheelTime(LinearLayout timePickerView) {
        // No change callback is handed to WheelTime here, so turning a wheel reports nothing. The
        // library forwards such changes to a time-select-change listener when one is set.
        wheelTime = new WheelTime(timePickerView, mPickerOptions.type, mPickerOptions.textGravity, mPickerOptions.textSizeContent);
        wheelTime.setLunarMode(mPickerOptions.isLunarCalendar);
        if (mPickerOptions.startYear != 0 && mPickerOptions.endYear != 0 && mPickerOptions.startYear <= mPickerOptions.endYear) setRange();
        if (mPickerOptions.startDate != null && mPickerOptions.endDate != null
                && mPickerOptions.startDate.getTimeInMillis() > mPickerOptions.endDate.getTimeInMillis())
            throw new IllegalArgumentException("startDate can't be later than endDate");
        setRangDate();
        setTime();
        wheelTime.setLabels(mPickerOptions.label_year, mPickerOptions.label_month, mPickerOptions.label_day,
                mPickerOptions.label_hours, mPickerOptions.label_minutes, mPickerOptions.label_seconds);
        wheelTime.setTextXOffset(mPickerOptions.x_offset_year, mPickerOptions.x_offset_month, mPickerOptions.x_offset_day,
                mPickerOptions.x_offset_hours, mPickerOptions.x_offset_minutes, mPickerOptions.x_offset_seconds);
        wheelTime.setCyclic(mPickerOptions.cyclic);
        wheelTime.setDividerColor(mPickerOptions.dividerColor);
        wheelTime.setDividerType(mPickerOptions.dividerType);
        wheelTime.setLineSpacingMultiplier(mPickerOptions.lineSpacingMultiplier);
        wheelTime.setTextColorOut(mPickerOptions.textColorOut);
        wheelTime.setTextColorCenter(mPickerOptions.textColorCenter);
        wheelTime.isCenterLabel(mPickerOptions.isCenterLabel);
    }

    private void setRange() {
        wheelTime.setStartYear(mPickerOptions.startYear);
        wheelTime.setEndYear(mPickerOptions.endYear);
    }

    private void setRangDate() {
        wheelTime.setRangDate(mPickerOptions.startDate, mPickerOptions.endDate);
        Calendar start = mPickerOptions.startDate, end = mPickerOptions.endDate, date = mPickerOptions.date;
        if (start != null && end != null) {
            if (date == null || date.getTimeInMillis() < start.getTimeInMillis() || date.getTimeInMillis() > end.getTimeInMillis()) mPickerOptions.date = start;
        } else if (start != null) {
            mPickerOptions.date = start;
        } else if (end != null) {
            mPickerOptions.date = end;
        }
    }

    private void setTime() {
        Calendar c = mPickerOptions.date == null ? Calendar.getInstance() : mPickerOptions.date;
        wheelTime.setPicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    @Override
    public void onClick(View v) {
        if (TAG_SUBMIT.equals(v.getTag())) returnData();
        dismiss();
    }

    public void returnData() {
        if (mPickerOptions.timeSelectListener == null) return;
        try {
            // Passes null as the view, where the library passes the view that was clicked.
            mPickerOptions.timeSelectListener.onTimeSelect(WheelTime.dateFormat.parse(wheelTime.getTime()), null);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
