/*
 * Shows the password-settings rows in a RecyclerView, one SettingCellBinding row per
 * PasswordModel. Each PasswordCellType fixes its row's title, its icon and whether the row acts as
 * a switch or as a clickable next row, reusing SettingListAdapter.ActionType for this. The models
 * hold the callbacks and the checked state, and the adapter only copies them into the views on
 * bind. Callers change a model and then rebind it to update its row.
 */
package money.com.piggybank.version_3_0.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import app.databinding.SettingCellBinding
import money.com.piggybank.R
import money.com.piggybank.version_3_0.view.adapter.SettingListAdapter.ActionType

class PasswordProtectAdapter(val context: Context, private val models: MutableList<PasswordModel>): RecyclerView.Adapter<PasswordProtectAdapter.ViewHolder>() {

    /**
     * PASSWORD_PROTECT and BIOMETRIC_AUTH are switch rows and PASSWORD_MODIFY is a next row; all
     * three use the same icon.
     */
    enum class PasswordCellType {
        PASSWORD_PROTECT, BIOMETRIC_AUTH, PASSWORD_MODIFY;
        /**
         * The titles are fixed strings rather than string resources.
         */
        fun getTitle(): String {
            return when (this) {
                PASSWORD_PROTECT -> {"密碼保護"}
                BIOMETRIC_AUTH -> {"TouchID / FaceID"}
                PASSWORD_MODIFY -> {"修改密碼"}
            }
        }
        fun getActionType(): SettingListAdapter.ActionType {
            return when (this) {
                PASSWORD_PROTECT -> {SettingListAdapter.ActionType.SWITCH}
                BIOMETRIC_AUTH -> {SettingListAdapter.ActionType.SWITCH}
                PASSWORD_MODIFY -> {SettingListAdapter.ActionType.NEXT}
            }
        }
        fun getIconResID(): Int { return  R.drawable.icon_3_0_password }
    }

    /**
     * Two models are equal when their cell types match, whatever their callbacks or checked state.
     * Lookups such as indexOf therefore find a row by its type alone.
     */
    class PasswordModel(val cellType: PasswordCellType) {
        var onClick: (() -> Unit)? = null
        var checkedListener: CompoundButton.OnCheckedChangeListener? = null
        var checked: Boolean = false
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PasswordModel) return false
            return cellType == other.cellType
        }
        override fun hashCode(): Int { return cellType.hashCode() }
        override fun toString(): String { return "PasswordModel(cellType=$cellType)" }
    }

    override fun getItemCount(): Int { return models.count() }

    class ViewHolder(val binding: SettingCellBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind(model: PasswordModel) {

            binding.apply {

                // The background is reset on every bind because the holder may be reused.
                clBg.setBackgroundResource(R.color.colorClear)

                tvItem.text = model.cellType.getTitle()
                ivAction.setImageResource(model.cellType.getIconResID())

                // The NONE branch exists because the shared enum has that value, although no
                // PasswordCellType returns it.
                when
                (model.cellType.getActionType()) {
                    ActionType.SWITCH -> {
                        ivItem.visibility = View.GONE
                        swItem.visibility = View.VISIBLE

                        // The listener is detached before isChecked is set. Otherwise restoring
                        // the model's state on a recycled row would fire the model's listener as
                        // if the user had toggled the switch.
                        swItem.setOnCheckedChangeListener(null)
                        swItem.isChecked = model.checked
                        swItem.setOnCheckedChangeListener(model.checkedListener)
                    }
                    ActionType.NEXT -> {
                        ivItem.visibility = View.VISIBLE
                        swItem.visibility = View.GONE

                        // Only NEXT rows get a click listener on the whole row. It reads
                        // model.onClick at click time, so a callback assigned after binding is
                        // still used.
                        root.setOnClickListener { model.onClick?.invoke() }
                    }
                    ActionType.NONE -> {
                        ivItem.visibility = View.GONE
                        swItem.visibility = View.GONE
                    }
                }
            }
        }
        companion object {
            fun create(parent: ViewGroup): ViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // attachToParent is false because RecyclerView attaches the view itself; the
                // parent is passed only for layout params.
                val binding = SettingCellBinding.inflate(layoutInflater, parent, false)
                return  ViewHolder(binding)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder { return ViewHolder.create(parent) }
    /**
     * The position indexes models directly, so it must be below getItemCount.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) { holder.bind(models[position]) }

}
