/*
 * Confirm-button handler for the no-purchase dialog that opens a support contact email from the
 * VIP screen only when the user accepts.
 */
package money.com.piggybank.version_3_0.view.activity

import androidx.appcompat.app.AlertDialog
import app.dialog.AlertDialogHelper
import app.support.SupportUtils

class GoToMailListener(private val activity: VipDescriptionActivity): AlertDialogHelper.DialogButtonListener {
    override fun onChoice(dialog: AlertDialog, isChoiced: Boolean) {
        if (isChoiced) {
            SupportUtils.sendContactEmail(activity, "PiggyBank 客服信")
        }
    }
}
