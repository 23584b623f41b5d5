// Stand-in for the EventBus copy inside RongCloud IMKit (io.rong.eventbus, greenrobot EventBus 2 style; not
// served): a registered subscriber's public onEvent(T) methods get posted events of type T on the posting
// thread, its onEventMainThread(T) methods on the main thread.
package io.rong.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /**
     * Registering the same subscriber a second time is silently ignored here, whereas EventBus 2
     * throws for it.
     */
    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (Object s : subscribers) {
            for (Method m : s.getClass().getMethods()) {
                if (m.getParameterCount() != 1 || !m.getParameterTypes()[0].isInstance(event)) continue;
                // Only onEvent and onEventMainThread are dispatched here. EventBus 2's
                // onEventBackgroundThread and onEventAsync methods are never called.
                if (m.getName().equals("onEvent") || m.getName().equals("onEventMainThread") && onMain) {
                    invoke(m, s, event);
                } else if (m.getName().equals("onEventMainThread")) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (subscribers.contains(s)) invoke(m, s, event);
                    });
                }
            }
        }
    }

    private static void invoke(Method m, Object subscriber, Object event) {
        try {
            m.setAccessible(true);
            m.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Log.e("EventBus", "Could not dispatch event " + event.getClass() + " to " + subscriber.getClass(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
