// Stand-in for the Firebase Analytics SDK (getInstance, logEvent): logs each event it gets and
// keeps the latest ones in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final int KEEP = 50;
    private static FirebaseAnalytics instance;

    /** The latest events, oldest first: each its name and its parameters. */
    public static final List<Object[]> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        Log.i(TAG, "event " + name + " " + copy);
        synchronized (events) {
            events.add(new Object[]{name, copy});
            if (events.size() > KEEP) {
                events.remove(0);
            }
        }
    }
}
