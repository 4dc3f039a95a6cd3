/*
 * Drives CustomPinLockActivity under Robolectric by clicking its keypad views, opening it with a
 * "type" extra (0, 1, 2 and 4 as these tests use them) and a "backable" extra, then checks its
 * texts, dots, finish state and result code. The PIN, the failed-attempt count and the fingerprint
 * flag live in LockState.config's preferences, which the helpers read directly. Static LockConfig
 * flags and BroadcastRegistry.instance are reset before each test because they survive from one
 * activity to the next. TestKeyStore is registered as the "AndroidKeyStore" provider in one test
 * so that the biometric prompt can create its key.
 */
package cc.symero.symero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import app.security.biometric.BiometricAuthenticator;
import app.security.biometric.LockConfig;
import broadcast.BroadcastRegistry;
import cc.symero.symero.component.activity.CustomPinLockActivity;
import cc.symero.symero.component.activity.SettingsActivity;
import cc.symero.symero.component.views.PinCodeRoundView;
import core.LockState;
import keyboard.KeyboardKey;

/** The PIN screen driven through its keypad. */
@RunWith(RobolectricTestRunner.class)
public class PinScreenTest {
    /**
     * Indexed by digit value, so tap can turn the character '0' to '9' into its button with key -
     * '0'.
     */
    private static final int[] DIGITS = {R.id.pin_code_button_0, R.id.pin_code_button_1, R.id.pin_code_button_2,
            R.id.pin_code_button_3, R.id.pin_code_button_4, R.id.pin_code_button_5, R.id.pin_code_button_6,
            R.id.pin_code_button_7, R.id.pin_code_button_8, R.id.pin_code_button_9};

    @Before
    public void resetProcessState() {
        LockConfig.skipResumeCheck = false;
        LockConfig.lockRequested = false;
        // Cleared so each test starts with no registry left by an earlier one.
        BroadcastRegistry.instance = null;
    }

    private static void storePin(String pin) {
        // Enables the app lock with this screen as its lock screen and saves the PIN, as before an
        // unlock.
        GlobalApplication.sessionManager.lockManager.enableAppLock(RuntimeEnvironment.getApplication(), CustomPinLockActivity.class);
        LockState.config.savePin(pin);
    }

    /**
     * "type" picks the screen's mode and "backable" decides whether back may leave it.
     */
    private static CustomPinLockActivity open(int type, boolean backable) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomPinLockActivity.class)
                .putExtra("type", type).putExtra("backable", backable);
        return Robolectric.buildActivity(CustomPinLockActivity.class, intent).setup().get();
    }

    /** Taps the keypad: digits, and '<' for delete. */
    private static void tap(Activity activity, String keys) {
        for (char key : keys.toCharArray()) {
            // Any character other than '<' or a digit would index outside DIGITS.
            activity.findViewById(key == '<' ? R.id.pin_code_button_delete : DIGITS[key - '0']).performClick();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return LockState.config.preferences;
    }

    private static int attempts() {
        // The count of failed entries, 0 when none is stored.
        return prefs().getInt("NUMBER_OF_PASSCODE_ATTEMPTS_PREFERENCE_KEY", 0);
    }

    private static int dots(Activity activity) {
        return ((PinCodeRoundView) activity.findViewById(R.id.pin_code_round_view)).getFilledDots();
    }

    private static void assertFinishedWith(Activity activity, int resultCode) {
        assertTrue(activity.isFinishing());
        // Checks both that the screen is closing and the result it handed back.
        assertEquals(resultCode, shadowOf(activity).getResultCode());
    }

    @Test
    public void createAsksTwiceThenStoresThePin() {
        CustomPinLockActivity pin = open(0, true);
        // In mode 0 the first four digits only move to the confirmation step; the screen stays
        // open.
        tap(pin, "1234");
        assertEquals(pin.getString(R.string.pin_code_step_enable_confirm, 4), text(pin, R.id.pin_code_step_textview));
        assertFalse(pin.isFinishing());
        tap(pin, "1234");
        assertFinishedWith(pin, Activity.RESULT_OK);
        assertTrue(LockState.config.verifyPin("1234"));
    }

    @Test
    public void createRestartsOnMismatchWithoutCountingAFailure() {
        CustomPinLockActivity pin = open(0, true);
        // "12345678" is 1234 then a mismatching 5678, which returns to the create step with the
        // mismatch hint, stores no PIN and counts no failure.
        tap(pin, "12345678");
        assertEquals(pin.getString(R.string.pin_code_step_create, 4), text(pin, R.id.pin_code_step_textview));
        assertEquals(pin.getString(R.string.pin_code_mismatch_text), text(pin, R.id.pin_code_hint_textview));
        assertFalse(LockState.config.getPinEnabled());
        assertEquals(0, attempts());
        tap(pin, "43214321");
        assertFinishedWith(pin, Activity.RESULT_OK);
        assertTrue(LockState.config.verifyPin("4321"));
    }

    @Test
    public void unlockWithTheRightPinMarksTheSessionActive() {
        storePin("1234");
        // Set beforehand so the test shows that a correct unlock clears it and stamps the
        // last-active time.
        LockConfig.lockRequested = true;
        CustomPinLockActivity pin = open(4, false);
        tap(pin, "1234");
        assertFinishedWith(pin, Activity.RESULT_OK);
        assertFalse(LockConfig.lockRequested);
        assertTrue(prefs().getLong(LockConfig.LAST_ACTIVE_MILLIS_PREFERENCE_KEY, 0L) > 0L);
    }

    @Test
    public void wrongPinShowsAttemptsLeftClearsItAndShakes() {
        storePin("1234");
        CustomPinLockActivity pin = open(4, false);
        // One failure leaves 4 attempts in the hint, clears the dots and starts an animation on
        // the keypad; after 3 seconds the hint is emptied.
        tap(pin, "1111");
        assertEquals(pin.getString(R.string.pin_code_hint_text, 4), text(pin, R.id.pin_code_hint_textview));
        assertEquals(0, dots(pin));
        assertNotNull(pin.findViewById(R.id.pin_code_keyboard_view).getAnimation());
        assertFalse(pin.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", text(pin, R.id.pin_code_hint_textview));
    }

    @Test
    public void fifthFailureLocksOutAndResetsTheCount() {
        storePin("1234");
        CustomPinLockActivity pin = open(4, false);
        // Four wrong entries leave the count at 4 and the hint at 1; the fifth resets the count to
        // 0, disables the PIN and finishes cancelled.
        tap(pin, "1111".repeat(4));
        assertEquals(4, attempts());
        assertEquals(pin.getString(R.string.pin_code_hint_text, 1), text(pin, R.id.pin_code_hint_textview));
        assertFalse(pin.isFinishing());
        tap(pin, "1111");
        assertEquals(0, attempts());
        assertFalse(LockState.config.getPinEnabled());
        assertFinishedWith(pin, Activity.RESULT_CANCELED);
    }

    @Test
    public void changeChecksTheOldPinCountingFailuresThenCreatesANewOne() {
        storePin("1234");
        // In mode 2 a wrong old PIN counts one failure, and the right one resets the count to 0
        // and moves to the create step, where the new PIN is entered twice.
        CustomPinLockActivity pin = open(2, true);
        tap(pin, "9999");
        assertEquals(1, attempts());
        tap(pin, "1234");
        assertEquals(0, attempts());
        assertEquals(pin.getString(R.string.pin_code_step_create, 4), text(pin, R.id.pin_code_step_textview));
        tap(pin, "56785678");
        assertFinishedWith(pin, Activity.RESULT_OK);
        assertTrue(LockState.config.verifyPin("5678"));
        assertFalse(LockState.config.verifyPin("1234"));
    }

    @Test
    public void disableClearsThePinAndDoesNotCountFailures() {
        storePin("1234");
        CustomPinLockActivity pin = open(1, true);
        // In mode 1 a wrong entry is neither counted nor hinted; the right one disables the PIN
        // and turns the fingerprint flag off.
        tap(pin, "9999");
        assertEquals(0, attempts());
        assertEquals("", text(pin, R.id.pin_code_hint_textview));
        tap(pin, "1234");
        assertFinishedWith(pin, Activity.RESULT_OK);
        assertFalse(LockState.config.getPinEnabled());
        assertFalse(prefs().getBoolean("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY", true));
    }

    @Test
    public void deleteRemovesTheLastDigitAndAFullEntryTakesNoMoreKeys() {
        storePin("1234");
        CustomPinLockActivity pin = open(4, false);
        // "12<" leaves "1"; of the next two deletes the first empties the entry and the second has
        // nothing to remove.
        tap(pin, "12<");
        assertEquals("1", pin.pinCode);
        assertEquals(1, dots(pin));
        tap(pin, "<<");
        assertEquals("", pin.pinCode);
        // Once four digits are entered, neither a delete nor another digit changes the entry.
        pin.setPinCode("9876");
        pin.onKeyPressed(new KeyboardKey(KeyboardKey.DELETE_VALUE));
        pin.onKeyPressed(new KeyboardKey(5));
        assertEquals("9876", pin.pinCode);
    }

    @Test
    public void forgotClearsThePinAndClosesEveryGuardedScreen() {
        storePin("1234");
        // Opened first so the test can show that the forgot link closes it along with the PIN
        // screen.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CustomPinLockActivity pin = open(4, false);
        View forgot = pin.findViewById(R.id.pin_code_forgot_textview);
        assertEquals(View.VISIBLE, forgot.getVisibility());
        forgot.performClick();
        assertTrue(settings.isFinishing());
        assertFinishedWith(pin, Activity.RESULT_CANCELED);
        assertFalse(LockState.config.getPinEnabled());
        assertFalse(prefs().getBoolean("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY", true));
        // Forgetting also sets the lock timeout type to "1".
        assertEquals("1", GlobalApplication.sessionManager.lockPrefs.getLockTimeoutType());
        // The forgot link is hidden in mode 2.
        assertEquals(View.GONE, open(2, true).findViewById(R.id.pin_code_forgot_textview).getVisibility());
    }

    @Test
    public void backLeavesOnlyWhenAllowedAndSkipsOneCheck() {
        storePin("1234");
        CustomPinLockActivity locked = open(4, false);
        // Mode 4 without backable ignores back; mode 1 without backable finishes but leaves
        // skipResumeCheck false; only a backable screen finishes cancelled and sets it.
        locked.onBackPressed();
        assertFalse(locked.isFinishing());
        assertFalse(LockConfig.skipResumeCheck);

        CustomPinLockActivity disable = open(1, false);
        disable.onBackPressed();
        assertTrue(disable.isFinishing());
        assertFalse(LockConfig.skipResumeCheck);

        CustomPinLockActivity backable = open(4, true);
        backable.onBackPressed();
        assertFinishedWith(backable, Activity.RESULT_CANCELED);
        assertTrue(LockConfig.skipResumeCheck);
    }

    @Test
    public void biometricErrorsToggleTheButtonAndSuccessUnlocks() throws Exception {
        storePin("1234");
        CustomPinLockActivity pin = open(4, false);
        View button = pin.findViewById(R.id.biometric_prompt_dialog_button);
        BiometricAuthenticator authenticator = pin.getBiometricHelper();
        // Each row pairs an error code with the button visibility expected after it; rows run in
        // order, so each one changes the state left by the one before.
        int[][] codeToVisibility = {{5, View.VISIBLE}, {7, View.INVISIBLE}, {10, View.VISIBLE}, {7, View.INVISIBLE},
                {13, View.VISIBLE}, {1, View.VISIBLE}};
        for (int[] row : codeToVisibility) {
            authenticator.onAuthenticationError(row[0], "error");
            // Runs any posted work before the visibility is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("code " + row[0], row[1], button.getVisibility());
        }
        // The result's constructor is not public, so it is reached through reflection and built
        // with no crypto object and an authentication type of 2.
        Constructor<BiometricPrompt.AuthenticationResult> result = BiometricPrompt.AuthenticationResult.class
                .getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
        result.setAccessible(true);
        authenticator.onAuthenticationSucceeded(result.newInstance(null, 2));
        assertFinishedWith(pin, Activity.RESULT_OK);
    }

    @Test
    public void biometricButtonShowsInUnlockModeWithBiometricsAndThePreference() {
        storePin("1234");
        // Installed so the prompt can generate and load its key; it is removed by name in finally
        // so other tests never see it.
        Security.addProvider(new TestKeyStore());
        try {
            ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
            // Makes the device report usable biometrics and a secure keyguard, the state in which
            // the button can show.
            biometrics.setCanAuthenticate(true);
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
            int button = R.id.biometric_prompt_dialog_button;
            // The button shows only in mode 4 with biometrics available, the fingerprint flag on
            // and key generation succeeding; each later line removes one of these.
            assertEquals(View.VISIBLE, open(4, false).findViewById(button).getVisibility());
            assertEquals(View.INVISIBLE, open(2, true).findViewById(button).getVisibility());
            prefs().edit().putBoolean("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY", false).apply();
            assertEquals(View.INVISIBLE, open(4, false).findViewById(button).getVisibility());
            prefs().edit().putBoolean("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY", true).apply();
            TestKeyStore.refuseKeys = true;
            assertEquals(View.INVISIBLE, open(4, false).findViewById(button).getVisibility());
            TestKeyStore.refuseKeys = false;
            biometrics.setCanAuthenticate(false);
            assertEquals(View.INVISIBLE, open(4, false).findViewById(button).getVisibility());
        } finally {
            TestKeyStore.refuseKeys = false;
            Security.removeProvider("AndroidKeyStore");
        }
    }

    /** An in-memory "AndroidKeyStore" (Robolectric has none), so the prompt's key can be made. */
    public static final class TestKeyStore extends Provider {
        /**
         * Shared by Generator and Store, keyed by alias, so a key made by one is found by the
         * other; nothing clears it between tests.
         */
        static final Map<String, Key> KEYS = new HashMap<>();
        /** As a keystore does when no biometric is enrolled or the lock screen is not secure. */
        static boolean refuseKeys;

        public TestKeyStore() {
            super("AndroidKeyStore", "1.0", "test key store");
            // Maps the JCA service names to class names, which the framework instantiates by
            // reflection, so both nested classes must be public with no-argument constructors.
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        /**
         * Takes the alias from the KeyGenParameterSpec given to init, then makes a random 16-byte
         * AES key and files it under that alias.
         */
        public static final class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override protected void engineInit(SecureRandom random) { }
            @Override protected void engineInit(int keySize, SecureRandom random) { }
            @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random)
                    throws InvalidAlgorithmParameterException {
                // Failing init with these parameters is how the test makes the button's key setup
                // fail.
                if (refuseKeys) {
                    throw new InvalidAlgorithmParameterException("Secure lock screen must be enabled");
                }
                // The cast expects the spec to be a KeyGenParameterSpec.
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }
            @Override protected SecretKey engineGenerateKey() {
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        /**
         * A key store backed only by KEYS: it holds secret-key entries by alias, has no
         * certificates, and loading or storing does nothing.
         */
        public static final class Store extends KeyStoreSpi {
            @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
            /**
             * Keys given as raw bytes and certificate entries are ignored.
             */
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            @Override public void engineStore(OutputStream stream, char[] password) { }
            @Override public void engineLoad(InputStream stream, char[] password) { }
        }
    }
}
