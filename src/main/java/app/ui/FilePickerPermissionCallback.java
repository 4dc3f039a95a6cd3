package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import cc.symero.symero.GlobalApplication;
import cc.symero.symero.component.activity.MainActivity;

import io.reactivex.functions.Consumer;

/**
 * Gets the camera and storage permission answer for the main screen's file chooser. Granted
 * opens the document picker for request 65535; denied answers the page's callback with null.
 */
public final class FilePickerPermissionCallback implements Consumer<Boolean> {
    public final MainActivity activity;

    public FilePickerPermissionCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void accept(Boolean granted) {
        if (granted != null && granted) {
            // Coming back from the picker is not a return from the background.
            GlobalApplication.sessionManager.skipNextLock();
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            this.activity.startActivityForResult(intent, 65535);
            return;
        }
        ValueCallback<Uri[]> callback = this.activity.filePathCallback;
        if (callback != null) {
            callback.onReceiveValue(null);
            this.activity.filePathCallback = null;
        }
    }
}
