// Stand-in for QMUI's QMUITopBar (QMUI is not served on Maven Central): a bar with a centred title and left/right buttons.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;

import java.util.ArrayList;
import java.util.List;

public class QMUITopBar extends RelativeLayout {
    private final TextView titleView;
    private final List<View> leftViews = new ArrayList<>();
    private final List<View> rightViews = new ArrayList<>();
    private int bgColor;
    private ColorStateList buttonColor;

    public QMUITopBar(Context context) {
        this(context, null);
    }

    public QMUITopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QMUITopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int titleColor = QMUIResHelper.read(context, attrs, "qmui_topbar_title_color", Color.BLACK, (a, i) -> a.getColor(i, 0));
        buttonColor = QMUIResHelper.read(context, attrs, "qmui_topbar_text_btn_color_state_list", ColorStateList.valueOf(titleColor), (a, i) -> a.getColorStateList(i));
        titleView = new TextView(context);
        titleView.setTextColor(titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(titleView, lp);
        Drawable bg = getBackground();
        bgColor = QMUIResHelper.read(context, attrs, "qmui_topbar_bg_color", bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor() : Color.WHITE, (a, i) -> a.getColor(i, 0));
        if (bg == null || bg instanceof ColorDrawable) setBackgroundDividerEnabled(QMUIResHelper.read(context, attrs, "qmui_topbar_need_separator", true, (a, i) -> a.getBoolean(i, true)));
    }

    public TextView setTitle(String title) {
        titleView.setText(title);
        return titleView;
    }

    public void setBackgroundDividerEnabled(boolean enabled) {
        if (enabled) {
            LayerDrawable layer = new LayerDrawable(new Drawable[]{new ColorDrawable(Color.parseColor("#DEE0E2")), new ColorDrawable(bgColor)});
            layer.setLayerInset(1, 0, 0, 0, 1);
            QMUIViewHelper.setBackgroundKeepingPadding(this, layer);
        } else {
            QMUIViewHelper.setBackgroundColorKeepPadding(this, bgColor);
        }
    }

    public ImageButton addLeftBackImageButton() {
        int id = QMUIResHelper.id(getContext(), "id", "qmui_topbar_item_left_back");
        // When the app declares no qmui_icon_topbar_back drawable the button has no image, and
        // with no qmui_topbar_item_left_back id it gets a generated id, unlike QMUI, which ships
        // both.
        ImageButton button = imageButton(QMUIResHelper.id(getContext(), "drawable", "qmui_icon_topbar_back"), id != 0 ? id : View.generateViewId());
        button.setContentDescription("返回");
        addLeftView(button, button.getId(), itemParams());
        return button;
    }

    public Button addLeftTextButton(String text, int viewId) {
        Button button = textButton(text, viewId);
        addLeftView(button, viewId, itemParams());
        return button;
    }

    public Button addRightTextButton(String text, int viewId) {
        Button button = textButton(text, viewId);
        addRightView(button, viewId, itemParams());
        return button;
    }

    public ImageButton addRightImageButton(int drawableResId, int viewId) {
        ImageButton button = imageButton(drawableResId, viewId);
        addRightView(button, viewId, itemParams());
        return button;
    }

    public void addLeftView(View view, int viewId, LayoutParams params) {
        if (leftViews.isEmpty()) params.addRule(ALIGN_PARENT_LEFT);
        else params.addRule(RIGHT_OF, leftViews.get(leftViews.size() - 1).getId());
        params.addRule(CENTER_VERTICAL);
        view.setId(viewId);
        leftViews.add(view);
        addView(view, params);
    }

    public void addRightView(View view, int viewId, LayoutParams params) {
        if (rightViews.isEmpty()) params.addRule(ALIGN_PARENT_RIGHT);
        else params.addRule(LEFT_OF, rightViews.get(rightViews.size() - 1).getId());
        params.addRule(CENTER_VERTICAL);
        view.setId(viewId);
        rightViews.add(view);
        addView(view, params);
    }

    public void removeAllRightViews() {
        for (View v : rightViews) removeView(v);
        rightViews.clear();
    }

    private LayoutParams itemParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    private Button textButton(String text, int viewId) {
        Button button = new Button(getContext());
        button.setId(viewId);
        button.setBackground(null);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        int pad = QMUIDisplayHelper.dp2px(getContext(), 12);
        button.setPadding(pad, 0, pad, 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(buttonColor);
        button.setText(text);
        return button;
    }

    private ImageButton imageButton(int drawableResId, int viewId) {
        ImageButton button = new ImageButton(getContext());
        button.setId(viewId);
        button.setBackground(null);
        if (drawableResId != 0) button.setImageResource(drawableResId);
        button.setMinimumWidth(QMUIDisplayHelper.dp2px(getContext(), 48));
        return button;
    }
}
