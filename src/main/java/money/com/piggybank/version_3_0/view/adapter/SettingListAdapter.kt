/*
 * Builds the rows of a settings list for an Android list widget, with one row per CellItem in
 * listData. getView picks an icon, a title, and either a trailing action image or a Switch
 * according to the item's CellType. Rows are recycled through a ViewHolder kept in each row view's
 * tag. The three switch rows take their starting state from PrefsHelper and write it back when
 * toggled. The daily reminder switch opens a ReminderDialogs dialog when turned on; when turned
 * off, it stores -1 and, for a logged-in member, uploads the preference to the server.
 */
package money.com.piggybank.version_3_0.view.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.support.PrefsHelper
import app.support.SupportUtils
import callback.AlarmDialogCallback
import log.ErrorReporter

import money.com.piggybank.R
import money.com.piggybank.dialog.ReminderDialogs
import money.com.piggybank.helper.MemberHelper
import money.com.piggybank.helper.upload_db.UploadDBApi
import money.com.piggybank.version_3_0.helper.TopicStyleHelper

import org.json.JSONException
import org.json.JSONObject

/**
 * The context may be null, and the switch rows then show unchecked. The order of listData sets the
 * row positions.
 */
class SettingListAdapter (
    private val context: Context?,
    private val inflater: LayoutInflater,
    private val listData: List<CellItem>

): BaseAdapter() {
    companion object {
        private val TAG = SettingListAdapter::class.java.simpleName
    }

    /**
     * Caches the five child views of one inflated row so that a recycled row skips findViewById.
     */
    class ViewHolder {
        var background: ConstraintLayout? = null
        var icon: ImageView? = null
        var title: TextView? = null
        var action: ImageView? = null
        var toggle: Switch? = null
    }

    enum class ActionType {
        NONE,
        NEXT,
        SWITCH
    }

    /**
     * getView handles every value; NONE is drawn as the same row as LOG_OUT.
     */
    enum class CellType {
        NONE,
        SKIP_SAVE_TEACH,
        SKIP_APP_REMIND,
        SAVE_REMIND,
        TOPIC,
        PASSWORD,
        CONTACT_US,
        QA,
        PRIVACY,
        LOG_OUT
    }

    /**
     * Pairs a row's type with its action style; both fields are mutable.
     */
    class CellItem(var cellType: CellType, var actionType: ActionType)

    /**
     * A position outside listData throws IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): CellItem {
        return listData[position]
    }

    /**
     * The position is the id, so an id follows its slot rather than its item if listData is
     * reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return listData.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = listData[position] //顯示對應的圖片
        val view: View
        val holder: ViewHolder

        if (convertView == null) {
            holder = ViewHolder()
            view = inflater.inflate(R.layout.cell_setting_normal, null)
            holder.background = view.findViewById(R.id.cl_bg)
            holder.icon = view.findViewById(R.id.iv_item)
            holder.title = view.findViewById(R.id.tv_item)
            holder.action = view.findViewById(R.id.iv_action)
            holder.toggle = view.findViewById(R.id.sw_item)
            // Storing the holder in the tag lets the else branch recover it when the view comes
            // back as convertView.
            view.tag = holder
        }
        else {
            view = convertView
            // The cast holds only for views that this method inflated and tagged.
            holder = convertView.tag as ViewHolder
        }

        holder.background!!.setBackgroundResource(R.color.colorClear)
        // A recycled row still carries the previous row's listener. Clearing it before isChecked
        // is set below keeps that old listener from firing and writing another row's preference.
        holder.toggle!!.setOnCheckedChangeListener(null)

        when (item.cellType) {
            CellType.TOPIC -> {
                // Because views are recycled, each branch sets the visibility of both the toggle
                // and the action image rather than relying on the defaults from the layout.
                holder.toggle!!.setVisibility(View.GONE)
                holder.action!!.setVisibility(View.VISIBLE)
                holder.title!!.text = "主題"
                holder.icon!!.setImageResource(R.drawable.icon_3_0_topic)
            }
            CellType.PASSWORD -> {
                holder.toggle!!.setVisibility(View.GONE)
                holder.action!!.setVisibility(View.VISIBLE)
                holder.title!!.text = "密碼保護"
                holder.icon!!.setImageResource(R.drawable.icon_3_0_password)
            }
            CellType.SKIP_SAVE_TEACH -> {
                holder.action!!.setVisibility(View.GONE)
                holder.icon!!.setImageResource(R.drawable.icon_3_0_skip_remind)
                holder.title!!.text = "略過存錢教學"
                holder.toggle!!.setVisibility(View.VISIBLE)
                // With no context, preferences cannot be read, so the switch falls back to off.
                if (context == null)
                    holder.toggle!!.isChecked = false
                else {
                    // The flag is stored as a string: only "skip" counts as on, and an empty or
                    // missing value reads as off.
                    val isSkip = (PrefsHelper.getString(context, "skip_teach_save2", "") == "skip")
                    holder.toggle!!.isChecked = isSkip
                }
                // Checking stores "skip" and unchecking stores an empty string, matching the test
                // above.
                holder.toggle!!.setOnCheckedChangeListener { button, isChecked ->
                    try {
                        if (isChecked) {
                            PrefsHelper.putString(context, "skip_teach_save2", "skip")
                        }
                        else {
                            PrefsHelper.putString(context, "skip_teach_save2", "")
                        }

                        val isSkip = (PrefsHelper.getString(context, "skip_teach_save2", "") == "skip")
                    }
                    catch (err: Exception) {
                        err.printStackTrace()
                        ErrorReporter.getInstance().log(err.toString())
                    }
                }
            }
            CellType.SKIP_APP_REMIND -> {
                holder.action!!.setVisibility(View.GONE)
                holder.icon!!.setImageResource(R.drawable.icon_3_0_skip_remind)
                holder.title!!.text = "略過APP跳出提醒"
                holder.toggle!!.setVisibility(View.VISIBLE)
                if (context == null)
                    holder.toggle!!.isChecked = false
                else {
                    // Boolean preference that defaults to false when unset.
                    val isSkip = PrefsHelper.getBoolean(context, "skip_deep_link", false)
                    holder.toggle!!.isChecked = isSkip
                }
                holder.toggle!!.setOnCheckedChangeListener { button, isChecked ->
                    try {
                        // The checked state is written straight through on every toggle.
                        PrefsHelper.putBoolean(context, "skip_deep_link", isChecked)
                        val isSkipTemp = PrefsHelper.getBoolean(context, "skip_deep_link", isChecked)
                    }
                    catch (err: Exception) {
                        err.printStackTrace()
                        ErrorReporter.getInstance().recordException(err)
                    }
                }
            }
            CellType.SAVE_REMIND -> {
                holder.action!!.setVisibility(View.GONE)
                holder.icon!!.setImageResource(R.drawable.icon_3_0_alarm)
                holder.title!!.text = "每日存錢提醒"
                holder.toggle!!.setVisibility(View.VISIBLE)
                if (context == null)
                    holder.toggle!!.isChecked = false
                else {
                    // ntf_switch is 1 for on and -1 (also the default when unset) for off. Any
                    // other value, such as 0, also shows unchecked.
                    val ntfSwitch: Int = PrefsHelper.getInt(context, "ntf_switch", -1)
                    holder.toggle!!.isChecked = (ntfSwitch == 1)
                }
                // Turning the switch on does not write ntf_switch here; the dialog and the
                // callbacks below decide the final state.
                holder.toggle!!.setOnCheckedChangeListener { button, isChecked ->
                    if (isChecked) {
                        try {
                            // The context must be an Activity. A failed cast is caught below and
                            // reported through ErrorReporter.
                            ReminderDialogs.showNotificationDialog(context as Activity, object: AlarmDialogCallback {
                                // Reads the hour with 21 as the default and formats it into the
                                // toast. For example, with nothing stored, the prefix is formatted
                                // with 21. It then clears ntf_last_ntf.
                                override fun onConfirm() {
                                    val ntfClock = PrefsHelper.getInt(context, "ntf_clock", 21)
                                    val prefix = (context as Activity).getString(R.string.msg_toast_alarm)
                                    val msg = String.format(prefix, ntfClock)
                                    SupportUtils.showToastSafely(context as Activity, msg)
                                    PrefsHelper.putString(context, "ntf_last_ntf", "")
                                }
                                override fun onCancel() {
                                    // Unchecking here fires this same listener with isChecked
                                    // false. That runs the off branch, which stores -1 and may
                                    // upload.
                                    holder.toggle!!.isChecked = false
                                    PrefsHelper.getInt(context, "ntf_clock", 21)
                                }
                                override fun onDismiss() {
                                    // Syncs the switch to the stored value: only 1 keeps it
                                    // checked. If the switch drops from checked to unchecked, the
                                    // off branch below also runs.
                                    when (val ntfSwitch = PrefsHelper.getInt(context, "ntf_switch", -1)) {
                                        1-> holder.toggle!!.isChecked = true
                                        -1-> holder.toggle!!.isChecked = false
                                        else-> holder.toggle!!.isChecked = false
                                    }
                                }
                            })
                        }
                        catch (err: Exception) {
                            err.printStackTrace()
                            ErrorReporter.getInstance().recordException(err)
                        }
                    }
                    else if (!isChecked) {
                        // Writes the off state before anything is uploaded, so the local
                        // preference is set even when the member is logged out.
                        PrefsHelper.putInt(context, "ntf_switch", -1)
                        val ntfClock = PrefsHelper.getInt(context, "ntf_clock", 21)
                        //upload server
                        if (MemberHelper.isLoggedIn(context)) {
                            // The payload for an hour of 21 is
                            // {"server_push_switch":-1,"up_ntf":21}. If put fails, the error is
                            // logged and the JSON sent so far is still posted.
                            val json = JSONObject()
                            try {
                                json.put("server_push_switch", -1)
                                json.put("up_ntf", ntfClock)
                            }
                            catch (err: JSONException) {
                                err.printStackTrace()
                                ErrorReporter.getInstance().log(err.toString())
                            }
                            // Posts the JSON to the PREF table, using the logged-in member's
                            // token.
                            UploadDBApi.postRequest(context, UploadDBApi.UploadTable.PREF,
                                MemberHelper.getUserToken(context), json.toString(), fun(isSuccess: Boolean, msg: String) {
                                if (isSuccess)
                                    "${ReminderDialogs.TAG}putDBJSONAtServer: put: onPostResult: isSuccess, msg: $msg"
                                else
                                    "${ReminderDialogs.TAG}putDBJSONAtServer: put: onPostResult: fail, msg: $msg"
                            })
                        }
                    }
                }
            }
            CellType.CONTACT_US -> {
                holder.toggle!!.setVisibility(View.GONE)
                holder.action!!.setVisibility(View.VISIBLE)
                holder.title!!.text = "聯絡我們"
                holder.icon!!.setImageResource(R.drawable.icon_3_0_contact_us)
            }
            CellType.QA -> {
                holder.toggle!!.setVisibility(View.GONE)
                holder.action!!.setVisibility(View.VISIBLE)
                holder.title!!.text = "常見問答"
                holder.icon!!.setImageResource(R.drawable.icon_3_0_qa)
            }
            CellType.PRIVACY -> {
                holder.toggle!!.setVisibility(View.GONE)
                holder.action!!.setVisibility(View.VISIBLE)
                holder.title!!.text = "服務條款說明"
                holder.icon!!.setImageResource(R.drawable.icon_3_0_member)
                // Tints this icon white. Unlike the other rows, this branch needs a non-null
                // context.
                TopicStyleHelper.tintImageView(context!!, holder.icon!!, R.color.colorWhite)
            }
            // NONE shares the log-out row, so an item with no specific type still renders with a
            // title and icon.
            CellType.NONE, CellType.LOG_OUT -> {
                holder.toggle!!.setVisibility(View.GONE)
                holder.action!!.setVisibility(View.VISIBLE)
                holder.title!!.text = "登出"
                holder.icon!!.setImageResource(R.drawable.icon_3_0_log_out)
            }
        }
        // The same view is returned, whether it was newly inflated or recycled.
        return view
    }
}
