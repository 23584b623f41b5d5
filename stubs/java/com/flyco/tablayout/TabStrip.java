// Stand-in base for the FlycoTabLayout stand-ins (FlycoTabLayout is not served on Maven Central): a row of clickable title
// tabs with the current one marked by an underline or a filled block; a click selects a tab and calls the OnTabSelectListener.
package com.flyco.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.List;

public abstract class TabStrip extends LinearLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean block;
    private final int selectColor, unselectColor;
    private final float textSize;
    private int currentTab;
    private OnTabSelectListener listener;

    TabStrip(Context context, AttributeSet attrs, boolean block) {
        super(context, attrs);
        this.block = block;
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // Only these three colour attributes are read, each found by name at run time; the other
        // tl_ attributes that FlycoTabLayout reads, such as tl_textsize, are ignored, and text
        // size stays at 14sp.
        int indicator = color(attrs, "tl_indicator_color", Color.parseColor("#29A3FF"));
        paint.setColor(indicator);
        selectColor = color(attrs, "tl_textSelectColor", block ? Color.WHITE : indicator);
        unselectColor = color(attrs, "tl_textUnselectColor", block ? indicator : Color.DKGRAY);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    private int color(AttributeSet attrs, String name, int def) {
        int id = attrs == null ? 0 : getResources().getIdentifier(name, "attr", getContext().getPackageName());
        if (id == 0) return def;
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{id});
        int c = a.getColor(0, def);
        a.recycle();
        return c;
    }

    void setTitles(List<? extends CharSequence> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setPadding(dp(10), dp(6), dp(10), dp(6));
            tab.setOnClickListener(v -> onTabClick(position));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentTab(Math.min(currentTab, Math.max(0, titles.size() - 1)));
    }

    void onTabClick(int position) {
        if (position != currentTab) {
            setCurrentTab(position);
            if (listener != null) listener.onTabSelect(position);
        } else if (listener != null) {
            listener.onTabReselect(position);
        }
    }

    void updateTab(TextView tab, boolean selected) {
        tab.setSelected(selected);
        tab.setTextColor(selected ? selectColor : unselectColor);
    }

    int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        for (int i = 0; i < getChildCount(); i++) updateTab((TextView) getChildAt(i), i == currentTab);
        invalidate();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(currentTab);
        if (tab == null) return;
        if (block) canvas.drawRoundRect(new RectF(tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom()), dp(3), dp(3), paint);
        else canvas.drawRect(tab.getLeft() + dp(10), getHeight() - dp(2), tab.getRight() - dp(10), getHeight(), paint);
    }
}
