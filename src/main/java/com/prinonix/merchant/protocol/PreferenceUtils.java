/*
 * Typed read and write helpers over the private "keys" SharedPreferences file. Both methods choose
 * the SharedPreferences call from the runtime type of the passed object. Writes are saved through
 * EditorCommitter, which prefers the asynchronous apply() and falls back to the synchronous
 * commit().
 */
package com.prinonix.merchant.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceUtils {

    public static final String PREFS_NAME = "keys";
    public static final String LOGIN_PREFS_NAME = "login";

    // 得到保存数据的信息
    public static Object getPreference(Context context, String key, Object o) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default's type selects the getter, so it must match how the key was stored. Reading
        // an int key with a String default throws ClassCastException, and a null or unsupported
        // default returns null without reading anything.
        if (o instanceof String) {
            return sp.getString(key, (String) o);
        } else if (o instanceof Integer) {
            return sp.getInt(key, (Integer) o);
        } else if (o instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) o);
        } else if (o instanceof Float) {
            return sp.getFloat(key, (Float) o);
        } else if (o instanceof Long) {
            return sp.getLong(key, (Long) o);
        } else {
            return null;
        }
    }

    // 保存或修改数据的信息
    public static void putPreference(Context context, String key, Object o) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (o instanceof String) {
            editor.putString(key, (String) o);
        } else if (o instanceof Integer) {
            editor.putInt(key, (Integer) o);

        } else if (o instanceof Boolean) {
            editor.putBoolean(key, (Boolean) o);

        } else if (o instanceof Float) {
            editor.putFloat(key, (Float) o);

        } else if (o instanceof Long) {
            editor.putLong(key, (Long) o);

        } else {
            // Any other type is stored as its toString() text, so it reads back only as a String.
            // A null value throws NullPointerException here.
            editor.putString(key, o.toString());
        }

        EditorCommitter.saveEditor(editor);
    }

    // 用于区分 apply() 与 commit() 保存方式
    private static class EditorCommitter {
        /**
         * Resolved once when the class is first used; it is null when Editor has no apply()
         * method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class cls = Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }
            return null;
        }

        public static void saveEditor(Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException unused) {
            } catch (IllegalAccessException unused) {
            } catch (InvocationTargetException unused) {
            }
            // Reached when apply() is absent or its reflective call throws, so the edit is still
            // saved synchronously.
            editor.commit();
        }
    }
}
