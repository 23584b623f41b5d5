// Stand-in for QMUI's QMUILinearLayout (QMUI is not served on Maven Central): a LinearLayout clipped to rounded corners.
package com.qmuiteam.qmui.layout;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

public class QMUILinearLayout extends LinearLayout {
    public QMUILinearLayout(Context context) {
        super(context);
    }

    public QMUILinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUILinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(int radius) {
        setRadius(radius, 0);
    }

    /** hideRadiusSide 0 rounds all corners; 1..4 (top, right, bottom, left) leaves that side square. */
    public void setRadius(final int radius, final int hideRadiusSide) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int w = view.getWidth(), h = view.getHeight();
                int l = hideRadiusSide == 4 ? -radius : 0, t = hideRadiusSide == 1 ? -radius : 0;
                int r = hideRadiusSide == 2 ? w + radius : w, b = hideRadiusSide == 3 ? h + radius : h;
                outline.setRoundRect(l, t, r, b, radius);
            }
        });
        setClipToOutline(radius > 0);
        invalidateOutline();
    }
}
