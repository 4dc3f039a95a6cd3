package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An in-process receiver registry: receivers are kept per receiver and per action, and a broadcast
 * reaches only the receivers of this process whose filter matches it. Lock-guarded screens
 * register and unregister themselves through its fields directly.
 */
public final class BroadcastRegistry {
    public static final Object lock = new Object();
    public static BroadcastRegistry instance;

    private final Context context;
    public final HashMap<BroadcastReceiver, ArrayList<ReceiverRecord>> receiversByReceiver = new HashMap<>();
    public final HashMap<String, ArrayList<ReceiverRecord>> receiversByAction = new HashMap<>();

    public BroadcastRegistry(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The shared registry, created with the application context on first use.
     */
    public static BroadcastRegistry getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new BroadcastRegistry(context);
            }
            return instance;
        }
    }

    /**
     * Delivers the intent at once, on the calling thread, to every live receiver registered for its
     * action whose filter matches it. The receivers run outside the registry lock, so a receiver
     * may unregister itself (for example by finishing its activity). Returns whether any receiver
     * got the intent.
     */
    public boolean sendBroadcast(Intent intent) {
        String action = intent.getAction();
        ArrayList<ReceiverRecord> targets = new ArrayList<>();
        synchronized (this.receiversByReceiver) {
            ArrayList<ReceiverRecord> records = action == null ? null : this.receiversByAction.get(action);
            if (records != null) {
                for (ReceiverRecord record : records) {
                    if (record.dead) {
                        continue;
                    }
                    int match = record.filter.match(intent.getAction(), intent.resolveTypeIfNeeded(this.context.getContentResolver()),
                            intent.getScheme(), intent.getData(), intent.getCategories(), "BroadcastRegistry");
                    if (match >= 0) {
                        targets.add(record);
                    }
                }
            }
        }
        for (ReceiverRecord record : targets) {
            if (!record.dead) {
                record.receiver.onReceive(this.context, intent);
            }
        }
        return !targets.isEmpty();
    }

    public static final class ReceiverRecord {
        public final BroadcastReceiver receiver;
        public final IntentFilter filter;
        public boolean dead;

        public ReceiverRecord(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }
}
