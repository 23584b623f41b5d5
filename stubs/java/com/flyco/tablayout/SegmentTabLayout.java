// Stand-in for FlycoTabLayout's SegmentTabLayout (not served on Maven Central): segment tabs from titles, the current one filled.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Arrays;

public class SegmentTabLayout extends TabStrip {
    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }

    public void setTabData(String[] titles) {
        // Empty titles don't throw here, unlike FlycoTabLayout.
        setTitles(Arrays.asList(titles));
    }
}
