/*
 * Fills a grid of promoted app cells, each with a title and an icon taken from a bitmap or a
 * resource id. getView inflates a cell only when none is recycled, looks up its three views again
 * on each call, and always hides the hint icon.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import money.com.piggybank.R
import money.com.piggybank.version_3_0.model.PromoAppsItem

class PromoAppsAdapter(
    private var items: List<PromoAppsItem>,
    private var inflater: LayoutInflater
) : BaseAdapter() {

    override fun getCount(): Int {

        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // Every item reports id 0, so ids cannot tell cells apart.
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var mView = convertView

        // Content is bound on every call, to new and recycled cells alike.
        if (mView == null) {

            mView = inflater.inflate(R.layout.gv_cell_person, null)
            // The id is set only when the cell is first inflated, so a recycled cell keeps the
            // position it was created for.
            mView!!.id = position
        }

        val cellIcon: ImageView = mView!!.findViewById(R.id.iv_cell) as ImageView
        val hintIcon: ImageView = mView.findViewById(R.id.iv_hint) as ImageView
        val cellText: TextView = mView.findViewById(R.id.tv_cell) as TextView

        val i = items[position]
        cellText.text = i.title

        // Other icon modes leave the cell's current image.
        when (i.iconMode) {
            PromoAppsItem.IconMode.BITMAP -> cellIcon.setImageBitmap(i.icon)
            PromoAppsItem.IconMode.RESOURCE -> cellIcon.setImageResource(i.index)
            else -> { }
        }

        // The hint icon is hidden for every item, whether the cell is new or recycled.
        hintIcon.visibility = View.GONE

        return mView
    }

    companion object {

        private val TAG = PromoAppsAdapter::class.simpleName
    }

}
