/*
 * Binds a list of PlanCell rows to a BaseAdapter for editing a plan. Each row shows a title and a
 * coloured content text, shows a plan icon only for TYPE rows, and shows an action icon chosen by
 * the row's ActionType and tinted by topicStyle. getView reuses a recycled row through a
 * ViewHolder kept in the view's tag, so each bind must reset every view property an earlier row
 * may have changed. The adapter reads the caller's items list directly, so edits to it appear on
 * the next getView call.
 */
package money.com.piggybank.version_3_0.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import app.log.PlanRepository
import money.com.piggybank.R
import money.com.piggybank.version_3_0.helper.TopicStyleHelper
import money.com.piggybank.version_3_0.helper.TopicStyleHelper.TOPIC
import item.PlanCell
import compat.ColorHelper

class EditListAdapter(val context: Context, private val inflater: LayoutInflater, val items: MutableList<PlanCell>) : BaseAdapter() {

    enum class ActionType {
        NONE, NEXT, EDIT
    }

    enum class CellType {
        NAME, TYPE, EVERY_SAVING, TIME_LEN, NOW_SAVING, GOAL, START_DATE, FINISH_DATE, NONE
    }

    /**
     * Read in getView, so a change only shows on rows that are bound afterwards.
     */
    var topicStyle: TOPIC = TOPIC.Default

    override fun getCount(): Int {
        return items.count()
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {

        // prepare view holder
        var holder : ViewHolder
        var view: View
        // A null convertView means there is no row to recycle, so a row is inflated, its child
        // views are looked up once, and the holder is stored in the tag; a recycled row gets its
        // holder back from that tag.
        if (convertView == null) {
            holder = ViewHolder()
            view = inflater.inflate(R.layout.lv_cell_editplan, null)
            holder.layout    = view.findViewById(R.id.rl_cell)
            holder.planIcon  = view.findViewById(R.id.iv_plan)
            holder.actionIcon= view.findViewById(R.id.iv_action)
            holder.title     = view.findViewById(R.id.tv_title)
            holder.content   = view.findViewById(R.id.tv_content)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        // set view details
        val cell = items[position]
        holder.title!!.text = cell.title
        holder.content!!.text = cell.content
        // The colour is set on every bind because a recycled row keeps the colour of the row it
        // showed before.
        holder.content!!.setTextColor(ColorHelper.getColor(context, cell.color));
        // Every non-TYPE case sets the plan icon to GONE, so a recycled TYPE row does not carry
        // its icon into, say, a NAME row.
        when (cell.cellType) {
            CellType.TYPE -> {
                // show the category name and the plan icon
                holder.content!!.setText(PlanRepository.getCategoryNameResource(cell.content))
                holder.planIcon!!.setImageResource(cell.iconRes)
                holder.planIcon!!.visibility = View.VISIBLE
            } else -> {
                holder.planIcon!!.visibility = View.GONE
            }
        }

        // All three ActionType values are handled, so the action icon is always replaced; NONE
        // sets clear_img rather than changing the icon's visibility.
        when (cell.actionType) {
            ActionType.EDIT -> holder.actionIcon!!.setImageResource(R.drawable.icon_3_0_pen_edit)
            ActionType.NEXT -> holder.actionIcon!!.setImageResource(R.drawable.arrow_toright)
            ActionType.NONE -> holder.actionIcon!!.setImageResource(R.drawable.clear_img)
        }

        // Example: with topicStyle Darker the icon gets style_darker_calendar_purple_0, and with
        // Default it gets the red colour. The tint is applied after the image is set.
        val tintColor = when (topicStyle) {
            TOPIC.Default -> R.color.style_default_calendar_red_dark_0
            TOPIC.Darker  -> R.color.style_darker_calendar_purple_0
        }
        TopicStyleHelper.tintImageView(context, holder.actionIcon!! , tintColor)

        return view
    }

    /**
     * The fields start null and are filled only when a row is inflated; the !! in getView depends
     * on those lookups having found their views.
     */
    class ViewHolder {
        var layout: RelativeLayout? = null
        var title: TextView? = null
        var content: TextView? = null
        var actionIcon: ImageView? = null
        var planIcon: ImageView? = null
    }

    companion object {
        val TAG: String = EditListAdapter::class.java.simpleName
    }
}
