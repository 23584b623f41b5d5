// Stand-in for orhanobut Logger's LogAdapter (not served on Maven Central).
package com.orhanobut.logger;

public interface LogAdapter {
    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String message);
}
