/*
 * Wraps the AndroidX biometric library together with a stored on/off flag for biometric unlock.
 * The flag lives in preferences. setBiometricAuthActivated never stores true unless the device
 * currently reports weak-class biometrics as usable. authenticate builds the prompt info and a
 * BiometricPrompt bound to the given fragment, then starts it, and the outcome is forwarded to the
 * caller's AuthCallback on the main thread.
 */
package money.com.piggybank.version_3_0.helper

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import money.com.piggybank.MyApplication
import app.support.PrefsHelper

object BiometricHelper {
    private val TAG = this::class.java.simpleName

    /**
     * Defaults to true when the flag has never been written, so a fresh install reads as activated
     * until a value is stored.
     */
    fun isBiometricAuthActivated(): Boolean {
        return PrefsHelper.getBoolean(
            "isBiometricAuthActivated",
            true
        )
    }

    /**
     * Stores the request ANDed with current availability; for example, passing true on a device
     * with no enrolled biometrics stores false.
     */
    fun setBiometricAuthActivated(isActive: Boolean) {
        PrefsHelper.putBoolean(
            "isBiometricAuthActivated",
            isActive && isBiometricAvailable(MyApplication.appContext)
        )
    }

    fun isBiometricAvailable(context: Context) =
        canAuthenticate(context) == BiometricManager.BIOMETRIC_SUCCESS

    /**
     * Returns the raw BiometricManager status code, so callers can tell cases such as "none
     * enrolled" and "no hardware" apart; isBiometricAvailable only compares it with
     * BIOMETRIC_SUCCESS.
     */
    fun canAuthenticate(context: Context): Int {
        return BiometricManager.from(context).canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_WEAK
        )
    }

    private fun buildPromptInfo(title: String, negativeButtonText: String) =
        BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setNegativeButtonText(negativeButtonText)
            .build()

    fun authenticate(
        title: String = "指紋/臉部辨識",
        negativeButtonText: String = "使用密碼登入",
        fragment: Fragment,
        listener: AuthCallback
    ) {
        val promptInfo = buildPromptInfo(title, negativeButtonText)
        createBiometricPrompt(fragment, listener)
            .authenticate(promptInfo)
    }

    private fun createBiometricPrompt(fragment: Fragment, listener: AuthCallback): BiometricPrompt {
        // The main executor keeps the listener calls on the UI thread; requireContext throws if
        // the fragment is not attached.
        val executor = ContextCompat.getMainExecutor(fragment.requireContext())
        return BiometricPrompt(
            fragment,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    listener.onAuthError(errorCode, errString)
                }

                // Failed matches are not forwarded to the listener, which hears only about errors
                // and success.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    listener.onAuthSucceeded(result)
                }
            })
    }

    interface AuthCallback {
        fun onAuthSucceeded(result: BiometricPrompt.AuthenticationResult)
        fun onAuthError(errorCode: Int, errString: CharSequence)
    }
}
