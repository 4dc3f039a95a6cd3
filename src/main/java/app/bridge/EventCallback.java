package app.bridge;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.FragmentActivity;

import cc.symero.symero.GlobalApplication;
import cc.symero.symero.R;

import app.webview.WebViewHelper;

import f4.k_2;

import g4.i_2;
import g4.t_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import z3.h_2;
import z3.r_2;

/**
 * Holds two captured values; which interface method is used decides how they are read, and e()
 * also switches on kind.
 */
public final class EventCallback implements s7.c_2, h4.b.a_2, t_2.a_2 {

    public final int kind;
    public final Object first;
    public final Object second;

    public EventCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object e() {
        switch (kind) {
            default: {
                k_2 owner = (k_2) first;
                Map errors = (Map) second;
                // Each entry is reported as an invalid payload, with its Integer value as the code
                // and its key as the message.
                for (Map.Entry entry : (Set<Map.Entry>) errors.entrySet()) {
                    owner.i.g(((Integer) entry.getValue()).intValue(), c4.c_2.a_2.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
            }
            case 1: {
                k_2 owner = (k_2) first;
                r_2 filter = (r_2) second;
                return owner.c.v(filter);
            }
        }
    }

    @Override
    public Object apply(Object _input) {
        t_2 store = (t_2) first;
        r_2 filter = (r_2) second;
        SQLiteDatabase db = (SQLiteDatabase) _input;
        // The filter's own category is loaded first, then the other categories fill what is left
        // of the limit. With a limit of 10 and 4 events found, the next category may add up to 6.
        ArrayList events = store.H(db, filter, store.r.c());
        for (w3.d_2 category : w3.d_2.values()) {
            if (category != filter.d()) {
                int remaining = store.r.c() - events.size();
                if (remaining <= 0) {
                    break;
                }
                events.addAll(store.H(db, filter.e(category), remaining));
            }
        }
        HashMap map = new HashMap<>();
        // Builds "event_id IN (a,b,c)" from the loaded event ids, comma-separated with no trailing
        // comma.
        StringBuilder where = new StringBuilder("event_id IN (");
        {
            int i = 0;
            while (i < events.size()) {
                where.append(((i_2) events.get(i)).b());
                if (i < events.size() - 1) {
                    where.append(',');
                }
                i++;
            }
        }
        where.append(')');
        Cursor cursor = db.query("event_metadata", new String[]{"event_id", "name", "value"}, where.toString(), null, null, null, null);
        t_2.J(cursor, new e3.a_2(4, map));
        // ListIterator.set keeps the list order while replacing each event that has metadata with
        // a copy carrying it; events without metadata stay as loaded.
        for (ListIterator iterator = events.listIterator(); iterator.hasNext(); ) {
            i_2 event = (i_2) iterator.next();
            if (!map.containsKey(event.b())) {
                continue;
            }
            h_2.a_2 builder = event.a().i();
            for (t_2.b metadata : (Set<t_2.b>) map.get(event.b())) {
                builder.a(metadata.a, metadata.b);
            }
            iterator.set(new g4.b(event.b(), event.c(), builder.b()));
        }
        return events;
    }

    @Override
    public void accept(Object _input) {
        m8.a_2 onPermissionGranted = (m8.a_2) first;
        WebAppBridge bridge = (WebAppBridge) second;
        o7.a_2 permission = (o7.a_2) _input;
        // Requested whether or not the permission was granted.
        GlobalApplication.sessionManager.requestLockOnResume();
        if (permission.b) {
            onPermissionGranted.invoke();
        } else {
            // On denial a dialog offers the app settings; declining does nothing.
            FragmentActivity activity = bridge.activity;
            String title = activity.getString(R.string.file_save_permission_dialog_title_text);
            String describe = bridge.activity.getString(R.string.file_save_permission_dialog_describe_text);
            OpenAppSettingsAction openSettings = new OpenAppSettingsAction(bridge);
            NoOpCallback noOp = NoOpCallback.INSTANCE;
            String settingText = bridge.activity.getString(R.string.activity_dialog_setting_text);
            String notSettingText = bridge.activity.getString(R.string.activity_dialog_not_setting_text);
            WebViewHelper.showConfirmDialog(activity, title, describe, openSettings, noOp, settingText, notSettingText);
        }
    }
}
