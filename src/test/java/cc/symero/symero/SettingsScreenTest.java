/*
 * Exercises the settings screen and the version screen under Robolectric. Each settings test
 * reaches the screen the way the page does: it starts the main screen, calls the bridge's
 * openSettings, and builds the activity from the intent that call started. Changes to the PIN go
 * out to the PIN screen as requests for a result. The tests answer them with receiveResult after
 * writing to the lock preferences what the PIN screen itself would, then check the switches and
 * the stored fingerprint choice. setUp resets the static lock flags, points the API client at a
 * port with no listener and reports biometrics as available.
 */
package cc.symero.symero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Switch;

import app.bridge.WebAppBridge;
import app.security.biometric.LockConfig;
import app.webview.ApiClient;
import cc.symero.symero.component.activity.CustomPinLockActivity;
import cc.symero.symero.component.activity.MainActivity;
import cc.symero.symero.component.activity.SettingsActivity;
import cc.symero.symero.component.activity.VersionActivity;
import core.LockState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;

/** The settings screen (PIN on/off, change PIN, fingerprint) and the version screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Key of the fingerprint choice in the lock preferences; reads use a default opposite to the
     * expected value, so a pass proves the value was actually written.
     */
    private static final String FINGERPRINT = "FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // These lock flags are static, so a value one test leaves behind (the change-PIN test sets
        // skipResumeCheck) would otherwise reach the next test.
        LockConfig.skipResumeCheck = false;
        LockConfig.lockRequested = false;
        // Nothing listens there: the version check fails at once.
        ApiClient.setBaseUrlOverride("http://127.0.0.1:1");
        // Every test starts with biometrics available; the no-biometrics test turns them off
        // itself.
        biometrics(true);
    }

    @After
    public void tearDown() {
        // The override is set through a static call, so it is cleared here to keep the dead
        // address from reaching later test classes.
        ApiClient.setBaseUrlOverride(null);
    }

    /**
     * Sets what the shadow BiometricManager answers for canAuthenticate; the no-biometrics test
     * shows this decides whether the fingerprint toggle ends up enabled.
     */
    private void biometrics(boolean available) {
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(available);
    }

    /**
     * Pops started intents until both getters return null, so the next start a test reads is one
     * made after this call.
     */
    private void drainStarts() {
        while (shadowOf(app).getNextStartedActivity() != null || shadowOf(app).getNextStartedActivityForResult() != null) {
            // earlier starts (the main screen's PIN request) are not under test
        }
    }

    /** Opens the settings as the page does: WebAppBridge.openSettings from the main screen. */
    private SettingsActivity openSettings() {
        // startMain may itself request the PIN screen; drainStarts discards that start because it
        // is not what this helper checks.
        MainActivity main = MainScreenTest.startMain(MainScreenTest.launcher());
        drainStarts();
        new WebAppBridge(main).openSettings();
        // The bridge starts the settings screen through the application, so its intent is read
        // from the application's shadow.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        // The intent the bridge sent is reused so the screen gets the same extras; setup() runs
        // create, start and resume, and the second drain drops any start made while opening.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        drainStarts();
        return settings;
    }

    private static void tap(Switch view) {
        // A real down/up touch rather than setChecked, so the Switch's own click handling runs as
        // a user's tap would; both events land at point (1,1), the up at time 10 after the down at
        // time 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // View posts its click from ACTION_UP to the main looper, so idling runs it before the
        // caller inspects state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowActivity.IntentForResult nextPinScreen(SettingsActivity settings, int type) {
        // Reads the next activity the settings screen started for a result, then checks that it is
        // the PIN screen, its mode in the type extra, and request code 65280; the tests below use
        // mode 0 for creating a PIN and 1 for turning the lock off.
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CustomPinLockActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(type, started.intent.getIntExtra("type", -1));
        assertEquals(65280, started.requestCode);
        return started;
    }

    private static SharedPreferences lockPrefs() {
        // The same preferences object the settings screen writes the fingerprint choice into.
        return LockState.config.preferences;
    }

    @Test
    public void pinSwitchCreatesPinThroughThePinScreen() {
        SettingsActivity settings = openSettings();
        Switch pin = settings.getPinSwitch();
        // With no PIN stored, the switch is off and both the change-PIN row and the fingerprint
        // toggle are disabled.
        assertFalse(pin.isChecked() || settings.getPinText().isEnabled() || settings.getFingerprintToggle().isEnabled());

        tap(pin);
        ShadowActivity.IntentForResult create = nextPinScreen(settings, 0);
        shadowOf(settings).receiveResult(create.intent, Activity.RESULT_CANCELED, null);
        // A cancelled PIN screen must leave the switch and both dependent rows off.
        assertFalse(pin.isChecked() || settings.getPinText().isEnabled() || settings.getFingerprintToggle().isEnabled());

        tap(pin);
        create = nextPinScreen(settings, 0);
        MainScreenTest.enablePin(); // what the PIN screen stores before RESULT_OK
        shadowOf(settings).receiveResult(create.intent, Activity.RESULT_OK, null);
        assertTrue(pin.isChecked());
        assertTrue(settings.getPinText().isEnabled());
        // A PIN created while biometrics are available turns fingerprint on and checked by
        // default.
        assertTrue(settings.getFingerprintToggle().isEnabled() && settings.getFingerprintToggle().isChecked());
        assertTrue(lockPrefs().getBoolean(FINGERPRINT, false));
    }

    @Test
    public void pinCreatedWithoutBiometricsLeavesFingerprintOff() {
        SettingsActivity settings = openSettings();
        // Turned off after the screen opened and before the tap; fingerprint must then stay
        // disabled and unchecked even though a PIN is created.
        biometrics(false);
        tap(settings.getPinSwitch());
        ShadowActivity.IntentForResult create = nextPinScreen(settings, 0);
        MainScreenTest.enablePin();
        shadowOf(settings).receiveResult(create.intent, Activity.RESULT_OK, null);
        assertTrue(settings.getPinSwitch().isChecked() && settings.getPinText().isEnabled());
        assertFalse(settings.getFingerprintToggle().isEnabled() || settings.getFingerprintToggle().isChecked());
    }

    @Test
    public void pinRowTurnsTheLockOffThroughDisableMode() {
        MainScreenTest.enablePin();
        SettingsActivity settings = openSettings();
        assertTrue(settings.getPinSwitch().isChecked());

        // Clicking the row of an enabled PIN asks the PIN screen for mode 1 instead of flipping
        // the switch directly.
        settings.findViewById(R.id.settings_pin_row).performClick();
        ShadowActivity.IntentForResult disable = nextPinScreen(settings, 1);
        LockState.config.savePin(""); // what the PIN screen does before RESULT_OK
        shadowOf(settings).receiveResult(disable.intent, Activity.RESULT_OK, null);
        assertFalse(settings.getPinSwitch().isChecked());
        assertFalse(settings.getPinText().isEnabled() || settings.getFingerprintToggle().isEnabled());
        // Turning the lock off also sets the lock timeout type to "1".
        assertEquals("1", GlobalApplication.sessionManager.lockPrefs.getLockTimeoutType());
        assertFalse(lockPrefs().getBoolean(FINGERPRINT, true));
    }

    @Test
    public void changePinRowSkipsNextLockAndOpensBackablePinChange() {
        MainScreenTest.enablePin();
        SettingsActivity settings = openSettings();
        settings.getPinText().performClick();
        // Changing the PIN sets skipResumeCheck before leaving, then starts the PIN screen with a
        // plain start (not for a result) in mode 2 with backable set.
        assertTrue(LockConfig.skipResumeCheck);
        Intent change = shadowOf(settings).getNextStartedActivity();
        assertEquals(CustomPinLockActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(2, change.getIntExtra("type", -1));
        assertTrue(change.getBooleanExtra("backable", false));
    }

    @Test
    public void fingerprintToggleStoresTheChoiceUnlessSuppressedOrLockTurnedOff() {
        MainScreenTest.enablePin();
        SettingsActivity settings = openSettings();
        Switch toggle = settings.getFingerprintToggle();
        assertTrue(toggle.isEnabled() && toggle.isChecked());

        // Each row click flips the toggle and stores its new state.
        settings.findViewById(R.id.settings_fingerprint_row).performClick();
        assertFalse(toggle.isChecked());
        assertFalse(lockPrefs().getBoolean(FINGERPRINT, true));
        settings.findViewById(R.id.settings_fingerprint_row).performClick();
        assertTrue(lockPrefs().getBoolean(FINGERPRINT, false));

        // While suppressListener is set, changes made in code to the toggle are not stored.
        settings.suppressListener = true;
        toggle.setChecked(false);
        assertTrue(lockPrefs().getBoolean(FINGERPRINT, false));
        settings.suppressListener = false;

        toggle.setChecked(true);
        // With the timeout type at "1", as turning the lock off leaves it, a toggle change is not
        // stored either.
        GlobalApplication.sessionManager.lockPrefs.setLockTimeoutType("1");
        toggle.setChecked(false);
        assertTrue(lockPrefs().getBoolean(FINGERPRINT, false));
    }

    @Test
    public void versionScreenButtonOpensStoreOrWebListing() {
        MainActivity main = MainScreenTest.startMain(MainScreenTest.launcher());
        drainStarts();
        main.openVersionScreen();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(VersionActivity.class.getName(), open.getComponent().getClassName());
        VersionActivity version = Robolectric.buildActivity(VersionActivity.class, open).setup().get();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // only intents with a registered handler can start.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app"));
        // Only the web listing resolves at first, so the button must fall back to it, with
        // FLAG_ACTIVITY_NEW_TASK set because it starts from outside an activity task.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, handler("com.android.browser"));

        version.findViewById(R.id.version_update_button).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(web.getData(), started.getData());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Once the store app resolves the market intent, the button prefers it over the web
        // listing.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, handler("com.android.vending"));
        version.findViewById(R.id.version_update_button).performClick();
        assertEquals(market.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    /**
     * A minimal ResolveInfo naming a package and an activity, enough for the shadow package
     * manager to report a handler for the intent.
     */
    private static ResolveInfo handler(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }
}
