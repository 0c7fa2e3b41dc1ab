/*
 * Shows a plan's records as RecyclerView rows, where each RecordItem is either a saving record or
 * a timeline log entry. onCreateViewHolder inflates a row into a DetailViewHolder.
 * onBindViewHolder reads the item's creation time into a month/day date. It then either compares
 * the saved amount with the plan's per-save target (graying the icon when short) or shows a
 * shortened log message. iconRes and tPlan can be replaced through setters, but rows already on
 * screen change only when they are bound again.
 */
package app.adapter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import money.com.piggybank.R
import money.com.piggybank.helper.DateHelper
import money.com.piggybank.model.RecordItem
import money.com.piggybank.model.TablePlan
import money.com.piggybank.version_3_0.helper.TopicStyleHelper
import app.support.SupportUtils
import java.util.Calendar
import java.util.Date

class PlanDetailAdapter(
    private val mActivity: Activity,
    private var elementsData: MutableList<RecordItem>,
    private var iconRes: Int,
    private var inflater: LayoutInflater,
    private var tPlan: TablePlan
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val TAG: String = PlanDetailAdapter::class.java.simpleName

        /**
         * Wraps [drawable] and tints it with [color].
         */
        fun tint(drawable: Drawable?, color: Int): Drawable {
            // `drawable!!` throws NullPointerException for a null input; the tint goes on the
            // wrapped drawable, which is the one returned.
            val tint = DrawableCompat.wrap(drawable!!)
            DrawableCompat.setTint(tint, color)
            return tint
        }
    }

    /**
     * Picks the date text color in onBindViewHolder; nothing in this class reassigns it, so the
     * Default color is the one used.
     */
    private var topic: TopicStyleHelper.TOPIC = TopicStyleHelper.TOPIC.Default

    inner class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The `!!` makes a row layout missing one of these ids fail when the holder is created,
         * not later during binding.
         */
        val icon = itemView.findViewById<ImageView>(R.id.iv_project)!!
        val date = itemView.findViewById<TextView>(R.id.tv_date)!!
        val description = itemView.findViewById<TextView>(R.id.tv_description)!!
    }


    override fun getItemCount(): Int {
        // One row per list entry; an empty list shows no rows.
        return this.elementsData.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Other holder types are left untouched.
        if (viewHolder is DetailViewHolder) {
            val elementData = this.elementsData[position]

            when (topic) {
                TopicStyleHelper.TOPIC.Default -> viewHolder.date.setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.style_default_calendar_bg_gradient_start
                    )
                )
                TopicStyleHelper.TOPIC.Darker -> viewHolder.date.setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.style_darker_calendar_blue_0
                    )
                )
                else -> {
                }
            }

            val holder = viewHolder

            // Resets the normal icon on every bind, because a recycled holder may still carry the
            // gray copy set for an earlier short record.
            holder.icon.setImageResource(this.iconRes)
            // Starts at the current time, so a LOG item with no timelineEntry shows today's
            // month/day.
            val cal = Calendar.getInstance()

            when (elementData.type) { // get date info
                RecordItem.Type.RECORD -> {
                    val tSD = elementData.savingData
                    cal.time = Date(tSD.createTime)
                }
                RecordItem.Type.LOG -> {
                    val tLog = elementData.timelineEntry
                    if (tLog != null) cal.time = Date(tLog.createTime)
                }
                else -> {
                    StringBuilder().append("getView: #-ERROR: elementData.get(").append(position)
                        .append(").type is OutOfIndexBounds")
                }
            }

            // Relies on the formatted text having the month at characters 5–6 and the day at 8–9,
            // as in a four-digit-year slash pattern; those two pairs become "MM/dd".
            val strCreate = DateHelper.slashDateFormat.format(cal.time)
            val month = strCreate.substring(5, 7)
            val day = strCreate.substring(8, 10)
            holder.date.text = String.format("%s/%s", month, day)

            // icon and description
            when (elementData.type) {
                RecordItem.Type.RECORD -> {
                    val tSD = elementData.savingData

                    if (tSD == null) {
                        StringBuilder().append("getView: #-ERROR: type => RECORD, tSD == null, pos: ")
                            .append(position)
                    } else {

                        // With everySave 500, a thisSave of 500 or more counts as met; 200 shows
                        // the gray icon with "200" saved and "300" still needed; 0 shows the
                        // no-save text.
                        val thisSave = tSD.thisSave
                        val targetSave = tPlan.everySave

                        if (thisSave >= targetSave) {
                            val inner = elementData.savingData.thisSave
                            val thisSaveStr: String = SupportUtils.formatWithCommas(inner)
                            holder.description.text =
                                java.lang.String.format(
                                    this.mActivity.getString(R.string.msg_detailAdp_saveAlready),
                                    thisSaveStr
                                )
                        } else {
                            // Decodes the same icon resource into a new bitmap, so tinting it gray
                            // leaves the shared resource unchanged for other rows.
                            val toGray: Bitmap =
                                BitmapFactory.decodeResource( mActivity.getResources(), iconRes)
                            val toDrawableBitmap: Drawable = BitmapDrawable( toGray )
                            holder.icon.setImageDrawable(tint(toDrawableBitmap, Color.GRAY))

                            if (thisSave == 0) {
                                holder.description.text = mActivity.getString(R.string.txt_detail_no_save)
                            } else {
                                // Always positive here, because this branch runs only when
                                // thisSave is below targetSave.
                                val neededValue = targetSave - thisSave
                                val thisSaveStr: String = SupportUtils.formatWithCommas(thisSave)
                                val neededStr: String =
                                    SupportUtils.formatWithCommas(neededValue)

                                holder.description.text =
                                    java.lang.String.format(
                                        mActivity.getString(
                                            R.string.msg_detailAdp_saveNotEnough
                                        ), thisSaveStr, neededStr
                                    )
                            }

                            val setmidnight = Calendar.getInstance()
                            DateHelper.clearTime(setmidnight)
                        }
                    }
                }
                RecordItem.Type.LOG -> {
                    val tLog = elementData.timelineEntry
                    if (tLog == null) {
                        StringBuilder().append("getView: #-ERROR: type => LOG, tLog == null. pos: ")
                            .append(position)
                    }

                    val showInMessage: SpannableString
                    // A missing log entry is treated as an empty message.
                    val sourceMsg: String = tLog?.message ?: ""
                    if (sourceMsg.length < 25) {
                        showInMessage =
                            SpannableString(SupportUtils.truncate(sourceMsg, 25) )
                    } else {
                        showInMessage =
                            SpannableString(
                                SupportUtils.truncate(
                                    tLog.message,
                                    25
                                ) + "\u300F"
                            )
                    }
                    holder.description.setText(showInMessage)
                }
                else -> {
                    StringBuilder().append("getView: #-ERROR: elementData.get(").append(position)
                        .append(").type is OutOfIndexBounds")
                }
            }


            // The listener is set again on each bind, so every click routes to onItemClick with
            // the clicked view.
            viewHolder.itemView.setOnClickListener { v -> onItemClick(v) }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // applies its layout params.
        val convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_plan_detail, parent, false)
        return DetailViewHolder(convertView)
    }

    /**
     * Returns the list the adapter reads from, so rows follow its contents after a refresh.
     */
    fun getRecords(): List<RecordItem> { return elementsData }

    /**
     * Does not notify the adapter; visible rows keep the old icon until rebound.
     */
    fun setIconRes(iconRes: Int) { this.iconRes = iconRes }

    fun setPlan(tPlan: TablePlan) { this.tPlan = tPlan }

    /**
     * Receives every row click, but its body is empty, so taps have no effect.
     */
    fun onItemClick(view: View) { }

    /**
     * The id equals the position, so it follows the slot in the list, not the record itself.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
