/*
 * Fills each row of a plan-editing list from three parallel arrays indexed by position: data[i][0]
 * is the title, data[i][1] the content, colors[i] the content color and imgTypes[i] the trailing
 * icon. Row 1 is handled differently: its content is a category key, which PlanRepository turns
 * into a name resource and an icon. Each inflated view keeps an EditCellHolder in its tag, so
 * recycled views skip the view lookups.
 */
package money.com.piggybank.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.log.PlanRepository;
import money.com.piggybank.R;

/**
 * Main listview adapter for Edit Plan ListView cell entity
 */


public class EditListViewAdp extends BaseAdapter {

    public enum imgType {
        NONE,
        NEXT,
        EDIT
    }

    //--- variables ---
    public String[][] data;
    public String[] colors;
    public imgType[] imgTypes;
    public LayoutInflater inflater;



    /**
     * Keeps the arrays as given. getCount uses data.length, so colors and imgTypes need at least
     * that many entries, or getView throws ArrayIndexOutOfBoundsException.
     */
    public EditListViewAdp(String[][] data, String[] colors, imgType[] imgTypes, LayoutInflater inflater) {
        this.data = data;
        this.colors = colors;
        this.imgTypes = imgTypes;
        this.inflater = inflater;
    }

    public String[][] getData() {
        return data;
    }


    @Override
    public int getCount() {
        return getData().length;
    }

    @Override
    public Object getItem(int position) {
        return getData()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class EditCellHolder {
        public RelativeLayout rootLayout;

        public ImageView planIcon;
        public ImageView actionIcon;

        public TextView titleText;

        public TextView contentText;

        /**
         * These are the layout's own text colors, captured before any row tints the view, so that
         * row 1 can get them back on a recycled view.
         */
        public ColorStateList contentDefaultColors;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = convertView;
        EditCellHolder holder;

        if (retView == null) {
            holder = new EditCellHolder();

            retView = inflater.inflate(R.layout.lv_cell_editplan, null);
            holder.rootLayout = retView.findViewById(R.id.rl_cell);
            holder.planIcon = retView.findViewById(R.id.iv_plan);
            holder.actionIcon = retView.findViewById(R.id.iv_action);
            holder.titleText = retView.findViewById(R.id.tv_title);
            holder.contentText = retView.findViewById(R.id.tv_content);
            holder.contentDefaultColors = holder.contentText.getTextColors();

            retView.setTag(holder);
        } else {
            holder = (EditCellHolder) retView.getTag();
        }

        holder.titleText.setText(data[position][0]);

        // the second row shows the plan category with its icon
        if (position == 1) {
            holder.contentText.setText(PlanRepository.getCategoryNameResource(data[position][1]));
            // This view may have been tinted by colors[] for another position, so the default
            // colors are restored here.
            holder.contentText.setTextColor(holder.contentDefaultColors);
            holder.planIcon.setImageResource(PlanRepository.getIconResource(data[position][1]));
            holder.planIcon.setVisibility(View.VISIBLE);
        } else {
            holder.contentText.setText(data[position][1]);
            // Color.parseColor takes strings such as "#RRGGBB" and throws IllegalArgumentException
            // on anything it cannot parse.
            holder.contentText.setTextColor(Color.parseColor(colors[position]));
            // INVISIBLE rather than GONE keeps the icon's layout space, and it hides an icon that
            // a recycled row 1 view left visible.
            holder.planIcon.setVisibility(View.INVISIBLE);
        }


        // Each enum value sets an image, so a recycled view never keeps the previous row's action
        // icon.
        switch (imgTypes[position]) {
            case EDIT:
                holder.actionIcon.setImageResource(R.drawable.pen_edit);
                break;

            case NEXT:
                holder.actionIcon.setImageResource(R.drawable.arrow_toright);
                break;

            case NONE:
                holder.actionIcon.setImageResource(R.drawable.clear_img);
                break;

            default:
                break;
        }


        return retView;
    }

}
