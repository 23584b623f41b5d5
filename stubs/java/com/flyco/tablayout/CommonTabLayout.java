// Stand-in for FlycoTabLayout's CommonTabLayout (not served on Maven Central): tabs from CustomTabEntity titles and icons.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;
import java.util.List;

public class CommonTabLayout extends TabStrip {
    private final List<CustomTabEntity> entities = new ArrayList<>();

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }

    /**
     * An empty list just gives no tabs here, whereas FlycoTabLayout throws IllegalStateException
     * for it.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        entities.clear();
        entities.addAll(tabEntities);
        List<String> titles = new ArrayList<>();
        for (CustomTabEntity e : tabEntities) titles.add(e.getTabTitle());
        setTitles(titles);
    }

    @Override
    void updateTab(TextView tab, boolean selected) {
        super.updateTab(tab, selected);
        int i = indexOfChild(tab);
        if (i < 0 || i >= entities.size()) return;
        int icon = selected ? entities.get(i).getTabSelectedIcon() : entities.get(i).getTabUnselectedIcon();
        tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
    }
}
