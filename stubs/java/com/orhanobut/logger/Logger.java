// Stand-in for orhanobut Logger (not served on Maven Central): formats each message and hands it to the added LogAdapters.
package com.orhanobut.logger;

import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public final class Logger {
    private static final List<LogAdapter> adapters = new ArrayList<>();

    private Logger() {}

    public static void addLogAdapter(LogAdapter adapter) { adapters.add(adapter); }

    public static void clearLogAdapters() { adapters.clear(); }

    public static void d(Object object) {
        // String.valueOf shows an int[] as its type name and hash code. The library's d(Object)
        // prints the array's elements instead.
        log(Log.DEBUG, null, String.valueOf(object));
    }

    public static void d(String message, Object... args) { log(Log.DEBUG, null, format(message, args)); }

    public static void e(String message, Object... args) { e(null, message, args); }

    public static void e(Throwable throwable, String message, Object... args) {
        String m = format(message, args);
        if (throwable != null) m = (m.isEmpty() ? "" : m + " : ") + Log.getStackTraceString(throwable);
        log(Log.ERROR, null, m.isEmpty() ? "Empty/NULL log message" : m);
    }

    public static void i(String message, Object... args) { log(Log.INFO, null, format(message, args)); }

    public static void v(String message, Object... args) { log(Log.VERBOSE, null, format(message, args)); }

    public static void w(String message, Object... args) { log(Log.WARN, null, format(message, args)); }

    private static String format(String message, Object... args) {
        if (message == null) return "";
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    private static synchronized void log(int priority, String tag, String message) {
        for (LogAdapter a : adapters) if (a.isLoggable(priority, tag)) a.log(priority, tag, message);
    }
}
