/*
 * Base activity that applies the app lock around the activity lifecycle and closes itself when a
 * lock screen is cancelled. onCreate registers lockReceiver for BaseLockActivity.ACTION_CANCELLED
 * in the shared BroadcastRegistry, and onDestroy removes it, so the two must stay paired.
 * onResume, onPause and onUserInteraction read LockState.config. When locking is enabled and the
 * class is not excluded, they either start the lock activity or call finishSession.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Objects;

import app.security.biometric.LockConfig;
import core.LockState;
import broadcast.BroadcastRegistry;
import androidx.appcompat.app.AppCompatActivity;

public class LockGuardedActivity extends AppCompatActivity {
    /**
     * Finishes this activity on any broadcast delivered to it; it is registered only for
     * ACTION_CANCELLED.
     */
    public final BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            LockGuardedActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        IntentFilter intentFilter = new IntentFilter(BaseLockActivity.ACTION_CANCELLED);
        // Lazily created shared registry
        BroadcastRegistry registry;
        // The registry singleton is created under BroadcastRegistry.lock so two threads cannot
        // build separate instances; onDestroy repeats the same lookup.
        synchronized (BroadcastRegistry.lock) {
            if (BroadcastRegistry.instance == null) {
                BroadcastRegistry.instance = new BroadcastRegistry(getApplicationContext());
            }
            registry = BroadcastRegistry.instance;
        }
        BroadcastReceiver broadcastReceiver = this.lockReceiver;
        // Registration keeps two indexes in step under one lock: receiver to its records, and
        // action to records. Example: this filter has one action, so one record lands in both
        // receiversByReceiver[lockReceiver] and receiversByAction[ACTION_CANCELLED].
        synchronized (registry.receiversByReceiver) {
            BroadcastRegistry.ReceiverRecord receiverRecord = new BroadcastRegistry.ReceiverRecord(broadcastReceiver, intentFilter);
            ArrayList<BroadcastRegistry.ReceiverRecord> arrayList = registry.receiversByReceiver.get(broadcastReceiver);
            if (arrayList == null) {
                arrayList = new ArrayList<>(1);
                registry.receiversByReceiver.put(broadcastReceiver, arrayList);
            }
            arrayList.add(receiverRecord);
            for (int i = 0; i < intentFilter.countActions(); i++) {
                String action = intentFilter.getAction(i);
                ArrayList<BroadcastRegistry.ReceiverRecord> arrayList2 = registry.receiversByAction.get(action);
                if (arrayList2 == null) {
                    arrayList2 = new ArrayList<>(1);
                    registry.receiversByAction.put(action, arrayList2);
                }
                arrayList2.add(receiverRecord);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastRegistry registry;
        synchronized (BroadcastRegistry.lock) {
            if (BroadcastRegistry.instance == null) {
                BroadcastRegistry.instance = new BroadcastRegistry(getApplicationContext());
            }
            registry = BroadcastRegistry.instance;
        }
        BroadcastReceiver broadcastReceiver = this.lockReceiver;
        // Unregister the receiver and drop its records from every action list
        synchronized (registry.receiversByReceiver) {
            // remove returns null when this receiver was never registered, and then nothing else
            // is touched.
            ArrayList<BroadcastRegistry.ReceiverRecord> records = registry.receiversByReceiver.remove(broadcastReceiver);
            if (records != null) {
                for (int i = records.size() - 1; i >= 0; i--) {
                    BroadcastRegistry.ReceiverRecord record = records.get(i);
                    record.dead = true;
                    for (int j = 0; j < record.filter.countActions(); j++) {
                        String action = record.filter.getAction(j);
                        ArrayList<BroadcastRegistry.ReceiverRecord> actionRecords = registry.receiversByAction.get(action);
                        if (actionRecords != null) {
                            // The index loops run backwards so remove(k) never shifts an element
                            // that has not been visited yet; each removed record is flagged dead.
                            for (int k = actionRecords.size() - 1; k >= 0; k--) {
                                BroadcastRegistry.ReceiverRecord actionRecord = actionRecords.get(k);
                                if (actionRecord.receiver == broadcastReceiver) {
                                    actionRecord.dead = true;
                                    actionRecords.remove(k);
                                }
                            }
                            // An action with no receivers left is dropped from the map rather than
                            // kept with an empty list.
                            if (actionRecords.size() <= 0) {
                                registry.receiversByAction.remove(action);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // LockState.instance is created on first use, but the checks read the static
        // LockState.config; a null config or a disabled lock skips all lock handling.
        if (LockState.instance == null) {
            LockState.instance = new LockState();
        }
        LockConfig lockConfig = LockState.config;
        if (lockConfig != null && lockConfig.enabled) {
            String name = getClass().getName();
            // Classes listed in excludedClasses by full class name skip the lock entirely.
            if (!lockConfig.excludedClasses.contains(name)) {
                if (!lockConfig.shouldLock(this) && !(this instanceof BaseLockActivity)) {
                    lockConfig.finishSession();
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (LockState.instance == null) {
            LockState.instance = new LockState();
        }
        LockConfig lockConfig = LockState.config;
        if (lockConfig != null && lockConfig.enabled) {
            String name = getClass().getName();
            if (!lockConfig.excludedClasses.contains(name)) {
                // skipResumeCheck is a one-shot static flag: when set, this resume clears it and
                // skips both the lock start and finishSession.
                boolean z = LockConfig.skipResumeCheck;
                if (z) {
                    LockConfig.skipResumeCheck = false;
                }
                if (!z) {
                    if (lockConfig.shouldLock(this)) {
                        Intent intent = new Intent(getApplicationContext(), lockConfig.lockActivity);
                        intent.putExtra("type", 4);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the start
                        // goes through the application.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplication().startActivity(intent);
                        // The lock activity is started with extra type 4. If this activity is
                        // itself of that class, it finishes, so the newly started instance
                        // replaces it.
                        if (Objects.equals(getClass(), lockConfig.lockActivity)) {
                            finish();
                        }
                    }
                    // shouldLock is called a second time here rather than reusing the first
                    // result.
                    if (!lockConfig.shouldLock(this) && !(this instanceof BaseLockActivity)) {
                        lockConfig.finishSession();
                    }
                }
            }
        }
        super.onResume();
    }

    @Override // android.app.Activity
    public final void onUserInteraction() {
        if (LockState.instance == null) {
            LockState.instance = new LockState();
        }
        LockConfig lockConfig = LockState.config;
        // Interaction calls finishSession only when ONLY_BACKGROUND_TIMEOUT_PREFERENCE_KEY is
        // true; with the default false, touches leave the session alone.
        if (lockConfig != null && lockConfig.enabled && lockConfig.preferences.getBoolean("ONLY_BACKGROUND_TIMEOUT_PREFERENCE_KEY", false)) {
            if (!lockConfig.shouldLock(this) && !(this instanceof BaseLockActivity)) {
                lockConfig.finishSession();
            }
        }
        super.onUserInteraction();
    }
}
