/*
 * Binds a plan's list of saving records and timeline log entries to list rows, each showing a
 * date, the plan icon and a description line. getView inflates a row once, caches its views in a
 * ViewHolder kept in the row's tag, and on every call restyles the row for the topic read at
 * construction before filling it by item type. A saving record below the plan's everySave amount
 * gets a gray icon and, unless its createTime matches today, a button that opens SaveMoneyDialog2.
 * PlanDetailSaveListener then has the activity refresh or close its blocking dialog. The plan and
 * icon set through the setters are read at the next bind and by the listener when the dialog
 * reports back.
 */
package app.adapter

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.support.SupportUtils
import callback.ResultCallback
import money.com.piggybank.R
import money.com.piggybank.dialog.SaveMoneyDialog2
import money.com.piggybank.helper.DateHelper
import money.com.piggybank.model.RecordItem
import money.com.piggybank.model.RecordItem.Type.LOG
import money.com.piggybank.model.RecordItem.Type.RECORD
import money.com.piggybank.model.TablePlan
import money.com.piggybank.version_3_0.helper.TopicStyleHelper
import money.com.piggybank.version_3_0.helper.TopicStyleHelper.TOPIC
import money.com.piggybank.version_3_0.view.activity.PlanDetailActivity
import java.util.Calendar
import java.util.Date

/**
 * The activity must be a PlanDetailActivity for the cast in showSaveDialog to succeed; the list is
 * kept by reference, so later edits to it show once the list view redraws.
 */
class PlanDetailAdapter2(
    mActivity: Activity, elementsData: MutableList<RecordItem>, r: Int,
    inflater: LayoutInflater, t: TablePlan?
) : BaseAdapter() {

    private val activity: Activity
    /**
     * 儲存案列表
     */
    private var items: List<RecordItem>
    private var plan: TablePlan?
    private var iconRes: Int
    private var inflater: LayoutInflater
    private var topic = TOPIC.Default

    init {
        this.items = elementsData
        iconRes = r
        activity = mActivity
        this.inflater = inflater
        plan = t
        // The topic is read only here, so a style change made after construction is not seen until
        // a new adapter is built.
        topic = TopicStyleHelper.loadTopicStyle(mActivity)
    }

    override fun getItem(position: Int): RecordItem {
        return items[position]
    }

    private fun showSaveDialog(position: Int) {

        // No dialog opens without a plan or once the plan is finished, so clicks on rows of a
        // finished plan do nothing.
        if (plan == null || plan!!.isFinish) return
        // Drops a second tap that arrives quickly, so the dialog is not stacked twice.
        if (SupportUtils.isDoubleClick()) return

        // Passes this row's savingData, so the dialog works on the record that was tapped rather
        // than on the plan as a whole.
        SaveMoneyDialog2.showSaveMoneyDialog(
            activity as PlanDetailActivity, plan!!,
            items[position].savingData,
            PlanDetailSaveListener(activity, this)
        )
    }

    /**
     * Neither setter notifies the list, so a new icon or plan shows only on rows bound after the
     * next refresh.
     */
    fun setIconRes(newIconRes: Int) {
        iconRes = newIconRes
    }

    fun setPlan(newPlan: TablePlan?) {
        plan = newPlan
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * The row position doubles as its id, so ids are stable only while the list order stays the
     * same.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // View
        val view: View
        // ViewHolder
        val viewHolder: ViewHolder

        // A recycled row already holds its ViewHolder in the tag, so findViewById runs once per
        // inflated row.
        if (convertView == null) {
            // 取得view
            view = inflater.inflate(R.layout.lv_cell_plandetail, null)
            viewHolder = ViewHolder()
            viewHolder.setIconView(view.findViewById(R.id.iv_project))
            viewHolder.setDateView(view.findViewById(R.id.tv_date))
            viewHolder.setDescView(view.findViewById(R.id.tv_description))
            viewHolder.setSaveBtnLayout(view.findViewById(R.id.cl_save_btn_expired))
            viewHolder.setExpiredView(view.findViewById(R.id.tv_save_btn_expired))
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }

        // set topic style
        when (topic) {
            // Only Default and Darker set colors and backgrounds; any other topic keeps whatever
            // the layout or an earlier bind left.
            TOPIC.Default -> {
                viewHolder.getDateView()!!.setTextColor(ContextCompat.getColor(activity, R.color.style_default_calendar_bg_gradient_start))
                viewHolder.getExpiredView()!!.setTextColor(ContextCompat.getColor(activity, R.color.style_default_calendar_red_light_0))
                viewHolder.getSaveBtnLayout()!!.setBackgroundResource(R.drawable.plan_detail_save_btn_expired_default)
            }
            TOPIC.Darker -> {
                viewHolder.getDateView()!!.setTextColor(ContextCompat.getColor(activity, R.color.style_darker_calendar_blue_0))
                viewHolder.getExpiredView()!!.setTextColor(ContextCompat.getColor(activity, R.color.style_darker_calendar_bg_gradient_end))
                viewHolder.getSaveBtnLayout()!!.setBackgroundResource(R.drawable.plan_detail_save_btn_expired_darker)
            }
            else -> {
            }
        }

        // Resets the plain icon on every bind because a recycled row may still hold the gray icon
        // from a shortfall record; that case overrides it again below.
        viewHolder.getIconView()!!.setImageResource(iconRes)

        val item = items[position]

        // parse timestamp
        val calendar = Calendar.getInstance()
        // For any other type the calendar stays at the current time, so the row shows today's
        // month and day.
        when (item.type) {
            RECORD -> {
                val s = item.savingData
                val d = Date(s.createTime)
                calendar.time = d
            }
            LOG -> {
                val l = item.timelineEntry
                calendar.time = Date(l.getCreateTime())
            }
            else -> { }
        }
        // Date
        val dateString = DateHelper.slashDateFormat.format(calendar.time)
        // Month and day are taken from fixed positions 5–6 and 8–9 of the formatted string, which
        // assumes a yyyy/MM/dd layout with zero padding.
        val month = dateString.substring(5, 7)
        val day = dateString.substring(8, 10)
        viewHolder.getDateView()!!.text = String.format("%s/%s", month, day)

        when (item.type) {
            RECORD -> {
                // 設定目前已存
                val thisSave = item.savingData.thisSave

                // set icon style and text
                if (thisSave < plan!!.everySave) {
                    // The gray copy is decoded from the current iconRes each time, so a shortfall
                    // row follows setIconRes like the others.
                    val mBitmap = BitmapFactory.decodeResource(activity.resources, iconRes)
                    val d = BitmapDrawable(mBitmap)

                    val tinted = tintDrawable(d, Color.GRAY)
                    viewHolder.getIconView()!!.setImageDrawable(tinted)
                    // 目標存錢金額
                    val expectedSave = plan!!.everySave - thisSave

                    // With everySave 100 and thisSave 60, expectedSave is 40 and the text shows 60
                    // saved and 40 still needed.
                    viewHolder.getDescView()!!.text = String.format(
                        activity.getString(R.string.msg_detailAdp_saveNotEnough),
                        SupportUtils.formatWithCommas(thisSave), SupportUtils.formatWithCommas(expectedSave)
                    )

                    val today = Calendar.getInstance()
                    DateHelper.clearTime(today)

                    // 不是今天的記錄才顯示save按鈕
                    if (item.savingData.createTime != today.timeInMillis) {
                        // The comparison is on exact milliseconds, so the button is hidden only
                        // when createTime equals today's value after DateHelper.clearTime; the
                        // listener captures this row's position.
                        viewHolder.getSaveBtnLayout()!!.visibility = View.VISIBLE
                        viewHolder.getSaveBtnLayout()!!.setOnClickListener { v -> showSaveDialog(position) }
                    } else {
                        viewHolder.getSaveBtnLayout()!!.visibility = View.INVISIBLE
                    }

                } else {
                    // A record that reached or passed everySave gets no button, and keeps the
                    // plain icon set above.
                    viewHolder.getSaveBtnLayout()!!.visibility = View.INVISIBLE
                    viewHolder.getDescView()!!.text = String.format(
                        activity.getString(R.string.msg_detailAdp_saveAlready),
                        SupportUtils.formatWithCommas(thisSave)
                    )
                }
            }
            LOG -> {
                // truncate message
                val truncatedMessage = SupportUtils.truncate(item.timelineEntry.getMessage(), 25)
                val truncatedMessageInColor: SpannableString
                // A message shorter than 25 characters is shown as truncate returned it, while one
                // of 25 or more, such as a 30-character note, also gets a closing 』 appended.
                if (item.timelineEntry.getMessage().length < 25) {
                    truncatedMessageInColor = SpannableString(truncatedMessage)
                } else {
                    truncatedMessageInColor = SpannableString(truncatedMessage + "』")
                }
                viewHolder.getDescView()!!.text = truncatedMessageInColor
                // Each type hides or shows the button explicitly, since a recycled row may still
                // have it visible from a record.
                viewHolder.getSaveBtnLayout()!!.visibility = View.INVISIBLE
            }
            else -> { }
        }

        return view

    }

    /**
     * Holds the activity and adapter so the dialog's outcome can be sent back to the screen that
     * opened it.
     */
    private class PlanDetailSaveListener(private val activity: PlanDetailActivity, private val adapter: PlanDetailAdapter2) : ResultCallback {
        override fun onResult(success: Boolean, result: String) {
            activity.refreshAll()
            // Reads the adapter's plan when the result arrives, so a setPlan call made while the
            // dialog was open is the plan confirmed here.
            activity.showSaveConfirm(adapter.plan!!, false)
        }

        override fun onCancel() {
            // On cancel only the blocking dialog is closed; the list is left as it was.
            activity.dismissPreventClickDialog()
        }
    }

    /**
     * Caches the five row views found at inflation; getView relies on all of them being set and
     * calls them with !!.
     */
    class ViewHolder {

        private var iconView: ImageView? = null
        private var expiredView: TextView? = null
        private var dateView: TextView? = null
        private var descView: TextView? = null
        private var saveBtnLayout: ConstraintLayout? = null

        fun getSaveBtnLayout(): ConstraintLayout? {
            return saveBtnLayout
        }

        fun getIconView(): ImageView? {
            return iconView
        }

        fun setIconView(iconView: ImageView?) {
            this.iconView = iconView
        }

        fun getExpiredView(): TextView? {
            return expiredView
        }

        fun setExpiredView(expiredView: TextView?) {
            this.expiredView = expiredView
        }

        fun setSaveBtnLayout(saveBtnLayout: ConstraintLayout?) {
            this.saveBtnLayout = saveBtnLayout
        }

        fun getDateView(): TextView? {
            return dateView
        }

        fun setDateView(dateView: TextView?) {
            this.dateView = dateView
        }

        fun getDescView(): TextView? {
            return descView
        }

        fun setDescView(descView: TextView?) {
            this.descView = descView
        }

    }

    companion object {

        private val TAG = PlanDetailAdapter2::class.java.simpleName

        /**
         * Wraps the drawable so a tint can be applied on every API level; a null argument throws
         * at the !!.
         */
        fun tintDrawable(drawable: Drawable?, tintColor: Int): Drawable {
            var drawable = drawable
            drawable = DrawableCompat.wrap(drawable!!)
            DrawableCompat.setTint(drawable, tintColor)
            return drawable
        }

    }
}
