// Stand-in for QMUI's QMUIRoundButton (QMUI is not served on Maven Central): a Button whose background is a QMUIRoundButtonDrawable.
package com.qmuiteam.qmui.widget.roundwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class QMUIRoundButton extends Button {
    public QMUIRoundButton(Context context) {
        this(context, null);
    }

    public QMUIRoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public QMUIRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackground(QMUIRoundButtonDrawable.fromAttributeSet(context, attrs));
    }
}
