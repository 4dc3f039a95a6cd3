package core;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app-wide owner of the token refresher's state: its application context, usable until the
 * instance is deleted.
 */
public final class AppInstance {

    public final Context applicationContext;
    private final AtomicBoolean deleted = new AtomicBoolean(false);

    public AppInstance(Context context) {
        Context app = context.getApplicationContext();
        this.applicationContext = app != null ? app : context;
    }

    public void delete() {
        deleted.set(true);
    }

    /** Throws once the instance has been deleted: nothing may use it after that. */
    public void ensureNotDeleted() {
        if (deleted.get()) {
            throw new IllegalStateException("AppInstance was deleted");
        }
    }
}
