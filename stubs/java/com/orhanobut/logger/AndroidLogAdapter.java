// Stand-in for orhanobut Logger's AndroidLogAdapter (not served on Maven Central): writes each message to android.util.Log.
package com.orhanobut.logger;

import android.util.Log;

public class AndroidLogAdapter implements LogAdapter {
    @Override public boolean isLoggable(int priority, String tag) { return true; }

    @Override public void log(int priority, String tag, String message) {
        // Writes the bare message, while Logger's AndroidLogAdapter passes it through
        // PrettyFormatStrategy, which draws a bordered box.
        Log.println(priority, tag != null ? tag : "PRETTY_LOGGER", message);
    }
}
