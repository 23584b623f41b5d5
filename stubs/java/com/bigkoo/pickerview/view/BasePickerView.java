// Stand-in for Android-PickerView's BasePickerView (not served on Maven Central): a panel with a title bar (cancel, title,
// submit) laid over the bottom of the activity's content; a tap outside closes it when the options allow.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

public class BasePickerView {
    protected static final String TAG_SUBMIT = "submit", TAG_CANCEL = "cancel";
    private final Context context;
    protected PickerOptions mPickerOptions;
    protected ViewGroup contentContainer;
    private ViewGroup rootView;

    public BasePickerView(Context context) {
        this.context = context;
    }

    protected void initViews() {
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x60000000);
        rootView.setOnClickListener(v -> {
            if (mPickerOptions.cancelable) dismiss();
        });
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setClickable(true);
        contentContainer = content;
        rootView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    protected void initTitleBar(View.OnClickListener listener) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(mPickerOptions.bgColorTitle);
        bar.addView(titleButton(mPickerOptions.textContentCancel == null ? "取消" : mPickerOptions.textContentCancel, mPickerOptions.textColorCancel, TAG_CANCEL, listener));
        TextView title = new TextView(context);
        title.setText(mPickerOptions.textContentTitle == null ? "" : mPickerOptions.textContentTitle);
        title.setTextColor(mPickerOptions.textColorTitle);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mPickerOptions.textSizeTitle);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(titleButton(mPickerOptions.textContentConfirm == null ? "确定" : mPickerOptions.textContentConfirm, mPickerOptions.textColorConfirm, TAG_SUBMIT, listener));
        contentContainer.addView(bar);
    }

    private Button titleButton(String text, int color, String tag, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setBackground(null);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, mPickerOptions.textSizeSubmitCancel);
        button.setTag(tag);
        button.setOnClickListener(listener);
        return button;
    }

    /** A row of wheels, given the app's id of that name when it has one. */
    protected LinearLayout wheelRow(String idName, int wheels) {
        LinearLayout row = new LinearLayout(context);
        // The library inflates a layout whose wheel row carries the id timepicker or
        // optionspicker. This stub builds the row in code and gives it that id only when the app's
        // resources define one.
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        if (id != 0) row.setId(id);
        row.setBackgroundColor(mPickerOptions.bgColorWheel);
        for (int i = 0; i < wheels; i++) row.addView(new WheelView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        contentContainer.addView(row);
        return row;
    }

    public View findViewById(int id) {
        return contentContainer.findViewById(id);
    }

    public BasePickerView setOutSideCancelable(boolean isCancelable) {
        mPickerOptions.cancelable = isCancelable;
        return this;
    }

    /**
     * Attaches the panel at once, over the activity's content. The library plays a slide-in
     * animation here and can also show the picker as a dialog.
     */
    public void show() {
        if (isShowing()) return;
        ViewGroup decor = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        decor.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing() {
        return rootView != null && rootView.getParent() != null;
    }

    /**
     * Removes the panel at once, without the slide-out animation the library plays.
     */
    public void dismiss() {
        if (isShowing()) ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
}
