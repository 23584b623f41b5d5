// Stand-in for the support library's LocalBroadcastManager (not served on Maven Central): hands each broadcast, on the main looper, to the receivers registered in this process whose filter matches.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager sInstance;
    private final Context mAppContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Object[]> mReceivers = new ArrayList<>();

    private LocalBroadcastManager(Context context) { mAppContext = context; }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (sInstance == null) sInstance = new LocalBroadcastManager(context.getApplicationContext());
        return sInstance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mReceivers) { mReceivers.add(new Object[]{receiver, filter}); }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mReceivers) { mReceivers.removeIf(r -> r[0] == receiver); }
    }

    public boolean sendBroadcast(Intent intent) {
        List<BroadcastReceiver> targets = new ArrayList<>();
        String type = intent.resolveTypeIfNeeded(mAppContext.getContentResolver());
        synchronized (mReceivers) {
            for (Object[] r : mReceivers) {
                IntentFilter f = (IntentFilter) r[1];
                if (f.match(intent.getAction(), type, intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) targets.add((BroadcastReceiver) r[0]);
            }
        }
        if (targets.isEmpty()) return false;
        mHandler.post(() -> {
            for (BroadcastReceiver receiver : targets) {
                boolean registered;
                synchronized (mReceivers) { registered = mReceivers.stream().anyMatch(r -> r[0] == receiver); }
                if (registered) receiver.onReceive(mAppContext, intent);
            }
        });
        return true;
    }
}
