// Stand-in for QMUI's QMUILoadingView (QMUI is not served on Maven Central): a spoke loading indicator, drawn still.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class QMUILoadingView extends View {
    private static final int LINES = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public QMUILoadingView(Context context) {
        this(context, null);
    }

    public QMUILoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        size = (int) (32 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.GRAY);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /**
     * Draws one fixed frame and nothing animates it, unlike QMUI, whose loading view keeps
     * rotating the spokes while shown.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float s = Math.min(getWidth(), getHeight()), c = s / 2;
        paint.setStrokeWidth(s / 12);
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        for (int i = 0; i < LINES; i++) {
            paint.setAlpha(255 * (i + 1) / LINES);
            canvas.drawLine(0, -c / 2, 0, -c + s / 12, paint);
            canvas.rotate(360f / LINES);
        }
        canvas.restore();
    }
}
