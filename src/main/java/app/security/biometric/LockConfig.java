package app.security.biometric;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

import app.ui.BaseLockActivity;

/**
 * The app lock's settings and session: the stored PIN, when the app was last active, and the two
 * one-shot flags that skip or force the next check of a lock-guarded screen.
 */
public final class LockConfig {
    /**
     * How long the app may stay in the background (since the last pause, or the last user
     * interaction when ONLY_BACKGROUND_TIMEOUT_PREFERENCE_KEY is on) before a resume asks for the
     * PIN again.
     */
    public static final long LOCK_TIMEOUT_MILLIS = 60_000L;

    private static final String PIN_HASH_PREFERENCE_KEY = "PIN_HASH_PREFERENCE_KEY";
    private static final String PIN_SALT_PREFERENCE_KEY = "PIN_SALT_PREFERENCE_KEY";
    public static final String LAST_ACTIVE_MILLIS_PREFERENCE_KEY = "LAST_ACTIVE_MILLIS_PREFERENCE_KEY";

    /**
     * One-shot: the next guarded resume skips its check and clears this. Set when the user backs
     * out of the PIN screen and before the app opens a screen of its own that must not lock.
     */
    public static boolean skipResumeCheck;

    /**
     * Forces the lock on the next check while a PIN exists; cleared by finishSession.
     */
    public static boolean lockRequested;

    public final Context context;
    public final SharedPreferences preferences;
    public final Class<?> lockActivity;
    public boolean enabled;
    public final Set<String> excludedClasses = new HashSet<>();

    @SuppressWarnings("deprecation")
    public LockConfig(Context context, Class<?> lockActivity) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.lockActivity = lockActivity;
    }

    /**
     * Whether a PIN is stored.
     */
    public boolean getPinEnabled() {
        return !this.preferences.getString(PIN_HASH_PREFERENCE_KEY, "").isEmpty();
    }

    /**
     * Stores the PIN (only its salted hash is kept); an empty PIN removes the stored one.
     */
    public void savePin(String pin) {
        SharedPreferences.Editor editor = this.preferences.edit();
        if (pin == null || pin.isEmpty()) {
            editor.remove(PIN_HASH_PREFERENCE_KEY);
            editor.remove(PIN_SALT_PREFERENCE_KEY);
        } else {
            byte[] saltBytes = new byte[16];
            new SecureRandom().nextBytes(saltBytes);
            String salt = toHex(saltBytes);
            editor.putString(PIN_SALT_PREFERENCE_KEY, salt);
            editor.putString(PIN_HASH_PREFERENCE_KEY, hash(salt, pin));
        }
        editor.apply();
    }

    /**
     * True only when a PIN is stored and the given one is the same.
     */
    public boolean verifyPin(String pin) {
        String stored = this.preferences.getString(PIN_HASH_PREFERENCE_KEY, "");
        if (pin == null || stored.isEmpty()) {
            return false;
        }
        String salt = this.preferences.getString(PIN_SALT_PREFERENCE_KEY, "");
        return MessageDigest.isEqual(stored.getBytes(StandardCharsets.US_ASCII), hash(salt, pin).getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Marks the session active now: the timeout counts from here, and a forced lock is satisfied.
     */
    public void finishSession() {
        this.preferences.edit().putLong(LAST_ACTIVE_MILLIS_PREFERENCE_KEY, System.currentTimeMillis()).apply();
        lockRequested = false;
    }

    /**
     * Whether the given screen must ask for the PIN now. The PIN screen itself never does, and
     * nothing locks without a stored PIN. Otherwise a forced lock, a session that was never marked
     * active, and a session idle longer than LOCK_TIMEOUT_MILLIS all lock.
     */
    public boolean shouldLock(Activity activity) {
        if (activity instanceof BaseLockActivity) {
            return false;
        }
        if (!getPinEnabled()) {
            return false;
        }
        if (lockRequested) {
            return true;
        }
        long lastActive = this.preferences.getLong(LAST_ACTIVE_MILLIS_PREFERENCE_KEY, 0L);
        if (lastActive <= 0L) {
            return true;
        }
        long idle = System.currentTimeMillis() - lastActive;
        // A clock set back makes the idle time negative; that locks too.
        return idle < 0L || idle > LOCK_TIMEOUT_MILLIS;
    }

    private static String hash(String salt, String pin) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return toHex(digest.digest((salt + pin).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return builder.toString();
    }
}
