/*
 * Lists the modes of the password dialog and works out, for each mode, its title text and which
 * options the dialog offers.
 */
package money.com.piggybank.version_3_0.helper

import android.content.Context
import money.com.piggybank.R

enum class PasswordInputType {
    SET_NEW,
    CONFIRM,
    ENTER_APP,
    CLOSE_PW_PROTECT,
    MODIFY_PW;

    /**
     * SET_NEW, ENTER_APP and CLOSE_PW_PROTECT share one prompt string; only CONFIRM and MODIFY_PW
     * have their own.
     */
    fun getBindingTitle(context: Context): String {
        return when (this) {
            SET_NEW, ENTER_APP, CLOSE_PW_PROTECT ->
                context.resources.getString(R.string.pw_enter_new_pattern)
            CONFIRM -> context.resources.getString(R.string.pw_enter_pattern_again)
            MODIFY_PW -> context.resources.getString(R.string.pw_enter_old_pattern)
        }
    }

    /**
     * ENTER_APP is the only mode that allows biometrics and forgot-password, and the only one that
     * cannot be cancelled.
     */
    val canUseBiometricAuth: Boolean
        get() = when (this) {
            ENTER_APP -> true
            SET_NEW, CONFIRM, MODIFY_PW, CLOSE_PW_PROTECT -> false
        }
    val isCancelable: Boolean
        get() = when (this) {
            ENTER_APP -> false
            SET_NEW, CONFIRM, MODIFY_PW, CLOSE_PW_PROTECT -> true
        }

    val canUseForgotPassword: Boolean
        get() = when (this) {
            ENTER_APP -> true
            SET_NEW, CONFIRM, MODIFY_PW, CLOSE_PW_PROTECT -> false
        }
}
