/*
 * Receives the result of the storage permission request that TaskRunner's kind 0 starts. If the
 * permission is granted, the captured save action runs at once. If it is denied, a confirm dialog
 * offers to open this app's system settings page, and the other choice runs a callback that does
 * nothing.
 */
package app.bridge;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.FragmentActivity;

import cc.symero.symero.GlobalApplication;
import cc.symero.symero.R;

import app.webview.WebViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds two captured values, the action to run once the permission is granted and the bridge;
 * accept() reads them for the permission result.
 */
public final class EventCallback implements io.reactivex.functions.Consumer {

    public final int kind;
    public final Object first;
    public final Object second;

    public EventCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(Object result) {
        // These casts fix the expected pairing: first must be a Function0 and second a
        // WebAppBridge, or accept() throws ClassCastException.
        kotlin.jvm.functions.Function0 onPermissionGranted = (kotlin.jvm.functions.Function0) first;
        WebAppBridge bridge = (WebAppBridge) second;
        permission.Permission permission = (permission.Permission) result;
        // Runs for both outcomes, before the save picker or the dialog is started.
        GlobalApplication.sessionManager.requestLockOnResume();
        if (permission.granted) {
            onPermissionGranted.invoke();
        } else {
            FragmentActivity activity = bridge.activity;
            String title = activity.getString(R.string.file_save_permission_dialog_title_text);
            String describe = bridge.activity.getString(R.string.file_save_permission_dialog_describe_text);
            OpenAppSettingsAction openSettings = new OpenAppSettingsAction(bridge);
            NoOpCallback noOp = NoOpCallback.INSTANCE;
            String settingText = bridge.activity.getString(R.string.activity_dialog_setting_text);
            String notSettingText = bridge.activity.getString(R.string.activity_dialog_not_setting_text);
            // The two callbacks pair with the two labels by position: openSettings with
            // settingText, and noOp with notSettingText.
            WebViewHelper.showConfirmDialog(activity, title, describe, openSettings, noOp, settingText, notSettingText);
        }
    }
}
