// Stand-in for QMUI's QMUIDialogAction (QMUI is not served on Maven Central): one dialog button and its listener.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.Button;

public class QMUIDialogAction {
    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }

    private final Context context;
    private final CharSequence text;
    private final ActionListener listener;

    public QMUIDialogAction(Context context, CharSequence text, ActionListener listener) {
        this.context = context;
        this.text = text;
        this.listener = listener;
    }

    public Button buildActionView(final QMUIDialog dialog, final int index) {
        Button button = new Button(context);
        button.setBackground(null);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Fixed colour; QMUI takes it from its theme.
        button.setTextColor(Color.parseColor("#29A3FF"));
        button.setOnClickListener(v -> {
            if (listener != null) listener.onClick(dialog, index);
        });
        return button;
    }
}
