// Stand-in helper for the QMUI stand-ins (QMUI is not served on Maven Central): reads a qmui_* attribute the app declares, by name.
package com.qmuiteam.qmui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.function.BiFunction;

public class QMUIResHelper {
    public static <R> R read(Context context, AttributeSet set, String name, R def, BiFunction<TypedArray, Integer, R> get) {
        int id = set == null ? 0 : context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (id == 0) return def;
        TypedArray a = context.obtainStyledAttributes(set, new int[]{id});
        try {
            return a.hasValue(0) ? get.apply(a, 0) : def;
        } finally {
            a.recycle();
        }
    }

    public static int id(Context context, String type, String name) {
        return context == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
