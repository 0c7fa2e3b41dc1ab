/*
 * Lists profile menu options in a RecyclerView. Each OptionItem's Type selects an icon, its title
 * and content are shown, and an empty content hides the content line. Each OptionViewHolder
 * registers itself as its row's click listener and forwards clicks, with its current adapter
 * position, to the listener it holds. That listener is copied from the adapter only in
 * onBindViewHolder.
 */
package money.com.piggybank.version_3_0.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import callback.ItemClickListener
import money.com.piggybank.R

class ProfileOptionAdapter(val context: Context, val items: MutableList<OptionItem>) : RecyclerView.Adapter<ProfileOptionAdapter.OptionViewHolder>() {

    /**
     * Changing this only reaches rows when they are bound again, since holders keep their own
     * copy.
     */
    var listener: ItemClickListener? = null

    enum class Type {
        VIP, ALARM, QA, CONTACT_US, COUPON, PLAY_STORE
    }

    class OptionItem (val type: Type, val title: String, val content: String)

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val data = items[position]
        when (data.type) {
            Type.VIP -> holder.typeIcon.setImageResource(R.drawable.icon_3_0_diamond)
            Type.ALARM -> holder.typeIcon.setImageResource(R.drawable.icon_3_0_alarm)
            Type.QA -> holder.typeIcon.setImageResource(R.drawable.icon_3_0_qa_2)
            Type.CONTACT_US -> holder.typeIcon.setImageResource(R.drawable.icon_3_0_contact_us)
            Type.COUPON -> holder.typeIcon.setImageResource(R.drawable.icon_3_0_ticket)
            Type.PLAY_STORE -> holder.typeIcon.setImageResource(R.drawable.icon_3_0_star)
        }
        holder.titleView.text = data.title
        holder.contentView.text = data.content

        /**
         * Visibility is set in both branches because holders are reused; a row with content shown
         * earlier must hide it when the new content is empty.
         */
        if (data.content.isEmpty()) {
            holder.contentView.visibility = View.GONE
        } else {
            holder.contentView.visibility = View.VISIBLE
        }
        /**
         * Copied on each bind, so a holder created before listener was set still gets it after its
         * next bind.
         */
        holder.listener = this.listener
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        // attachToParent is false because RecyclerView adds the view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_profile_option, parent, false)
        return OptionViewHolder(view)
    }

    companion object {
        val TAG: String = ProfileOptionAdapter::class.java.simpleName
    }

    inner class OptionViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        init {
            v.setOnClickListener(this)
        }

        var listener: ItemClickListener? = null

        val background: ConstraintLayout = v.findViewById(R.id.cl_bg)
        val typeIcon: ImageView  = v.findViewById(R.id.iv_type)
        val actionIcon: ImageView  = v.findViewById(R.id.iv_action)
        val titleView: TextView = v.findViewById(R.id.tv_title)
        val contentView: TextView = v.findViewById(R.id.tv_content)

        override fun onClick(v: View) {
            // adapterPosition is read at click time, so it reflects moves made since binding. It
            // can be RecyclerView.NO_POSITION while a layout is pending, and that value is passed
            // on unchanged.
            listener?.onItemClick(v, this.adapterPosition)
        }

    }
}
