// Stand-in for QMUI's QMUIKeyboardHelper (QMUI is not served on Maven Central): shows the soft keyboard.
package com.qmuiteam.qmui.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class QMUIKeyboardHelper {
    public static void showKeyboard(final EditText editText, boolean delay) {
        if (!editText.requestFocus()) return;
        Runnable show = () -> ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        if (delay) editText.postDelayed(show, 200);
        else show.run();
    }
}
