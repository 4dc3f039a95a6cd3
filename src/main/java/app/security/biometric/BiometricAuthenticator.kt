/*
 * Wraps AndroidX BiometricPrompt around an AES/CBC/PKCS7 cipher whose key lives in the Android
 * keystore and requires user authentication. authenticate generates a key under one fixed alias
 * and loads it, then initialises a cipher for encryption. The prompt is shown, bound to that
 * cipher, only if this setup succeeds and isAvailable confirms an enrolled biometric and a secure
 * lock screen. The prompt's outcomes arrive at this class's overrides, which pass them unchanged
 * to the AuthCallback given at construction.
 */
package app.security.biometric

import android.app.KeyguardManager
import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import cc.symero.symero.R
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

class BiometricAuthenticator(
    @JvmField
    val activity: FragmentActivity,
    private val callback: AuthCallback
) : BiometricPrompt.AuthenticationCallback() {

    /**
     * The keystore instance is created on the first authenticate call and reused after that, while
     * the cipher is rebuilt on every call.
     */
    private var keyStore: KeyStore? = null
    private var keyGenerator: KeyGenerator? = null
    private var cipher: Cipher? = null
    @JvmField
    var prompt: BiometricPrompt? = null

    // check if biometrics are available and the device is secured by a lock screen
    fun isAvailable(): Boolean {

        var isDeviceSecure = false
        // canAuthenticate returns BIOMETRIC_SUCCESS only when biometric hardware exists and a
        // biometric is enrolled; if it does not, the keyguard is never queried and false is
        // returned.
        if (BiometricManager.from(activity).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
            val keyguardManager = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            isDeviceSecure = keyguardManager.isDeviceSecure
        }
        return isDeviceSecure
    }

    // authenticate user by device biometric
    fun authenticate(): Boolean {
        var cryptoObject: BiometricPrompt.CryptoObject? = null
        var canAuthenticateWithBiometric = false

        try {
            if (keyStore===null){
                keyStore = KeyStore.getInstance("AndroidKeyStore")
            }
            // The key is generated before load because getKey on the line after needs a loaded
            // keystore, and AndroidKeyStore takes a null stream.
            createKey()
            keyStore!!.load(null)
            // If no key exists under the alias, the cast of null throws a NullPointerException,
            // which the RuntimeException branch below turns into false.
            val secretKey = keyStore!!.getKey("my_key", null) as SecretKey
            cipher = Cipher.getInstance(
                KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7
            )
            // For a key that needs user authentication, init can succeed beforehand, but the
            // cipher can only encrypt after the prompt authenticates it through the CryptoObject.
            cipher?.init(Cipher.ENCRYPT_MODE, secretKey)
            canAuthenticateWithBiometric = true
        } catch (e: NoSuchPaddingException) {
            canAuthenticateWithBiometric = false
        } catch (e: KeyStoreException) {
            canAuthenticateWithBiometric = false
        } catch (e: CertificateException) {
            canAuthenticateWithBiometric = false
        } catch (e: UnrecoverableKeyException) {
            canAuthenticateWithBiometric = false
        } catch (e: IOException) {
            canAuthenticateWithBiometric = false
        } catch (e: NoSuchAlgorithmException) {
            canAuthenticateWithBiometric = false
        } catch (e: InvalidKeyException) {
            canAuthenticateWithBiometric = false
        } catch (e: RuntimeException) {
            // Key generation failures, such as no enrolled biometric or no secure lock screen.
            canAuthenticateWithBiometric = false
        }
        // The CryptoObject is built only after cipher init succeeded, so cipher is non-null here.
        if (canAuthenticateWithBiometric) {
            cryptoObject = BiometricPrompt.CryptoObject(cipher!!)
        }

        if (canAuthenticateWithBiometric) {
            if (isAvailable()) {
                // All callbacks below run on the one background thread that every prompt shares, not
                // the main thread.
                prompt = BiometricPrompt(activity, executor, this)
                val title: String = activity.getString(R.string.pin_code_fingerprint_text)
                val cancelTxt: String = activity.getString(R.string.pin_code_fingerprint_dialog_negative_text)
                prompt?.let {
                    val promptInfo = BiometricPrompt.PromptInfo.Builder()
                        .setTitle(title)
                        .setNegativeButtonText(cancelTxt)
                        .build()
                    // cryptoObject was set in the same canAuthenticateWithBiometric branch, so the
                    // non-null assertion holds.
                    it.authenticate(promptInfo, cryptoObject!!)
                }
            } else {
                return false
            }
        }
        // True only means the prompt was shown; whether the user passed arrives later through the
        // callback.
        return canAuthenticateWithBiometric
    }

    override fun onAuthenticationError(
        errorCode: Int,
        errString: CharSequence
    ) {
        // errorCode carries BiometricPrompt ERROR_ constants, including the one sent when the user
        // presses the negative button.
        callback.onError(errorCode, errString)
    }

    override fun onAuthenticationFailed() {
        // Fires when a biometric is read but not recognised; the prompt stays open, so this can
        // repeat before success or error.
        callback.onFailure()
    }


    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        // result.cryptoObject holds the cipher that is now unlocked for use.
        callback.onSuccess(result)
    }

    companion object {
        /**
         * A single thread is shared by every instance, so callbacks from all authenticators run
         * one at a time.
         */
        private val executor = Executors.newSingleThreadExecutor()
    }

    interface AuthCallback {
        fun onSuccess(result: BiometricPrompt.AuthenticationResult)
        fun onError(errorCode: Int, errString: CharSequence?)
        fun onFailure()
    }

    // generate key
    private fun createKey() {
        try {
            // Giving the provider name keeps the key in the Android keystore, and each call
            // generates a new key under the alias my_key.
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            keyGenerator?.let {
                it.init(
                    KeyGenParameterSpec.Builder(
                        "my_key",
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                    ).setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build()
                )
            }
            keyGenerator?.generateKey()

        } catch (exc: NoSuchProviderException) {
            // These are rethrown unchecked; authenticate catches them and returns false.
            throw RuntimeException(exc)
        } catch (exc: NoSuchAlgorithmException) {
            throw RuntimeException(exc)
        } catch (exc: InvalidAlgorithmParameterException) {
            throw RuntimeException(exc)
        }
    }
}
