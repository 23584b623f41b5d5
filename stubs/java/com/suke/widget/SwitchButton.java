// Stand-in for com.suke.widget.SwitchButton (not served on Maven Central): a drawn on/off switch that toggles on click.
package com.suke.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class SwitchButton extends View implements Checkable {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) { this(context, null); }

    public SwitchButton(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    /**
     * No sb_ attributes are read from XML, so sb_checked and colours set there have no effect, and
     * the thumb jumps without animation; the library reads those attributes and animates.
     */
    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) { listener = l; }

    @Override public boolean isChecked() { return checked; }

    @Override public void setChecked(boolean c) {
        if (checked == c) return;
        checked = c;
        invalidate();
        if (listener != null) listener.onCheckedChanged(this, c);
    }

    @Override public void toggle() { setChecked(!checked); }

    @Override public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override protected void onMeasure(int w, int h) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * d), w), resolveSize((int) (30 * d), h));
    }

    @Override protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        paint.setColor(checked ? 0xFF4CD964 : 0xFFDDDDDD);
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(checked ? w - r : r, r, r - 2, paint);
    }
}
