/*
 * Calls the WebAppBridge that the main screen exposes to its page, in the way the page calls it,
 * and checks the effects. These cover stored login state, the settings screen, orientation,
 * analytics events, saved and downloaded documents and the in-app review. setUp starts a local
 * HTTP server on a free port and points ApiClient at it. It then builds MainActivity and takes the
 * bridge from the WebView's Android interface. tearDown clears the override and stops the server.
 * Tests run queued main-thread work with idle before they check, and the static event lists are
 * cleared so each test sees only its own events.
 */
package cc.symero.symero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import app.bridge.WebAppBridge;
import app.lock.SettingsStore;
import app.security.biometric.LockConfig;
import app.security.biometric.ReviewFlowListener;
import app.webview.ApiClient;
import cc.symero.symero.component.activity.MainActivity;
import cc.symero.symero.component.activity.SettingsActivity;
import com.appsflyer.AppsFlyerLib;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;

import core.LockState;
import kotlin.jvm.internal.Ref;
import kotlin.reflect.KProperty;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The page's JS bridge jobs, called as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * One day in milliseconds, used to build the review spacing cases.
     */
    private static final long DAY = 86_400_000L;

    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebAppBridge bridge;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, which is read back for the base URL and the download URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/app_version", "{\"version\":\"1.0.0\"}");
        serve("/files/report.zip", "PK-zip-bytes");
        server.start();
        ApiClient.setBaseUrlOverride("http://127.0.0.1:" + server.getAddress().getPort());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        WebView webView = activity.findViewById(R.id.main_web_view);
        bridge = (WebAppBridge) shadowOf(webView).getJavascriptInterface("Android");
        // Static lists of recorded events; clearing them makes index 0 this test's first event.
        FirebaseAnalytics.events.clear();
        AppsFlyerLib.events.clear();
    }

    @After
    public void tearDown() {
        ApiClient.setBaseUrlOverride(null);
        server.stop(0);
    }

    private void serve(String path, String body) {
        // Every request to path gets status 200 and body as UTF-8, with its exact byte length sent
        // as the content length.
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginStoresStateAndTurnsOnBackgroundLockAndLogoutStoresLoggedOut() {
        // login stores login state 1 and creates LockState.config with the background-only timeout
        // on; logout stores 2.
        bridge.login();
        SettingsStore prefs = GlobalApplication.sessionManager.lockPrefs;
        assertEquals(1, prefs.getLoginState());
        assertNotNull(LockState.config);
        assertTrue(LockState.config.preferences.getBoolean("ONLY_BACKGROUND_TIMEOUT_PREFERENCE_KEY", false));
        bridge.logout();
        assertEquals(2, prefs.getLoginState());
    }

    @Test
    public void openSettingsOpensItBehindThePinUnlessItIsInFront() {
        bridge.login();
        // The flag is cleared so that the assertion below shows openSettings itself sets it.
        LockConfig.lockRequested = false;
        bridge.openSettings();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(LockConfig.lockRequested);

        // With SettingsActivity brought up in front of the paused main screen, a second
        // openSettings starts nothing.
        controller.pause();
        Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        shadowOf(activity).clearNextStartedActivities();
        bridge.openSettings();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unlockRotationLetsTheSensorChooseOrFixesPortrait() {
        bridge.unlockRotation(true);
        assertEquals(4, activity.getRequestedOrientation());
        bridge.unlockRotation(false);
        assertEquals(1, activity.getRequestedOrientation());
    }

    @Test
    public void analyticsEventsAreSentAndMalformedJsonSendsNothing() {
        // JSON numbers arrive as doubles: 2 becomes the string "2.0" in the Bundle and 3 becomes
        // the Double 3.0 in the map.
        bridge.firebaseAnalyticsTrackerEvent("purchase", "{\"pair\":\"btc_jpy\",\"amount\":2}");
        Bundle params = (Bundle) FirebaseAnalytics.events.get(0)[1];
        assertEquals("purchase", FirebaseAnalytics.events.get(0)[0]);
        assertEquals("btc_jpy", params.getString("pair"));
        assertEquals("2.0", params.getString("amount"));

        bridge.appsFlyerTrackerEvent("signup", "{\"plan\":\"pro\",\"step\":3}");
        Map<?, ?> values = (Map<?, ?>) AppsFlyerLib.events.get(0)[1];
        assertEquals("signup", AppsFlyerLib.events.get(0)[0]);
        assertEquals("pro", values.get("plan"));
        assertEquals(3.0, values.get("step"));

        // Malformed JSON drops the event for both trackers, which leaves one event each.
        bridge.firebaseAnalyticsTrackerEvent("broken", "{\"pair\":");
        bridge.appsFlyerTrackerEvent("broken", "not json");
        assertEquals(1, FirebaseAnalytics.events.size());
        assertEquals(1, AppsFlyerLib.events.size());

        // An empty parameter string still sends the event, with an empty Bundle.
        bridge.firebaseAnalyticsTrackerEvent("open", "");
        assertEquals("open", FirebaseAnalytics.events.get(1)[0]);
        assertTrue(((Bundle) FirebaseAnalytics.events.get(1)[1]).isEmpty());
    }

    /** The document the user picks: a content Uri whose stream the test reads back. */
    private ByteArrayOutputStream chosenDocument(String uri) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Writes the app makes to this Uri through its ContentResolver land in the returned
        // buffer.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse(uri), stream);
        return stream;
    }

    @Test
    public void saveTextFileWithPermissionWritesTheChosenDocument() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // With storage permission held, the bridge opens a create-document picker whose MIME type
        // follows the .csv name and whose title is the file name.
        bridge.saveTextFile("rates.csv", "pair,last\nbtc_jpy,100");
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        assertEquals("text/csv", picker.intent.getType());
        assertEquals("rates.csv", picker.intent.getStringExtra(Intent.EXTRA_TITLE));

        ByteArrayOutputStream target = chosenDocument("content://docs/rates.csv");
        // Returning the chosen Uri writes the text into it unchanged and shows the save-complete
        // toast.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/rates.csv")));
        assertEquals("pair,last\nbtc_jpy,100", target.toString("UTF-8"));
        assertEquals(activity.getString(R.string.file_save_complete_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionOffersTheAppSettings() {
        // No permission is granted, so the bridge requests it; the denial is delivered straight to
        // onRequestPermissionsResult.
        bridge.saveTextFile("rates.csv", "x");
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, new String[]{STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's positive button opens this app's details page in the system settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:cc.symero.symero", settings.getDataString());
    }

    @Test
    public void downloadFileFetchesTheUrlIntoTheChosenDocument() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.zip";
        bridge.downloadFile("report.zip", url);
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("application/zip", picker.intent.getType());
        assertEquals("report.zip", picker.intent.getStringExtra(Intent.EXTRA_TITLE));

        ByteArrayOutputStream target = chosenDocument("content://docs/report.zip");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/report.zip")));
        // The copy is waited for by polling up to 100 times, 50 ms apart, about five seconds in
        // all, with the main looper idled each round.
        for (int i = 0; i < 100 && target.size() == 0; i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals("PK-zip-bytes", target.toString("UTF-8"));
    }

    /** Whether completeBuyDealerOrder asked the Play Store (the review dialog host gets enabled). */
    private boolean reviewRequested(long lastReview, int count) {
        PackageManager pm = activity.getPackageManager();
        ComponentName host = new ComponentName(activity, "com.google.android.play.core.common.PlayCoreDialogWrapperActivity");
        // The dialog host is reset to its default state first, so an enabled state afterwards can
        // only come from this call.
        pm.setComponentEnabledSetting(host, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        SettingsStore store = GlobalApplication.sessionManager.lockPrefs;
        // Each stored value is written through its delegate together with its matching entry of
        // SettingsStore.properties.
        store.lastReviewTime.setValue(SettingsStore.properties[3], lastReview);
        store.reviewCount.setValue(SettingsStore.properties[4], count);
        bridge.completeBuyDealerOrder();
        return pm.getComponentEnabledSetting(host) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    @Test
    public void reviewIsAskedAtMostEvery14DaysAndThreeTimesAYear() {
        long now = System.currentTimeMillis();
        SettingsStore store = GlobalApplication.sessionManager.lockPrefs;
        // Never reviewed: asks. 15 days since the last review with two asks: asks. 13 days is
        // under the 14-day gap. 100 days with three asks hits the cap and leaves the count at 3.
        // 366 days asks again and stores 0 as the count.
        assertTrue(reviewRequested(0L, 0));
        assertTrue(reviewRequested(now - 15 * DAY, 2));
        assertFalse(reviewRequested(now - 13 * DAY, 0));
        assertFalse(reviewRequested(now - 100 * DAY, 3));
        assertEquals(Integer.valueOf(3), store.reviewCount.getValue(SettingsStore.properties[4]));
        assertTrue(reviewRequested(now - 366 * DAY, 3));
        assertEquals(Integer.valueOf(0), store.reviewCount.getValue(SettingsStore.properties[4]));
    }

    @Test
    public void finishedReviewFlowLaunchesReviewAndRecordsTimeAndCount() {
        // FakeReviewManager yields a completed flow task; the stub manager below only records what
        // it is asked to launch.
        FakeReviewManager fake = new FakeReviewManager(activity);
        List<ReviewInfo> launched = new ArrayList<>();
        // The listener takes the manager inside a Kotlin Ref.ObjectRef, so the stub goes into its
        // element.
        Ref.ObjectRef ref = new Ref.ObjectRef();
        ref.element = new ReviewManager() {
            public Task<ReviewInfo> requestReviewFlow() { return null; }
            public Task<Void> launchReviewFlow(Activity host, ReviewInfo info) { launched.add(info); return null; }
        };
        Task<ReviewInfo> flow = fake.requestReviewFlow();
        SettingsStore store = GlobalApplication.sessionManager.lockPrefs;
        KProperty<?>[] properties = SettingsStore.properties;
        store.reviewCount.setValue(properties[4], 1);
        // On completion the listener launches the flow's ReviewInfo once, stores the given time
        // 1234 as the last review and raises the count from 1 to 2.
        new ReviewFlowListener(ref, activity, 1234L).onComplete(flow);
        assertEquals(Collections.singletonList(flow.getResult()), launched);
        assertEquals(Long.valueOf(1234L), store.lastReviewTime.getValue(properties[3]));
        assertEquals(Integer.valueOf(2), store.reviewCount.getValue(properties[4]));
    }
}
