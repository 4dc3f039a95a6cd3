/*
 * Activity-result handler that ignores the returned intent and result code and always has
 * MainActivity load the stored url through loadStartUrl.
 */
package app.ui;

import android.content.Intent;

import cc.symero.symero.component.activity.MainActivity;


public final class UrlResultCallback implements BaseWebActivity.IntentResultHandler {
    public final MainActivity activity;
    public final String url;

    public UrlResultCallback(MainActivity mainActivity, String str) {
        this.activity = mainActivity;
        this.url = str;
    }

    @Override
    public final void handleResult(Intent intent, int i) {
        this.activity.loadStartUrl(this.url);
    }
}
