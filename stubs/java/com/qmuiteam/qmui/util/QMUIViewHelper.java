// Stand-in for QMUI's QMUIViewHelper (QMUI is not served on Maven Central): view ids and backgrounds.
package com.qmuiteam.qmui.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public class QMUIViewHelper {
    public static int generateViewId() {
        return View.generateViewId();
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundKeepingPadding(View view, Drawable drawable) {
        int l = view.getPaddingLeft(), t = view.getPaddingTop(), r = view.getPaddingRight(), b = view.getPaddingBottom();
        view.setBackground(drawable);
        view.setPadding(l, t, r, b);
    }

    public static void setBackgroundColorKeepPadding(View view, int color) {
        int l = view.getPaddingLeft(), t = view.getPaddingTop(), r = view.getPaddingRight(), b = view.getPaddingBottom();
        view.setBackgroundColor(color);
        view.setPadding(l, t, r, b);
    }
}
