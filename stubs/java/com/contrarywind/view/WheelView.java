// Stand-in for Android-PickerView's contrarywind WheelView (not served on Maven Central): shows the selected item of its
// adapter in the middle row with two neighbours above and below; a tap on a neighbour selects it and calls the listener.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends LinearLayout {
    public enum DividerType {FILL, WRAP}

    private static final int ROWS = 5, CENTER = ROWS / 2;
    private final Paint dividerPaint = new Paint();
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private int selectedItem, textGravity = Gravity.CENTER, textColorOut = 0xFFA8A8A8, textColorCenter = 0xFF2A2A2A, xOffset;
    private float textSize = 18, lineSpacingMultiplier = 1.6f;
    private boolean cyclic, centerLabel = true;
    private String label;
    private DividerType dividerType = DividerType.FILL;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        dividerPaint.setColor(0xFFD5D5D5);
        for (int r = 0; r < ROWS; r++) {
            final int row = r;
            TextView text = new TextView(context);
            text.setSingleLine(true);
            text.setOnClickListener(v -> onRowClick(row));
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        refresh();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int index(int row) {
        int i = getCurrentItem() - CENTER + row, n = count();
        if (cyclic && n > 0) i = ((i % n) + n) % n;
        return i >= 0 && i < n ? i : -1;
    }

    private void onRowClick(int row) {
        int i = index(row);
        if (row == CENTER || i < 0) return;
        selectedItem = i;
        refresh();
        // The listener is called at once on the tap; the library's WheelView reports the selection
        // after a short delay, once its scrolling has settled.
        if (listener != null) listener.onItemSelected(i);
    }

    private String contentText(Object item) {
        if (item instanceof IPickerViewData) return ((IPickerViewData) item).getPickerViewText();
        if (item instanceof Integer && (Integer) item >= 0 && (Integer) item < 10) return "0" + item;
        return String.valueOf(item);
    }

    private void refresh() {
        int pad = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, getResources().getDisplayMetrics()) * (lineSpacingMultiplier - 1) / 2);
        for (int r = 0; r < ROWS; r++) {
            TextView text = (TextView) getChildAt(r);
            int i = index(r);
            String value = i < 0 ? "" : contentText(adapter.getItem(i));
            text.setText(i >= 0 && label != null && (!centerLabel || r == CENTER) ? value + label : value);
            text.setTextColor(r == CENTER ? textColorCenter : textColorOut);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            text.setGravity(textGravity | Gravity.CENTER_VERTICAL);
            text.setPadding(0, pad, 0, pad);
            text.setTranslationX(xOffset);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View center = getChildAt(CENTER);
        // WRAP insets each divider by a fixed sixth of the width on both sides; the library
        // instead sizes a WRAP divider from the measured text of the items.
        float inset = dividerType == DividerType.WRAP ? getWidth() / 6f : 0;
        canvas.drawLine(inset, center.getTop(), getWidth() - inset, center.getTop(), dividerPaint);
        canvas.drawLine(inset, center.getBottom(), getWidth() - inset, center.getBottom(), dividerPaint);
    }

    public int getCurrentItem() {
        int n = count();
        if (n == 0) return 0;
        if (cyclic && (selectedItem < 0 || selectedItem >= n)) return ((selectedItem % n) + n) % n;
        return Math.max(0, Math.min(selectedItem, n - 1));
    }

    public void setCurrentItem(int currentItem) {
        selectedItem = currentItem;
        refresh();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setGravity(int gravity) {
        textGravity = gravity;
        if (getChildCount() == ROWS) refresh();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        refresh();
    }

    public void setTextSize(float size) {
        if (size > 0) textSize = size;
        refresh();
    }

    public void setLabel(String label) {
        this.label = label;
        refresh();
    }

    public void isCenterLabel(boolean isCenterLabel) {
        centerLabel = isCenterLabel;
        refresh();
    }

    public void setTextColorOut(int textColorOut) {
        this.textColorOut = textColorOut;
        refresh();
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        refresh();
    }

    public void setTextXOffset(int textXOffset) {
        xOffset = textXOffset;
        refresh();
    }

    public void setDividerColor(int dividerColor) {
        dividerPaint.setColor(dividerColor);
        invalidate();
    }

    public void setDividerType(DividerType dividerType) {
        this.dividerType = dividerType;
        invalidate();
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        if (lineSpacingMultiplier != 0) this.lineSpacingMultiplier = lineSpacingMultiplier;
        refresh();
    }
}
