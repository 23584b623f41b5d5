// Stand-in for QMUI's QMUIRoundButtonDrawable (QMUI is not served on Maven Central): a rounded GradientDrawable with fill and stroke colour lists.
package com.qmuiteam.qmui.widget.roundwidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.qmuiteam.qmui.util.QMUIResHelper;

public class QMUIRoundButtonDrawable extends GradientDrawable {
    private boolean radiusAdjustBounds = true;

    public void setBgData(ColorStateList colors) {
        setColor(colors);
    }

    public void setStrokeData(int width, ColorStateList colors) {
        setStroke(width, colors);
    }

    public void setIsRadiusAdjustBounds(boolean isRadiusAdjustBounds) {
        radiusAdjustBounds = isRadiusAdjustBounds;
    }

    @Override
    protected void onBoundsChange(Rect r) {
        super.onBoundsChange(r);
        if (radiusAdjustBounds) setCornerRadius(Math.min(r.width(), r.height()) / 2f);
    }

    public static QMUIRoundButtonDrawable fromAttributeSet(Context context, AttributeSet attrs) {
        QMUIRoundButtonDrawable d = new QMUIRoundButtonDrawable();
        d.setBgData(QMUIResHelper.read(context, attrs, "qmui_backgroundColor", ColorStateList.valueOf(0), (a, i) -> a.getColorStateList(i)));
        int border = QMUIResHelper.read(context, attrs, "qmui_borderWidth", 0, (a, i) -> a.getDimensionPixelSize(i, 0));
        ColorStateList borderColor = QMUIResHelper.read(context, attrs, "qmui_borderColor", null, (a, i) -> a.getColorStateList(i));
        if (border > 0 && borderColor != null) d.setStrokeData(border, borderColor);
        // Only the single qmui_radius is read here, while QMUI also reads per-corner radii such as
        // qmui_radiusTopLeft.
        int radius = QMUIResHelper.read(context, attrs, "qmui_radius", 0, (a, i) -> a.getDimensionPixelSize(i, 0));
        d.setIsRadiusAdjustBounds(QMUIResHelper.read(context, attrs, "qmui_isRadiusAdjustBounds", radius == 0, (a, i) -> a.getBoolean(i, false)));
        if (radius > 0) d.setCornerRadius(radius);
        return d;
    }
}
