/*
 * Robolectric tests for the PIN lock that guarded screens apply when they resume. The tests drive
 * it through the shared SessionManager, the static LockConfig flags and LockState.config. Each
 * test stores a PIN, sets the stored last-active time, then builds or re-resumes a
 * SettingsActivity. It then reads the next started activity to see whether the PIN screen was
 * launched. The flags, the registry singleton and LockState.config are reached statically, so
 * resetProcessState clears the flags and the registry before every test. startedPinScreen consumes
 * one recorded start per call, so tests call it to drain a launch before they check the next
 * resume.
 */
package cc.symero.symero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.lock.SessionManager;
import app.security.biometric.LockConfig;
import app.ui.BaseLockActivity;
import broadcast.BroadcastRegistry;
import cc.symero.symero.component.activity.CustomPinLockActivity;
import cc.symero.symero.component.activity.SettingsActivity;
import core.LockState;

/** The app lock around the guarded screens. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * The one SessionManager held statically by GlobalApplication; every test works on this same
     * instance.
     */
    private final SessionManager session = GlobalApplication.sessionManager;

    /**
     * Clearing the skip and request flags and dropping the registry singleton keeps a skip, a
     * forced lock or a receiver from one test out of the next.
     */
    @Before
    public void resetProcessState() {
        LockConfig.skipResumeCheck = false;
        LockConfig.lockRequested = false;
        BroadcastRegistry.instance = null;
    }

    /**
     * Turns on the app lock with CustomPinLockActivity as its PIN screen and saves a PIN; tests
     * that leave this out check the no-PIN paths.
     */
    private void storePin() {
        session.lockManager.enableAppLock(RuntimeEnvironment.getApplication(), CustomPinLockActivity.class);
        LockState.config.savePin("1234");
    }

    /**
     * Stores the last-active time as now minus millis, so lastActiveAgo(LOCK_TIMEOUT_MILLIS +
     * 5_000) puts the app five seconds past the timeout.
     */
    private static void lastActiveAgo(long millis) {
        LockState.config.preferences.edit()
                .putLong(LockConfig.LAST_ACTIVE_MILLIS_PREFERENCE_KEY, System.currentTimeMillis() - millis).apply();
    }

    /**
     * Reads the stored last-active time, or 0 when the key has not been written.
     */
    private static long lastActive() {
        return LockState.config.preferences.getLong(LockConfig.LAST_ACTIVE_MILLIS_PREFERENCE_KEY, 0L);
    }

    /**
     * setup() runs create, start and resume, so each call performs one guarded resume on a new
     * screen.
     */
    private static ActivityController<SettingsActivity> settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    /** The PIN screen the guarded resume started, or null. */
    private static Intent startedPinScreen() {
        // Pops the next start the application recorded; each start is returned once, so a second
        // call sees the following one or null.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // Any start that is not the PIN screen fails the test here rather than being skipped.
        assertEquals(CustomPinLockActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Pausing first lets resume run again on the same screen, which repeats the lock check without
     * building a new activity.
     */
    private static void resumeAgain(ActivityController<?> controller) {
        controller.pause().resume();
    }

    @Test
    public void resumeLocksOnlyAfterTheTimeout() {
        storePin();
        // Five seconds inside the timeout: the first resume must not lock.
        lastActiveAgo(LockConfig.LOCK_TIMEOUT_MILLIS - 5_000);
        settings();
        assertNull(startedPinScreen());

        // Five seconds past it: the resume starts the PIN screen with type extra 4 and the
        // new-task flag set.
        lastActiveAgo(LockConfig.LOCK_TIMEOUT_MILLIS + 5_000);
        settings();
        Intent pin = startedPinScreen();
        assertNotNull(pin);
        assertEquals(4, pin.getIntExtra("type", -1));
        assertTrue((pin.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void noPinNeverLocks() {
        // Lock enabled but no PIN saved: a last-active time ten timeouts old plus an explicit lock
        // request still start nothing.
        session.lockManager.enableAppLock(RuntimeEnvironment.getApplication(), CustomPinLockActivity.class);
        lastActiveAgo(LockConfig.LOCK_TIMEOUT_MILLIS * 10);
        session.requestLockOnResume();
        resumeAgain(settings());
        assertNull(startedPinScreen());
    }

    @Test
    public void thePinScreenAndExcludedScreensAreNeverLocked() {
        storePin();
        // The PIN screen is itself a guarded screen, yet its own resume must not start another PIN
        // screen.
        Robolectric.buildActivity(CustomPinLockActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomPinLockActivity.class).putExtra("type", 4)).setup();
        assertNull(startedPinScreen());

        // An excluded screen skips the check entirely, so not even the last-active time is written
        // and it stays 0.
        LockState.config.excludedClasses.add(SettingsActivity.class.getName());
        settings();
        assertNull(startedPinScreen());
        assertEquals(0L, lastActive());
    }

    @Test
    public void requestedLockForcesTheNextResumeUntilUnlocked() {
        storePin();
        ActivityController<SettingsActivity> screen = settings();
        // With no last-active time stored, the first resume locks; this call drains that start.
        startedPinScreen();
        // finishSession ends the locked state, so the plain re-resume that follows starts nothing.
        LockState.config.finishSession();
        resumeAgain(screen);
        assertNull(startedPinScreen());

        // A requested lock stays in force across resumes: both following resumes start the PIN
        // screen, until finishSession clears it.
        session.requestLockOnResume();
        resumeAgain(screen);
        assertNotNull(startedPinScreen());
        resumeAgain(screen);
        assertNotNull(startedPinScreen());

        LockState.config.finishSession();
        resumeAgain(screen);
        assertNull(startedPinScreen());
    }

    @Test
    public void skipNextLockAndBackingOutSkipExactlyOneCheck() {
        storePin();
        // The first resume consumes the skip and clears skipResumeCheck; the second resume checks
        // again and locks because the session was never finished.
        session.skipNextLock();
        ActivityController<SettingsActivity> screen = settings();
        assertNull(startedPinScreen());
        assertFalse(LockConfig.skipResumeCheck);
        resumeAgain(screen);
        Intent pin = startedPinScreen();
        assertNotNull(pin);

        // Marking the PIN screen backable lets onBackPressed leave it; backing out grants one more
        // skipped check, so one resume passes and the next locks again.
        pin.putExtra("backable", true);
        Robolectric.buildActivity(CustomPinLockActivity.class, pin).setup().get().onBackPressed();
        resumeAgain(screen);
        assertNull(startedPinScreen());
        resumeAgain(screen);
        assertNotNull(startedPinScreen());
    }

    @Test
    public void userInteractionKeepsTheSessionAliveOnlyWithBackgroundOnlyTimeout() {
        storePin();
        // The session is finished first, so the touches act on an unlocked screen.
        LockState.config.finishSession();
        SettingsActivity screen = settings().get();
        MotionEvent touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);

        // With the background-only setting off, a touch 30 seconds after the last activity leaves
        // the stored time unchanged.
        lastActiveAgo(30_000);
        long before = lastActive();
        screen.dispatchTouchEvent(touch);
        assertEquals(before, lastActive());

        // Once the setting is on, the same touch stores a time close to now, which is at least 30
        // seconds later than before.
        LockState.config.preferences.edit().putBoolean("ONLY_BACKGROUND_TIMEOUT_PREFERENCE_KEY", true).apply();
        screen.dispatchTouchEvent(touch);
        assertTrue(lastActive() >= before + 30_000);
    }

    @Test
    public void cancelBroadcastFinishesOpenGuardedScreensAndDestroyedOnesUnregister() {
        ActivityController<SettingsActivity> open = settings();
        ActivityController<SettingsActivity> closed = settings();
        // Destroying one of two screens must remove its receiver from both the by-receiver map and
        // the list for the cancel action.
        closed.pause().stop().destroy();
        BroadcastRegistry registry = BroadcastRegistry.instance;
        assertFalse(registry.receiversByReceiver.containsKey(closed.get().lockReceiver));
        for (BroadcastRegistry.ReceiverRecord record : registry.receiversByAction.get(BaseLockActivity.ACTION_CANCELLED)) {
            assertTrue(record.receiver != closed.get().lockReceiver);
        }

        // sendBroadcast returns true when a receiver took the action, which finishes the open
        // screen, and false for an action nobody registered.
        assertTrue(registry.sendBroadcast(new Intent(BaseLockActivity.ACTION_CANCELLED)));
        assertTrue(open.get().isFinishing());
        assertFalse(registry.sendBroadcast(new Intent("other.action")));
    }

    @Test
    public void showLockIfNeededStartsThePinScreenForItsCallback() {
        SettingsActivity screen = settings().get();
        List<Integer> results = new ArrayList<>();
        session.lockManager.enableAppLock(RuntimeEnvironment.getApplication(), CustomPinLockActivity.class);
        // No PIN saved: the call returns false and starts nothing for result.
        assertFalse(session.showLockIfNeeded(screen, true, (data, code) -> results.add(code)));
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        storePin();
        LockState.config.finishSession();
        // One round types the correct PIN and one backs out; each result is fed back to the
        // screen, so the callback records each code once.
        for (String typed : new String[]{"1234", null}) {
            assertTrue(session.showLockIfNeeded(screen, true, (data, code) -> results.add(code)));
            ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(GlobalApplication.REQUEST_CODE_CALLBACK, started.requestCode);
            assertEquals(4, started.intent.getIntExtra("type", -1));
            CustomPinLockActivity pin = Robolectric.buildActivity(CustomPinLockActivity.class, started.intent).setup().get();
            if (typed != null) {
                for (char key : typed.toCharArray()) {
                    // onPinComplete follows every key, so only the fourth key completes the PIN;
                    // key minus '0' is the digit the char shows.
                    pin.onKeyPressed(new keyboard.KeyboardKey(key - '0'));
                    pin.onPinComplete();
                }
            } else {
                pin.onBackPressed();
            }
            shadowOf(screen).receiveResult(started.intent, shadowOf(pin).getResultCode(), null);
        }
        // The callbacks fire in order: OK for the typed PIN, then CANCELED for backing out.
        assertEquals(List.of(Activity.RESULT_OK, Activity.RESULT_CANCELED), results);
    }

    @Test
    public void loginStateAndBackgroundTimeoutSettings() {
        session.setLoginState(2);
        assertEquals(1, session.lockPrefs.getLoginState());
        assertThrows(NullPointerException.class, () -> session.setLoginState(0));

        // Timeout type "1" leaves LockState.config unset; type "0" makes an enabled config with
        // the background-only setting on.
        session.lockPrefs.setLockTimeoutType("1");
        session.enableBackgroundTimeout(RuntimeEnvironment.getApplication());
        assertNull(LockState.config);

        session.lockPrefs.setLockTimeoutType("0");
        session.enableBackgroundTimeout(RuntimeEnvironment.getApplication());
        assertTrue(LockState.config.enabled);
        assertTrue(LockState.config.preferences.getBoolean("ONLY_BACKGROUND_TIMEOUT_PREFERENCE_KEY", false));
    }
}
