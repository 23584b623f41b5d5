// Stand-in for QMUI's QMUIDialogBuilder (QMUI is not served on Maven Central): builds a QMUIDialog with a title, content and action buttons.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class QMUIDialogBuilder<T extends QMUIDialogBuilder<T>> {
    protected final Context mContext;
    protected String mTitle;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private final List<QMUIDialogAction> actions = new ArrayList<>();

    public QMUIDialogBuilder(Context context) {
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setTitle(String title) {
        mTitle = title;
        return self();
    }

    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return self();
    }

    public T setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return self();
    }

    public T addAction(CharSequence text, QMUIDialogAction.ActionListener listener) {
        actions.add(new QMUIDialogAction(mContext, text, listener));
        return self();
    }

    protected abstract void onCreateContent(QMUIDialog dialog, ViewGroup parent, Context context);

    protected int dp(int dp) {
        return QMUIDisplayHelper.dp2px(mContext, dp);
    }

    public QMUIDialog create() {
        // With no QMUI_Dialog style in the app, id 0 gives the platform's default dialog theme,
        // unlike QMUI, which ships that style.
        QMUIDialog dialog = new QMUIDialog(mContext, QMUIResHelper.id(mContext, "style", "QMUI_Dialog"));
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setMinimumWidth(dp(280));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);
        if (!TextUtils.isEmpty(mTitle)) {
            TextView title = new TextView(mContext);
            title.setText(mTitle);
            title.setTextColor(Color.BLACK);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(dp(24), dp(20), dp(24), 0);
            root.addView(title);
        }
        onCreateContent(dialog, root, mContext);
        if (!actions.isEmpty()) {
            LinearLayout bar = new LinearLayout(mContext);
            bar.setGravity(Gravity.END);
            bar.setPadding(dp(12), 0, dp(12), dp(8));
            for (int i = 0; i < actions.size(); i++) bar.addView(actions.get(i).buildActionView(dialog, i));
            root.addView(bar);
        }
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }
}
