// Stand-in for Android-PickerView's OptionsPickerView (not served on Maven Central): up to three linked option wheels;
// submit hands the chosen indexes to the OnOptionsSelectListener.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView implements View.OnClickListener {
    private final WheelView[] wheels = new WheelView[3];
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions.context);
        mPickerOptions = pickerOptions;
        initViews();
        initTitleBar(this);
        LinearLayout row = wheelRow("optionspicker", 3);
        for (int i = 0; i < 3; i++) {
            WheelView w = (WheelView) row.getChildAt(i);
            w.setGravity(mPickerOptions.textGravity);
            w.setTextSize(mPickerOptions.textSizeContent);
            w.setCyclic(mPickerOptions.cyclic);
            w.setDividerColor(mPickerOptions.dividerColor);
            w.setDividerType(mPickerOptions.dividerType);
            w.setLineSpacingMultiplier(mPickerOptions.lineSpacingMultiplier);
            w.setTextColorOut(mPickerOptions.textColorOut);
            w.setTextColorCenter(mPickerOptions.textColorCenter);
            w.isCenterLabel(mPickerOptions.isCenterLabel);
            wheels[i] = w;
        }
        wheels[0].setOnItemSelectedListener(index -> {
            link(1, wheels[1].getCurrentItem());
            link(2, wheels[2].getCurrentItem());
        });
        wheels[1].setOnItemSelectedListener(index -> link(2, wheels[2].getCurrentItem()));
    }

    /** Fills wheel 1 or 2 with the items under the current choice of the wheel before it. */
    private void link(int wheel, int select) {
        int o1 = wheels[0].getCurrentItem(), o2 = wheels[1].getCurrentItem();
        List<T> items = null;
        if (wheel == 1 && items2 != null && o1 < items2.size()) items = items2.get(o1);
        if (wheel == 2 && items3 != null && o1 < items3.size() && o2 < items3.get(o1).size()) items = items3.get(o1).get(o2);
        if (items == null) return;
        wheels[wheel].setAdapter(new ArrayWheelAdapter<>(items));
        wheels[wheel].setCurrentItem(Math.max(0, Math.min(select, items.size() - 1)));
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        wheels[0].setAdapter(new ArrayWheelAdapter<>(options1Items));
        wheels[1].setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wheels[2].setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        setSelectOptions(mPickerOptions.option1, mPickerOptions.option2, mPickerOptions.option3);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        mPickerOptions.option1 = option1;
        mPickerOptions.option2 = option2;
        mPickerOptions.option3 = option3;
        if (items1 == null) return;
        wheels[0].setCurrentItem(option1);
        link(1, option2);
        link(2, option3);
    }

    @Override
    public void onClick(View v) {
        // Only submit reports a choice here. In the library the cancel button also calls a cancel
        // listener when one is set.
        if (TAG_SUBMIT.equals(v.getTag())) returnData();
        dismiss();
    }

    public void returnData() {
        // Passes null as the view, where the library passes the view that was clicked.
        if (mPickerOptions.optionsSelectListener != null)
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem(), null);
    }
}
