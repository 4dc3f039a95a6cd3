package core;

import android.content.Context;

import app.security.biometric.LockConfig;

/**
 * The process-wide app lock. There is one shared instance and one shared config; the config is
 * null until the lock is turned on for this process.
 */
public final class LockState {
    public static LockState instance;
    public static LockConfig config;

    /**
     * Turns the app lock on with the given PIN screen. A config bound to another screen class or to
     * another application object is replaced; the stored PIN and settings live in the preferences,
     * so they carry over.
     */
    public void enableAppLock(Context context, Class<?> lockActivity) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LockConfig current = config;
        if (current == null || current.lockActivity != lockActivity || current.context != appContext) {
            current = new LockConfig(appContext, lockActivity);
            config = current;
        }
        current.enabled = true;
    }
}
