/*
 * Exposes methods that page JavaScript can call through the web view. Methods annotated
 * @JavascriptInterface run on a WebView background thread, so the two save calls post a TaskRunner
 * to the UI thread. That runner asks for storage permission and then runs a save action. The other
 * calls set the session manager's login state, open settings, change orientation, forward
 * analytics events to Firebase and AppsFlyer, and may ask Google Play for an in-app review,
 * throttled by counters in SettingsStore.
 */
package app.bridge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import cc.symero.symero.GlobalApplication;
import cc.symero.symero.component.activity.SettingsActivity;

import com.appsflyer.AppsFlyerLib;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Ref;

import com.google.android.play.core.tasks.Task;

import app.lock.SessionManager;
import app.lock.SettingsStore;
import app.security.biometric.ReviewFlowListener;

/* JavaScript interface exposed to the web view. */
public final class WebAppBridge {

    /**
     * Host activity. The actions, callbacks and dialogs built here all reach the activity through
     * this field.
     */
    public final FragmentActivity activity;

    static {
        new JsEvaluator();
    }

    public WebAppBridge(FragmentActivity activity) {
        this.activity = activity;
    }

    public static final class JsEvaluator {

        /**
         * The null callback means the script's result value is discarded.
         */
        public static void evaluate(WebView webView, String script) {
            webView.evaluateJavascript(script, null);
        }
    }

    @JavascriptInterface
    public final void downloadFile(String fileName, String url) {
        // The url argument is passed as the action's content, so the UTF-8 bytes of that string
        // become the pending file bytes.
        DownloadFileAction onPermissionGranted = new DownloadFileAction(url, fileName, this);
        // Kind 0, with this bridge first and the action second, the order in which TaskRunner
        // casts them.
        activity.runOnUiThread(new TaskRunner(0, this, onPermissionGranted));
    }

    @JavascriptInterface
    public final void saveTextFile(String fileName, String text) {
        SaveTextFileAction onPermissionGranted = new SaveTextFileAction(text, fileName, this);
        activity.runOnUiThread(new TaskRunner(0, this, onPermissionGranted));
    }

    @JavascriptInterface
    public final void login() {
        // Login sets state 2 and starts the background timeout on this activity; logout only sets
        // state 3.
        GlobalApplication.sessionManager.setLoginState(2);
        SessionManager sessionManager = GlobalApplication.sessionManager;
        sessionManager.enableBackgroundTimeout(activity);
    }

    @JavascriptInterface
    public final void logout() {
        GlobalApplication.sessionManager.setLoginState(3);
    }

    @JavascriptInterface
    public final void openSettings() {
        // Null when no activity is tracked, in which case settings is opened.
        Activity current = GlobalApplication.Companion.getActivityTracker().getCurrentActivity();
        // Opens the settings screen unless it is already in front.
        if (current == null || !current.getClass().getSimpleName().equals(SettingsActivity.class.getSimpleName())) {
            GlobalApplication.sessionManager.requestLockOnResume();
            Intent intent = new Intent(activity, SettingsActivity.class);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public final void unlockRotation(boolean unlock) {
        // true follows the sensor; false locks the screen to portrait.
        int orientation = unlock ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        activity.setRequestedOrientation(orientation);
    }

    @JavascriptInterface
    public final void firebaseAnalyticsTrackerEvent(String name, String jsonString) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        // Parses to a HashMap<String, Object>, where Gson reads JSON numbers as Double.
        Type type = new app.bridge.FirebaseMapType().getType();
        try {
            Object fromJson = gson.fromJson(jsonString, type);
            // An empty or blank string parses to null and sends the event without parameters.
            HashMap params = fromJson == null ? new HashMap() : (HashMap) fromJson;
            Set<String> keys = params.keySet();
            for (String key : keys) {
                // Every value becomes a string: {"count": 3} puts "3.0" under count, and a JSON
                // null puts "null".
                bundle.putString(key, String.valueOf(params.get(key)));
            }
            firebaseAnalytics.logEvent(name, bundle);
        } catch (JsonSyntaxException e) {
            // Malformed JSON is only printed, and the event is not logged.
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public final void appsFlyerTrackerEvent(String name, String jsonString) {
        Gson gson = new Gson();
        Type type = new app.bridge.HashMapTypeToken().getType();
        try {
            Object fromJson = gson.fromJson(jsonString, type);
            // Unlike the Firebase path, empty input leaves map null, and it is passed on as is.
            // Values keep their parsed types.
            Map map = (Map) fromJson;
            AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
            Context applicationContext = activity.getApplicationContext();
            appsFlyerLib.logEvent(applicationContext, name, map);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public final void completeBuyDealerOrder() {
        // Two clocks are read: currentTimeMillis feeds the 14-day gap and the listener, and
        // timeInMillis feeds the yearly reset.
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        SessionManager sessionManager = GlobalApplication.sessionManager;
        Calendar calendar = Calendar.getInstance();
        long timeInMillis = calendar.getTimeInMillis();
        SettingsStore settingsStore = sessionManager.lockPrefs;
        kotlin.reflect.KProperty[] properties = SettingsStore.properties;
        // properties[3] is the handle passed for lastReviewTime, and properties[4] the one for
        // reviewCount.
        calendar.setTimeInMillis(((Number) settingsStore.lastReviewTime.getValue(properties[3])).longValue());
        // The earliest time a new round may start is one year after the last review time.
        calendar.add(Calendar.YEAR, 1);
        long nextRoundTime = calendar.getTimeInMillis();
        int intValue = ((Number) settingsStore.reviewCount.getValue(properties[4])).intValue();
        // After three requests, a new review is only asked for a year after the last one, which resets the count.
        boolean reviewAllowed = true;
        // Example: with count 3 and the last review 200 days ago, reviewAllowed becomes false.
        // With the last review 400 days ago, the count resets to 0 and the 14-day check follows.
        if (intValue >= 3) {
            if (timeInMillis >= nextRoundTime) {
                settingsStore.reviewCount.setValue(properties[4], 0);
                reviewAllowed = true;
            } else {
                reviewAllowed = false;
            }
        }
        long longValue = ((Number) settingsStore.lastReviewTime.getValue(properties[3])).longValue();
        // At least 14 days since the last review request.
        if (currentTimeMillis - longValue >= 1209600000 && reviewAllowed) {
            // Holds the manager so that ReviewFlowListener can use it after requestReviewFlow
            // completes.
            Ref.ObjectRef reviewManagerRef = new Ref.ObjectRef();
            Context applicationContext = activity.getApplicationContext();
            Context context = applicationContext;
            PackageManager packageManager = applicationContext.getPackageManager();
            ComponentName componentName = new ComponentName(applicationContext.getPackageName(), "com.google.android.play.core.common.PlayCoreDialogWrapperActivity");
            app.support.LazyFactory.enableComponentIfNeeded(packageManager, componentName, PackageManager.GET_ACTIVITIES);
            Context reviewAppContext = context.getApplicationContext();
            Context reviewContext = reviewAppContext;
            // Falls back to the original context when getApplicationContext returns null.
            if (reviewAppContext == null) {
                reviewContext = context;
            }
            com.google.android.play.core.review.ReviewManager reviewManager = com.google.android.play.core.review.ReviewManagerFactory.create(reviewContext);
            reviewManagerRef.element = reviewManager;
            Task<com.google.android.play.core.review.ReviewInfo> reviewRequest = reviewManager.requestReviewFlow();
            ReviewFlowListener listener = new ReviewFlowListener(reviewManagerRef, activity, currentTimeMillis);
            // The listener receives the ref, the activity and currentTimeMillis. The Play Task
            // completes asynchronously.
            reviewRequest.addOnCompleteListener(listener);
        }
    }
}
