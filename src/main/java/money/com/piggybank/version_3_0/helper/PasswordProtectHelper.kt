/*
 * Runs the pattern-password state machine behind the password dialog. Each entry goes to
 * onPasswordEntered, which branches on currentInputType. A new pattern is held in memory and the
 * mode moves to CONFIRM. A matching confirmation is saved and turns protection on, while the other
 * modes check against the saved value. Results come out through the two LiveEvent streams.
 */
package money.com.piggybank.version_3_0.helper

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import app.dialog.PasswordDialogFragment
import event.LiveEvent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import money.com.piggybank.MyApplication
import app.support.PrefsHelper

object PasswordProtectHelper {
    var currentInputType: PasswordInputType = PasswordInputType.SET_NEW
    val inputTypeLiveData: MutableLiveData<PasswordInputType> = MutableLiveData()
    /**
     * Holds the first entry of a new pattern until CONFIRM compares against it; it is only kept in
     * memory.
     */
    private var storedPassword: String? = null
    private val storeDelayMillis: Long = 550

    fun onPasswordEntered(password: String) {
        when (currentInputType) {
            PasswordInputType.SET_NEW -> {
                storePasswordInMemory(password)
            }
            PasswordInputType.CONFIRM -> {
                confirmPassword(password)
            }
            PasswordInputType.ENTER_APP, PasswordInputType.CLOSE_PW_PROTECT, PasswordInputType.MODIFY_PW -> {
                verifyPassword(password)
            }
            else -> throw IllegalArgumentException("Haven't determined")
        }
    }

    fun resetToSetNew() {
        setInputType(PasswordInputType.SET_NEW)
    }

    /**
     * The field changes at once, but postValue reaches observers later on the main thread, so code
     * that reads currentInputType sees the new mode before LiveData observers do.
     */
    fun setInputType(value: PasswordInputType) {
        currentInputType = value
        inputTypeLiveData.postValue(value)
    }

    val passwordConfirmedFlow = LiveEvent<Boolean>()
    val passwordCheckFlow = LiveEvent<Pair<Boolean, PasswordInputType>>()

    /**
     * The delay runs in a coroutine, so this returns at once and the switch to CONFIRM happens
     * about 550 ms later.
     */
    fun storePasswordInMemory(password: String) {
        GlobalScope.launch {
            delay(storeDelayMillis)
            storedPassword = password
            setInputType(PasswordInputType.CONFIRM)
        }
    }

    private fun savePasswordToPrefs(passwordInput: String) {
        PrefsHelper.putString(
            MyApplication.appContext,
            "password",
            passwordInput
        )
    }

    fun isPasswordProtectActivated(): Boolean {
        return PrefsHelper.getBoolean(
            "isPwProtectActivated",
            false
        )
    }

    /**
     * Activating also asks BiometricHelper to turn biometrics on, which only sticks if biometrics
     * are usable; deactivating always turns biometrics off.
     */
    fun setPasswordProtectActivated(isActive: Boolean) {
        PrefsHelper.putBoolean(
            "isPwProtectActivated",
            isActive
        )

        BiometricHelper.setBiometricAuthActivated(isActive)
    }

    private fun confirmPassword(passwordInput: String) {
        val isConfirmed = passwordInput == storedPassword
        passwordConfirmedFlow.value = isConfirmed
        if (isConfirmed) {
            savePasswordToPrefs(passwordInput)
            setPasswordProtectActivated(true)
        }
    }

    /**
     * On success, CLOSE_PW_PROTECT turns protection off, and MODIFY_PW moves to SET_NEW and
     * returns without emitting a check result. Every other outcome, failures included, is emitted
     * with the current mode.
     */
    private fun verifyPassword(passwordInput: String) {
        val isVerified = matchesSavedPassword(passwordInput)
        if (isVerified) {
            when (currentInputType) {
                PasswordInputType.CLOSE_PW_PROTECT -> {
                    setPasswordProtectActivated(false)
                }
                PasswordInputType.MODIFY_PW -> {
                    setInputType(PasswordInputType.SET_NEW)
                    return
                }
                else -> {
                    // do nothing
                }
            }
        }
        passwordCheckFlow.value = isVerified to currentInputType
    }

    private fun matchesSavedPassword(passwordInput: String): Boolean {
        val savedPassword =
            PrefsHelper.getString(
                MyApplication.appContext,
                "password",
                ""
            )
        return savedPassword.isNullOrEmpty() || passwordInput == savedPassword
    }

    fun showPasswordDialog(
        manager: FragmentManager,
        passwordInputType: PasswordInputType
    ) {
        if (passwordInputType == PasswordInputType.ENTER_APP
            && !isPasswordProtectActivated()
        ) {
            return
        }
        val passwordDialogFactory = PasswordDialogFragment.Companion
        // A new dialog is shown only when no DialogFragment is already attached under the same
        // tag, so repeated calls do not stack dialogs.
        if (manager.findFragmentByTag(passwordDialogFactory.TAG)
                !is androidx.fragment.app.DialogFragment
        ) {
            passwordDialogFactory
                .newInstance(passwordInputType)
                .show(manager, passwordDialogFactory.TAG)
        }
    }
}
