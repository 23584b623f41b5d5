// Stand-in for the hjq ToastUtils (not served on Maven Central): shows each text as a real android.widget.Toast, replacing the one before.
package com.hjq.toast;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Without init this stub uses the current Application found by reflection on ActivityThread. The
 * library throws IllegalStateException instead.
 */
public final class ToastUtils {
    private static Context app;
    private static Toast toast;

    private ToastUtils() {}

    public static void init(Application application) { app = application; }

    public static void show(CharSequence text) {
        if (TextUtils.isEmpty(text)) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> show(text));
            return;
        }
        cancel();
        toast = Toast.makeText(context(), text, text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    private static void cancel() {
        if (toast != null) toast.cancel();
        toast = null;
    }

    private static Context context() {
        if (app != null) return app;
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ToastUtils.init(Application) was not called", e);
        }
    }
}
