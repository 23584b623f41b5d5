// Stand-in for QMUI's QMUIBottomSheet (QMUI is not served on Maven Central): a bottom Dialog built by a grid builder of icon items and a close button.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;

import java.util.ArrayList;
import java.util.List;

public class QMUIBottomSheet extends Dialog {
    public QMUIBottomSheet(Context context) {
        super(context, QMUIResHelper.id(context, "style", "QMUI_BottomSheet"));
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Shows at once with no slide-up animation, unlike QMUI's bottom sheet, which animates its
        // content in from the bottom.
        super.show();
    }

    /**
     * A layout from getContentViewLayoutId() is used when it holds a ViewGroup with id
     * bottom_sheet_first_linear_layout (items of FIRST_LINE), optionally bottom_sheet_second_linear_layout
     * (SECOND_LINE) and a TextView bottom_sheet_close_button; otherwise the content is built in code.
     */
    public static class BottomGridSheetBuilder {
        public static final int FIRST_LINE = 0;
        public static final int SECOND_LINE = 1;

        public interface OnSheetItemClickListener {
            void onClick(QMUIBottomSheet dialog, View itemView);
        }

        private final Context mContext;
        private final List<Object[]> items = new ArrayList<>();
        private CharSequence buttonText;
        private OnSheetItemClickListener listener;

        public BottomGridSheetBuilder(Context context) {
            mContext = context;
        }

        protected int getContentViewLayoutId() {
            return 0;
        }

        public BottomGridSheetBuilder addItem(int imageRes, CharSequence text, Object tag, int style) {
            items.add(new Object[]{imageRes, text, tag, style});
            return this;
        }

        public BottomGridSheetBuilder setButtonText(CharSequence buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public BottomGridSheetBuilder setOnSheetItemClickListener(OnSheetItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        private <V extends View> V find(View root, String name) {
            int id = QMUIResHelper.id(mContext, "id", name);
            return root == null || id == 0 ? null : root.findViewById(id);
        }

        public QMUIBottomSheet build() {
            final QMUIBottomSheet dialog = new QMUIBottomSheet(mContext);
            int layoutId = getContentViewLayoutId();
            View root = layoutId == 0 ? null : LayoutInflater.from(mContext).inflate(layoutId, null);
            ViewGroup first = find(root, "bottom_sheet_first_linear_layout");
            ViewGroup second = find(root, "bottom_sheet_second_linear_layout");
            TextView close = find(root, "bottom_sheet_close_button");
            if (first == null) {
                LinearLayout box = new LinearLayout(mContext);
                box.setOrientation(LinearLayout.VERTICAL);
                box.setBackgroundColor(Color.WHITE);
                first = new LinearLayout(mContext);
                second = new LinearLayout(mContext);
                close = new Button(mContext);
                box.addView(first);
                box.addView(second);
                box.addView(close);
                root = box;
            }
            for (Object[] item : items) {
                ViewGroup line = (Integer) item[3] == SECOND_LINE && second != null ? second : first;
                line.addView(itemView(dialog, (Integer) item[0], (CharSequence) item[1], item[2]),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            if (second != null && second.getChildCount() == 0) second.setVisibility(View.GONE);
            if (close != null) {
                close.setVisibility(buttonText == null ? View.GONE : View.VISIBLE);
                close.setText(buttonText);
                close.setOnClickListener(v -> dialog.dismiss());
            }
            dialog.setContentView(root);
            return dialog;
        }

        private View itemView(final QMUIBottomSheet dialog, int imageRes, CharSequence text, Object tag) {
            int pad = QMUIDisplayHelper.dp2px(mContext, 12);
            LinearLayout item = new LinearLayout(mContext);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(0, pad, 0, pad);
            item.setTag(tag);
            ImageView icon = new ImageView(mContext);
            if (imageRes != 0) icon.setImageResource(imageRes);
            item.addView(icon, new LinearLayout.LayoutParams(QMUIDisplayHelper.dp2px(mContext, 48), QMUIDisplayHelper.dp2px(mContext, 48)));
            TextView label = new TextView(mContext);
            label.setText(text);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            label.setGravity(Gravity.CENTER);
            item.addView(label);
            item.setOnClickListener(v -> {
                if (listener != null) listener.onClick(dialog, v);
            });
            return item;
        }
    }
}
