package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import money.com.piggybank.version_3_0.helper.PasswordInputType
import money.com.piggybank.version_3_0.helper.PasswordProtectHelper

/**
 * State of the pattern-password dialog, kept by PasswordProtectHelper: the current input step,
 * whether a new pattern was confirmed (passwordChecked) and whether an entered pattern matched the
 * saved one, with the step it was entered for (passwordValidated).
 */
class PasswordViewModel : ViewModel() {
    val inputType: LiveData<PasswordInputType> = PasswordProtectHelper.inputTypeLiveData
    val passwordChecked: LiveData<Boolean> = PasswordProtectHelper.passwordConfirmedFlow
    val passwordValidated: LiveData<Pair<Boolean, PasswordInputType>> = PasswordProtectHelper.passwordCheckFlow

    fun setInputType(type: PasswordInputType) {
        PasswordProtectHelper.setInputType(type)
    }

    fun checkPassword(pattern: String) {
        PasswordProtectHelper.onPasswordEntered(pattern)
    }

    /** The user closed the dialog: a half-entered new pattern is dropped. */
    fun cancel() {
        PasswordProtectHelper.resetToSetNew()
    }
}
