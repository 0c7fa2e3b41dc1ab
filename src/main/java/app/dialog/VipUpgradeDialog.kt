/*
 * Shows the VIP upgrade prompt through AlertDialogHelper's two-button dialog, with texts from
 * string resources. RIGHT leaves the layout's button colors as they are.
 */
package app.dialog

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import money.com.piggybank.R
import money.com.piggybank.version_3_0.view.activity.VipDescriptionActivity
import money.com.piggybank.version_3_0.view.dialog.HighlightButton

object VipUpgradeDialog {
    fun showVipUpgradeDialog(activity: Activity) {

        val title = activity.resources.getString(R.string.dlg_upgrade_vip_title)
        val msg = activity.resources.getString(R.string.dlg_upgrade_vip_msg)

        AlertDialogHelper.showHighlightDialog(
            activity,
            title,
            msg,
            HighlightButton.RIGHT,
            activity.resources.getString(R.string.btn_msg_cancel),
            activity.resources.getString(R.string.btn_msg_dialog_goTo),
            object : AlertDialogHelper.DialogButtonListener {
                // choice is true only from the confirm button, which starts VipDescriptionActivity
                // from the same activity. False does nothing beyond the helper's dismiss, which
                // runs after this callback.
                override fun onChoice(dialog: AlertDialog, choice: Boolean) {
                    super.onChoice(dialog, choice)
                    if (choice) {
                        val intent = Intent(activity, VipDescriptionActivity::class.java)
                        activity.startActivity(intent)
                    }
                }
            })
    }
}
