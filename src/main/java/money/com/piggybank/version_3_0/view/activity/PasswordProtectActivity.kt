/*
 * Shows three settings rows built from PasswordProtectHelper and BiometricHelper state in a list
 * shared with PasswordProtectAdapter. The lock switch changes nothing directly: it opens the
 * pattern dialog, and the dialog reports back through the PasswordDialogListener methods. Those
 * methods rebuild the rows with refreshRows, so each switch shows the stored state once a dialog
 * finishes. The biometric switch writes its setting at once.
 */
package money.com.piggybank.version_3_0.view.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.CustomBackgroundRecyclerBinding
import app.dialog.AlertDialogHelper
import app.dialog.PasswordDialogFragment
import app.support.SupportUtils
import money.com.piggybank.R
import money.com.piggybank.version_3_0.helper.BiometricHelper
import money.com.piggybank.version_3_0.helper.PasswordInputType
import money.com.piggybank.version_3_0.helper.PasswordProtectHelper
import money.com.piggybank.version_3_0.view.adapter.PasswordProtectAdapter
import money.com.piggybank.version_3_0.view.adapter.PasswordProtectAdapter.PasswordCellType
import money.com.piggybank.version_3_0.view.adapter.PasswordProtectAdapter.PasswordModel

/**
 * App-lock settings, opened from SettingActivity while the lock is on: turn the lock off (after
 * the pattern is entered), turn biometrics on or off, or change the pattern.
 */
class PasswordProtectActivity : AppCompatActivity(), PasswordDialogFragment.PasswordDialogListener {

    private lateinit var binding: CustomBackgroundRecyclerBinding
    /**
     * The adapter holds this same list instance, so refreshRows must change it in place rather
     * than replace it.
     */
    private val models = mutableListOf<PasswordModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_password_protect)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = PasswordProtectAdapter(this, models)
        // Runs after the adapter is attached, because refreshRows notifies that adapter.
        refreshRows()
    }

    /** The pattern dialog hands its results to its host: the screen closes once the lock is off. */
    override fun onPasswordTypeValidated(dialog: DialogFragment, passwordInputType: PasswordInputType) {
        // Any other validated step, such as a changed pattern, keeps the screen open with rows
        // re-read from the helpers.
        if (passwordInputType == PasswordInputType.CLOSE_PW_PROTECT) finish() else refreshRows()
    }

    /** A new pattern was entered twice. */
    override fun onPasswordCorrect(dialog: DialogFragment) {
        // Rows are redrawn first, so the lock switch already shows on behind the confirmation
        // message.
        refreshRows()
        AlertDialogHelper.showMessageDialog(this, getString(R.string.pw_password_set_finished_title),
            getString(R.string.pw_password_set_finished_content))
    }

    private fun refreshRows() {
        // The rows are rebuilt from scratch in a fixed order: lock switch, biometric switch,
        // change-pattern row.
        models.clear()
        models.add(PasswordModel(PasswordCellType.PASSWORD_PROTECT).apply {
            // The switch shows the stored lock state, not the last tap.
            checked = PasswordProtectHelper.isPasswordProtectActivated()
            // Switching on asks for a new pattern (SET_NEW); switching off asks for the current
            // one (CLOSE_PW_PROTECT) before the lock is removed.
            checkedListener = android.widget.CompoundButton.OnCheckedChangeListener { _, isChecked ->
                PasswordProtectHelper.showPasswordDialog(supportFragmentManager,
                    if (isChecked) PasswordInputType.SET_NEW else PasswordInputType.CLOSE_PW_PROTECT)
            }
        })
        models.add(PasswordModel(PasswordCellType.BIOMETRIC_AUTH).apply {
            checked = BiometricHelper.isBiometricAuthActivated()
            checkedListener = android.widget.CompoundButton.OnCheckedChangeListener { button, isChecked ->
                if (isChecked && !BiometricHelper.isBiometricAvailable(this@PasswordProtectActivity)) {
                    SupportUtils.showToastCentered(this@PasswordProtectActivity, "此裝置無法使用 TouchID / FaceID")
                    button.isChecked = false
                } else {
                    // Turning off is always stored, and turning on is stored only after the
                    // availability check passed.
                    BiometricHelper.setBiometricAuthActivated(isChecked)
                }
            }
        })
        models.add(PasswordModel(PasswordCellType.PASSWORD_MODIFY).apply {
            // This row has no switch; a tap opens the dialog in MODIFY_PW mode.
            onClick = { PasswordProtectHelper.showPasswordDialog(supportFragmentManager, PasswordInputType.MODIFY_PW) }
        })
        // The whole list was replaced, so the adapter is told that everything changed.
        binding.recyclerView.adapter?.notifyDataSetChanged()
    }
}
