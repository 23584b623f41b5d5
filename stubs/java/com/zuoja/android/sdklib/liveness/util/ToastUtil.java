// Stand-in for zuoja sdklib's ToastUtil (not served).
package com.zuoja.android.sdklib.liveness.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
