/*
 * Top bar with a left-to-right blue gradient background and an optional one-pixel grey divider
 * along the bottom. The divider switch overrides the QMUITopBar one. It chooses between the
 * layered drawable and a flat blue colour, and both are set without losing the bar's padding.
 */
package com.prinonix.merchant.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;

import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBar;

/**
 * 设置渐变色背景的topbar
 */
public class GradientTopBar extends QMUITopBar {


    public GradientTopBar(Context context) {
        super(context);
    }

    public GradientTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LayerDrawable createBackgroundDrawable() {
        // Bottom layer: a solid grey fill covering the whole bar.
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawable.getPaint().setColor(Color.parseColor("#DEE0E2"));

        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] { Color.parseColor("#ff78adf9"), Color.parseColor("#ff4375f0") });
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        Drawable[] layer = { shapeDrawable, gradient };
        LayerDrawable layerDrawable = new LayerDrawable(layer);
        // Insets the gradient (layer 1) by one pixel at the bottom only, so the grey layer
        // underneath shows as a 1px divider line.
        layerDrawable.setLayerInset(1, 0, 0, 0, 1);
        return layerDrawable;
    }

    @Override
    public void setBackgroundDividerEnabled(boolean enabled) {
        if (enabled) {
            QMUIViewHelper.setBackgroundKeepingPadding(this, createBackgroundDrawable());
        } else {
            // Without the divider the bar gets a single flat colour instead of the gradient.
            QMUIViewHelper.setBackgroundColorKeepPadding(this, Color.parseColor("#5b8ef4"));
        }
    }
}
