// Stand-in for the AppsFlyer attribution SDK (getInstance, logEvent): logs each event it gets and
// keeps the latest ones in memory.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final int KEEP = 50;
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** The latest events, oldest first: each its name and its values. */
    public static final List<Object[]> events = new ArrayList<>();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> copy = eventValues == null ? new HashMap<>() : new HashMap<>(eventValues);
        Log.i(TAG, "event " + eventName + " " + copy);
        synchronized (events) {
            events.add(new Object[]{eventName, copy});
            if (events.size() > KEEP) {
                events.remove(0);
            }
        }
    }
}
