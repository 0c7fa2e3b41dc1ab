/*
 * Feeds a grid of community entries through a BaseAdapter: each GridItem's title goes into a text
 * view, and its Type picks one of four fixed icons. getView reuses a recycled view when one is
 * given and binds it again. It looks up the child views on every call instead of caching them.
 */
package money.com.piggybank.version_3_0.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import money.com.piggybank.R

class ProfileCommunityGridViewAdapter(val context: Context, private val inflater: LayoutInflater, val items: MutableList<GridItem>) : BaseAdapter() {

    enum class Type {
        FACEBOOK, LINE, TELEGRAM, PIGGY
    }

    class GridItem(val type: Type, val title: String)

    override fun getCount(): Int {
        return items.count()
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var view: View? = convertView
        if (view == null) {
            view = this.inflater.inflate(R.layout.item_gv_profile_community, null)
        }
        // A recycled view is bound again for its new position.
        view?.let {

            // The view id is set to the position the view is bound for.
            it.id = position

            val iv: ImageView = it.findViewById(R.id.iv_cell)
            val tv: TextView  = it.findViewById(R.id.tv_cell)

            val data = items[position]
            tv.text = data.title
            // All four types are handled, so a recycled view always gets its icon replaced.
            when (data.type) {
                Type.FACEBOOK -> iv.setImageResource(R.drawable.icon_3_0_facebook)
                Type.LINE -> iv.setImageResource(R.drawable.icon_3_0_line)
                Type.TELEGRAM -> iv.setImageResource(R.drawable.icon_3_0_telegram)
                Type.PIGGY -> iv.setImageResource(R.drawable.icon_3_0_chat_piggy)
            }
        }

        // view is non-null here because a null one was inflated above.
        return view!!
    }

    companion object {
        val TAG: String = ProfileCommunityGridViewAdapter::class.java.simpleName
    }
}
