/*
 * Provides the PIN lock screen that subclasses extend, for creating, confirming, changing,
 * disabling and checking a four-digit PIN, with optional biometric unlock. Key presses build
 * pinCode through setPinCode, which keeps the dot indicator in step. onPinComplete then acts by
 * mode, checking or saving the PIN through the LockConfig held statically by LockState. Wrong
 * entries in unlock and change modes raise a counter kept in AuthStore preferences, and a count of
 * five or more leads to lockOut. initialize must run before the view fields are used, because the
 * accessors throw while a view or the AuthStore is unset.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import cc.symero.symero.R;
import cc.symero.symero.component.views.KeyboardView;
import cc.symero.symero.component.views.PinCodeRoundView;

import app.security.biometric.AuthStore;
import app.security.biometric.BiometricAuthenticator;
import app.security.biometric.LockConfig;
import androidx.fragment.app.FragmentActivity;
import core.LockState;
import keypad.KeypadListener;
import keyboard.KeyboardKey;
import kotlinsupport.KotlinIntrinsics;

import java.util.Arrays;
import java.util.List;

public abstract class BaseLockActivity extends LockGuardedActivity implements KeypadListener, View.OnClickListener, BiometricAuthenticator.AuthCallback {
    public static final String ACTION_CANCELLED = BaseLockActivity.class.getSimpleName() + ".actionCancelled";
    /**
     * Number of digits in a complete PIN. It also sets the dot indicator length and is passed to
     * every step text.
     */
    public static final int PIN_LENGTH = 4;
    /**
     * Set when any path succeeds. finish() ends the lock session only when this is true.
     */
    public boolean authDone;
    public AuthStore authStore;
    public Button biometricPromptButton;
    public BiometricAuthenticator biometricUiHelper;

    // 0 create, 1 disable, 2 change, 3 confirm new PIN, 4 unlock
    public int mode;
    public TextView stepTextView;

    /**
     * Digits entered so far, at most PIN_LENGTH long. It is changed through setPinCode, except by
     * PinResetThread, which clears it and refreshes the dots itself.
     */
    public String pinCode;
    public TextView hintTextView;
    public TextView forgotTextView;

    /**
     * Holds the PIN entered in mode 0 until the mode 3 entry is compared with it.
     */
    public String firstPinCode;
    public PinCodeRoundView pinCodeRoundView;
    public RelativeLayout pinCodeLayout;
    public KeyboardView keyboardView;

    public LockState authManager;
    /**
     * Read from the launching intent. When true, back is allowed in any mode and the forgot link
     * stays hidden outside mode 4.
     */
    public boolean backable;

    /**
     * Clears the hint text. It is posted on the hint view 3000 ms after a wrong-PIN message and
     * removed before each new post, so only the latest post fires.
     */
    public final BackgroundTask hintResetTask;

    /**
     * Created while the activity is constructed, so it posts to that thread's looper. onError uses
     * it to change the button visibility.
     */
    public final Handler handler = new Handler();

    /**
     * Uses the one LockState shared by all instances, creating it on first use. The screen starts
     * in unlock mode (4) with both PIN strings empty.
     */
    public BaseLockActivity() {
        if (LockState.instance == null) {
            LockState.instance = new LockState();
        }
        LockState instance = LockState.instance;
        KotlinIntrinsics.checkNotNull(instance);
        this.authManager = instance;
        this.mode = 4;
        this.pinCode = "";
        this.firstPinCode = "";
        this.hintResetTask = new BackgroundTask(0, this);
    }

    /**
     * The counter is first raised and written, then onAuthenticated runs, then the counter is set
     * back to 0. After a success it therefore ends at zero.
     */
    public final void markAuthenticated() {
        this.authDone = true;
        AuthStore authStore = this.authStore;
        if (authStore == null) {
            KotlinIntrinsics.throwUninitialized("authStore");
            throw null;
        }
        int attempts = ((SharedPreferences) authStore.prefs).getInt("NUMBER_OF_PASSCODE_ATTEMPTS_PREFERENCE_KEY", 0) + 1;
        SharedPreferences.Editor editor = ((SharedPreferences) authStore.prefs).edit();
        editor.putInt("NUMBER_OF_PASSCODE_ATTEMPTS_PREFERENCE_KEY", attempts);
        editor.apply();
        onAuthenticated();
        AuthStore authStore2 = this.authStore;
        if (authStore2 == null) {
            KotlinIntrinsics.throwUninitialized("authStore");
            throw null;
        }
        SharedPreferences.Editor editor2 = ((SharedPreferences) authStore2.prefs).edit();
        editor2.putInt("NUMBER_OF_PASSCODE_ATTEMPTS_PREFERENCE_KEY", 0);
        editor2.apply();
    }

    public abstract void onAuthenticated();

    public abstract void onForgotClicked();

    @Override
    public final void onKeyPressed(KeyboardKey keyboardKey) {
        if (this.pinCode.length() < PIN_LENGTH) {
            int i = keyboardKey.value;
            if (i == -1) {
                String str = "";
                if (this.pinCode.length() != 0) {
                    String str2 = this.pinCode;
                    str = str2.substring(0, str2.length() - 1);
                    KotlinIntrinsics.checkExpression("this as java.lang.String\u2026ing(startIndex, endIndex)", str);
                }
                setPinCode(str);
                return;
            }
            setPinCode(this.pinCode + i);
        }
    }

    public abstract void onPinIncorrect();

    public abstract void lockOut();

    @Override
    public final void onPinComplete() {
        if (this.pinCode.length() == PIN_LENGTH) {
            int i = this.mode;
            if (i == 1) {
                LockState lockState = this.authManager;
                lockState.getClass();
                LockConfig lockConfig = LockState.config;
                // A missing LockConfig counts as a wrong PIN. On success the stored PIN is
                // replaced with an empty string before the activity closes.
                if ((lockConfig == null || !lockConfig.verifyPin(this.pinCode)) ? false : true) {
                    setResult(RESULT_OK);
                    LockState lockState2 = this.authManager;
                    lockState2.getClass();
                    LockConfig lockConfig2 = LockState.config;
                    if (lockConfig2 != null) {
                        lockConfig2.savePin("");
                    }
                    markAuthenticated();
                    finish();
                    return;
                }
            } else if (i == 0) {
                // Keeps the first entry and moves to confirm mode, with the digits cleared and the
                // step text and forgot link updated.
                this.firstPinCode = this.pinCode;
                setPinCode("");
                this.mode = 3;
                updateStepText();
                updateForgotVisibility();
                return;
            } else if (i == 3) {
                // On a mismatch the mode goes back to 0 before the counting below. The counter is
                // then only read, not raised.
                if (KotlinIntrinsics.areEqual(this.pinCode, this.firstPinCode)) {
                    setResult(RESULT_OK);
                    LockState lockState3 = this.authManager;
                    lockState3.getClass();
                    LockConfig lockConfig3 = LockState.config;
                    if (lockConfig3 != null) {
                        lockConfig3.savePin(this.pinCode);
                    }
                    markAuthenticated();
                    finish();
                    return;
                }
                this.firstPinCode = "";
                setPinCode("");
                this.mode = 0;
                updateStepText();
                updateForgotVisibility();
            } else if (i == 2) {
                LockState lockState4 = this.authManager;
                lockState4.getClass();
                LockConfig lockConfig4 = LockState.config;
                // A correct old PIN switches to create mode without closing, so the user next
                // enters and confirms the new PIN.
                if ((lockConfig4 == null || !lockConfig4.verifyPin(this.pinCode)) ? false : true) {
                    this.mode = 0;
                    updateStepText();
                    updateForgotVisibility();
                    setPinCode("");
                    markAuthenticated();
                    return;
                }
            } else if (i == 4) {
                LockState lockState5 = this.authManager;
                lockState5.getClass();
                LockConfig lockConfig5 = LockState.config;
                if ((lockConfig5 == null || !lockConfig5.verifyPin(this.pinCode)) ? false : true) {
                    setResult(RESULT_OK);
                    markAuthenticated();
                    finish();
                    return;
                }
            } else {
                return;
            }
            // Failed attempts are only counted while unlocking or changing the PIN
            int i2 = this.mode;
            int i3;
            if (i2 == 4 || i2 == 2) {
                AuthStore authStore = this.authStore;
                if (authStore == null) {
                    KotlinIntrinsics.throwUninitialized("authStore");
                    throw null;
                }
                i3 = ((SharedPreferences) authStore.prefs).getInt("NUMBER_OF_PASSCODE_ATTEMPTS_PREFERENCE_KEY", 0) + 1;
                SharedPreferences.Editor editor = ((SharedPreferences) authStore.prefs).edit();
                editor.putInt("NUMBER_OF_PASSCODE_ATTEMPTS_PREFERENCE_KEY", i3);
                editor.apply();
            } else {
                AuthStore authStore2 = this.authStore;
                if (authStore2 == null) {
                    KotlinIntrinsics.throwUninitialized("authStore");
                    throw null;
                }
                i3 = ((SharedPreferences) authStore2.prefs).getInt("NUMBER_OF_PASSCODE_ATTEMPTS_PREFERENCE_KEY", 0);
            }
            // Example: a counter of 3 before a wrong unlock becomes 4, which is below 5, so the
            // hint shows 5 - 4 = 1 attempt left. From 4 it becomes 5, lockOut runs and the counter
            // is reset to 0.
            if (i3 >= 5) {
                lockOut();
                AuthStore authStore3 = this.authStore;
                if (authStore3 == null) {
                    KotlinIntrinsics.throwUninitialized("authStore");
                    throw null;
                }
                SharedPreferences.Editor editor2 = ((SharedPreferences) authStore3.prefs).edit();
                editor2.putInt("NUMBER_OF_PASSCODE_ATTEMPTS_PREFERENCE_KEY", 0);
                editor2.apply();
            } else {
                int i5 = this.mode;
                // The remaining-attempts hint appears only in modes 4 and 2. Other modes only get
                // onPinIncorrect.
                if (i5 == 4 || i5 == 2) {
                    int i6 = 5 - i3;
                    TextView textView = this.hintTextView;
                    if (textView == null) {
                        KotlinIntrinsics.throwUninitialized("mHintTextView");
                        throw null;
                    }
                    textView.setText(getString(R.string.pin_code_hint_text, Integer.valueOf(i6)));
                    TextView textView2 = this.hintTextView;
                    if (textView2 == null) {
                        KotlinIntrinsics.throwUninitialized("mHintTextView");
                        throw null;
                    }
                    textView2.removeCallbacks(this.hintResetTask);
                    TextView textView3 = this.hintTextView;
                    if (textView3 == null) {
                        KotlinIntrinsics.throwUninitialized("mHintTextView");
                        throw null;
                    }
                    textView3.postDelayed(this.hintResetTask, 3000L);
                }
                onPinIncorrect();
            }
            // Runs the reset on the UI thread after every failure, clearing the digits and shaking
            // the keyboard.
            runOnUiThread(new PinResetThread(this));
        }
    }

    @Override
    public void onClick(View view) {
        KotlinIntrinsics.checkParameter("view", view);
        onForgotClicked();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pin_code);
        Context applicationContext = getApplicationContext();
        KotlinIntrinsics.checkExpression("this.applicationContext", applicationContext);
        this.authStore = new AuthStore(applicationContext);
        Intent intent = getIntent();
        KotlinIntrinsics.checkExpression("intent", intent);
        initialize(intent);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        KotlinIntrinsics.checkParameter("intent", intent);
        super.onNewIntent(intent);
        initialize(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        BiometricAuthenticator biometricHelper = getBiometricHelper();
        BiometricPrompt biometricPrompt = biometricHelper.prompt;
        if (biometricPrompt != null) {
            biometricPrompt.cancelAuthentication();
        }
        biometricHelper.prompt = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Biometrics are offered only in unlock mode on API 23 or higher. They also need success,
        // an available helper and the fingerprint preference set to true. If authenticate()
        // returns false, the button is hidden again.
        if (this.mode == 4 && Build.VERSION.SDK_INT >= 23) {
            int status = BiometricManager.from(this).canAuthenticate();
            try {
                if (status == BiometricManager.BIOMETRIC_SUCCESS && getBiometricHelper().isAvailable()) {
                    LockState lockState = this.authManager;
                    lockState.getClass();
                    LockConfig lockConfig = LockState.config;
                    Boolean fingerprintEnabled = lockConfig != null ? Boolean.valueOf(lockConfig.preferences.getBoolean("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY", true)) : null;
                    if (KotlinIntrinsics.areEqual(fingerprintEnabled, Boolean.TRUE)) {
                        getBiometricButton().setVisibility(0);
                        if (getBiometricHelper().authenticate()) {
                            return;
                        }
                    }
                }
                getBiometricButton().setVisibility(4);
                return;
            } catch (SecurityException e) {
                // The exception is discarded, and the button is hidden by the line below.
                e.toString();
            }
        }
        getBiometricButton().setVisibility(4);
    }

    @Override
    public final void onSuccess(BiometricPrompt.AuthenticationResult result) {
        KotlinIntrinsics.checkParameter("result", result);
        setResult(RESULT_OK);
        markAuthenticated();
        finish();
    }

    @Override
    public final void onError(int i, CharSequence charSequence) {
        KotlinIntrinsics.checkParameter("errString", charSequence);
        this.handler.post(new VisibilityUpdater(i, this));
    }

    @Override
    public final void onFailure() {
    }

    @Override
    public final void finish() {
        super.finish();
        if (this.authDone) {
            LockState lockState = this.authManager;
            lockState.getClass();
            LockConfig lockConfig = LockState.config;
            if (lockConfig != null) {
                lockConfig.finishSession();
            }
        }
        overridePendingTransition(R.anim.nothing, R.anim.slide_down);
    }

    /**
     * Without extras, mode and backable keep their previous values, which are 4 and false for a
     * fresh activity. Errors while enabling the app lock are swallowed, so LockState.config may
     * still be null; each later use checks for that.
     */
    public final void initialize(Intent intent) {
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
        View buttonView = findViewById(R.id.biometric_prompt_dialog_button);
        KotlinIntrinsics.checkExpression("this.findViewById<Button\u2026ric_prompt_dialog_button)", buttonView);
        this.biometricPromptButton = (Button) buttonView;
        this.biometricUiHelper = new BiometricAuthenticator(this, this);
        getBiometricButton().setOnClickListener(new ToolbarNavigationListener(this, 0));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.mode = extras.getInt("type", 4);
            this.backable = extras.getBoolean("backable", false);
        }
        try {
            LockState lockState = this.authManager;
            lockState.getClass();
            if (LockState.config == null) {
                LockState lockState2 = this.authManager;
                Class<?> cls = getClass();
                lockState2.getClass();
                lockState2.enableAppLock(this, cls);
            }
        } catch (Exception e) {
            e.toString();
        }
        LockState lockState3 = this.authManager;
        lockState3.getClass();
        LockConfig lockConfig = LockState.config;
        if (lockConfig != null) {
            // Clears the cancelled flag each time the screen is initialized.
            SharedPreferences.Editor editor = lockConfig.preferences.edit();
            editor.putBoolean("PIN_CHALLENGE_CANCELLED_PREFERENCE_KEY", false);
            editor.apply();
        }
        View layoutView = findViewById(R.id.pin_code_layout);
        KotlinIntrinsics.checkExpression("this.findViewById<Relati\u2026ut>(R.id.pin_code_layout)", layoutView);
        this.pinCodeLayout = (RelativeLayout) layoutView;
        View stepView = findViewById(R.id.pin_code_step_textview);
        KotlinIntrinsics.checkExpression("this.findViewById<TextVi\u2026d.pin_code_step_textview)", stepView);
        this.stepTextView = (TextView) stepView;
        View roundView = findViewById(R.id.pin_code_round_view);
        KotlinIntrinsics.checkExpression("this.findViewById<PinCod\u2026R.id.pin_code_round_view)", roundView);
        PinCodeRoundView pinCodeRoundView = (PinCodeRoundView) roundView;
        this.pinCodeRoundView = pinCodeRoundView;
        pinCodeRoundView.setPinLength(PIN_LENGTH);
        View hintView = findViewById(R.id.pin_code_hint_textview);
        KotlinIntrinsics.checkExpression("this.findViewById<TextVi\u2026d.pin_code_hint_textview)", hintView);
        this.hintTextView = (TextView) hintView;
        View forgotView = findViewById(R.id.pin_code_forgot_textview);
        KotlinIntrinsics.checkExpression("this.findViewById<TextVi\u2026pin_code_forgot_textview)", forgotView);
        TextView textView = (TextView) forgotView;
        this.forgotTextView = textView;
        textView.setOnClickListener(this);
        View keyboardViewView = findViewById(R.id.pin_code_keyboard_view);
        KotlinIntrinsics.checkExpression("this.findViewById<Keyboa\u2026d.pin_code_keyboard_view)", keyboardViewView);
        KeyboardView keyboardView = (KeyboardView) keyboardViewView;
        this.keyboardView = keyboardView;
        keyboardView.setKeyboardButtonClickedListener(this);
        ImageView imageView = (ImageView) findViewById(R.id.pin_code_logo_imageview);
        // Small screens with biometrics available get tighter padding instead of the logo
        logo:
        {
            // A height of 2040 pixels or more, or no usable biometrics, falls through to the logo
            // branch.
            if (getResources().getDisplayMetrics().heightPixels < 2040) {
                BiometricAuthenticator biometricHelper = getBiometricHelper();
                FragmentActivity activity = biometricHelper.activity;
                BiometricManager biometricManager = BiometricManager.from(activity);
                boolean canAuthenticate = biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
                if (canAuthenticate) {
                    RelativeLayout relativeLayout = this.pinCodeLayout;
                    if (relativeLayout == null) {
                        KotlinIntrinsics.throwUninitialized("mPinCodeLayout");
                        throw null;
                    }
                    relativeLayout.setPadding(0, 15, 0, 15);
                    break logo;
                }
            }
            LockState lockState4 = this.authManager;
            lockState4.getClass();
            LockConfig lockConfig2 = LockState.config;
            if (lockConfig2 != null) {
                SharedPreferences.Editor editor2 = lockConfig2.preferences.edit();
                // The logo id is written and then read back, so when a LockConfig exists the logo
                // is always shown. Without one, logoId is null and the image keeps its layout
                // visibility.
                editor2.putInt("LOGO_ID_PREFERENCE_KEY", R.drawable.logo);
                editor2.apply();
            }
            LockState lockState5 = this.authManager;
            lockState5.getClass();
            LockConfig lockConfig3 = LockState.config;
            Integer logoId = lockConfig3 != null ? Integer.valueOf(lockConfig3.preferences.getInt("LOGO_ID_PREFERENCE_KEY", -1)) : null;
            if (logoId != null && logoId.intValue() != -1) {
                imageView.setVisibility(0);
                imageView.setImageResource(logoId.intValue());
            }
        }
        TextView textView2 = this.forgotTextView;
        if (textView2 == null) {
            KotlinIntrinsics.throwUninitialized("mForgotTextView");
            throw null;
        }
        textView2.setText(R.string.pin_code_forgot_text);
        // Both updates depend on mode and backable, so they run after the extras are read.
        updateForgotVisibility();
        updateStepText();
    }

    /**
     * Throws if called before initialize has created the helper.
     */
    public final BiometricAuthenticator getBiometricHelper() {
        BiometricAuthenticator biometricAuthenticator = this.biometricUiHelper;
        if (biometricAuthenticator != null) {
            return biometricAuthenticator;
        }
        KotlinIntrinsics.throwUninitialized("mBiometricUiHelper");
        throw null;
    }

    /**
     * Throws if called before initialize has found the button.
     */
    public final Button getBiometricButton() {
        Button button = this.biometricPromptButton;
        if (button != null) {
            return button;
        }
        KotlinIntrinsics.throwUninitialized("mBiometricPromptButton");
        throw null;
    }

    /**
     * Mode 4 always shows the link. Other modes show it only when the preference allows it
     * (default true), the mode is neither 0 nor 3, and the screen is not backable. Otherwise the
     * link is GONE (8).
     */
    public final void updateForgotVisibility() {
        int i = this.mode;
        int i2 = 0;
        if (4 != i) {
            Boolean showForgot;
            LockState lockState = this.authManager;
            lockState.getClass();
            LockConfig lockConfig = LockState.config;
            if (lockConfig != null) {
                int i3 = this.mode;
                showForgot = Boolean.valueOf(lockConfig.preferences.getBoolean("SHOW_FORGOT_PREFERENCE_KEY", true) && i3 != 0 && i3 != 3);
            } else {
                showForgot = null;
            }
            if (!KotlinIntrinsics.areEqual(showForgot, Boolean.TRUE) || this.backable) {
                i2 = 8;
            }
        }
        TextView textView = this.forgotTextView;
        if (textView != null) {
            textView.setVisibility(i2);
        } else {
            KotlinIntrinsics.throwUninitialized("mForgotTextView");
            throw null;
        }
    }

    @Override
    public final void onBackPressed() {
        List<Integer> exitModes = Arrays.asList(2, 1);

        int i = this.mode;
        if (exitModes.contains(Integer.valueOf(i)) || this.backable) {
            int i2 = this.mode;
            if (i2 == 4 || i2 == 2) {
                LockState lockState = this.authManager;
                lockState.getClass();
                if (LockState.config != null) {
                    LockConfig.skipResumeCheck = true;
                }
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            super.onBackPressed();
        }
    }

    /**
     * Keeps the dot indicator in step with the PIN length.
     */
    public final void setPinCode(String str) {
        KotlinIntrinsics.checkParameter("pinCode", str);
        this.pinCode = str;
        PinCodeRoundView pinCodeRoundView = this.pinCodeRoundView;
        if (pinCodeRoundView != null) {
            pinCodeRoundView.refresh(str.length());
        } else {
            KotlinIntrinsics.throwUninitialized("mPinCodeRoundView");
            throw null;
        }
    }

    /**
     * Picks the step text for the current mode, each formatted with PIN_LENGTH. An unknown mode
     * sets null text.
     */
    public final void updateStepText() {
        TextView textView = this.stepTextView;
        if (textView == null) {
            KotlinIntrinsics.throwUninitialized("mStepTextView");
            throw null;
        }
        int i = this.mode;
        String string = null;
        if (i == 1) {
            string = getString(R.string.pin_code_step_disable, Integer.valueOf(PIN_LENGTH));
        } else if (i == 0) {
            string = getString(R.string.pin_code_step_create, Integer.valueOf(PIN_LENGTH));
        } else if (i == 2) {
            string = getString(R.string.pin_code_step_change, Integer.valueOf(PIN_LENGTH));
        } else if (i == 4) {
            string = getString(R.string.pin_code_step_unlock, Integer.valueOf(PIN_LENGTH));
        } else if (i == 3) {
            string = getString(R.string.pin_code_step_enable_confirm, Integer.valueOf(PIN_LENGTH));
        }
        textView.setText(string);
    }
}
