/*
 * Shows savings plans as list rows. Each row gets the plan name through SupportUtils.truncate with
 * limit 8, the plan icon, the every-save amount after a string resource prefix, a progress bar of
 * current savings against the goal, and a check image chosen by the types entry at the same
 * position. Count and getItem come from plans, so types needs at least plans.size() entries.
 * setTypes swaps that list, and later getView calls read the new one. Inflated views keep a
 * WidgetCellHolder in their tag.
 */
package money.com.piggybank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import money.com.piggybank.R;
import money.com.piggybank.model.TablePlan;

import app.support.SupportUtils;

/**
 *  Widget listview adapter for 'TablePlan' entity
 **/
public class WidgetListViewAdp extends BaseAdapter {

    /**
     * Selection state per row: SELECTED shows the check_wg image and NONE shows check_wg_bg_2.
     */
    public enum Type {
        SELECTED, NONE
    }

    public static final String TAG = WidgetListViewAdp.class.getSimpleName();

    public ArrayList<Type> types;

    public Context context;
    public LayoutInflater inflater;
    public ArrayList<money.com.piggybank.model.TablePlan> plans;

    public WidgetListViewAdp(Context context,  ArrayList<money.com.piggybank.model.TablePlan> plans, ArrayList<Type> types, LayoutInflater inflater) {
        this.context = context;
        this.plans = plans;
        this.types = types;
        this.inflater = inflater;
    }



    @Override
    public int getCount() {
        return plans.size();
    }

    @Override
    public TablePlan getItem(int position) {
        return plans.get(position);
    }

    public ArrayList<TablePlan> getPlans () { return plans; }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public static class WidgetCellHolder {
        // root layout in each cell margin
        public LinearLayout rootLayout;
        public LinearLayout dataLayout;

        // row 0
        public RelativeLayout row0Layout;
        public ImageView row0Icon;
        public TextView nameText;
        public TextView evSaveText; // every-save 每筆儲存

        // row 1
        public ProgressBar saveProgress;
        public TextView saveCountText;

        // button
        public ImageView bgButtonIcon;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = convertView;
        WidgetCellHolder holder;

        if (retView == null) {
            retView = inflater.inflate(R.layout.lv_cell_widget, null);
            holder = new WidgetCellHolder();

            holder.rootLayout = retView.findViewById(R.id.ll_cell_wg);
            holder.dataLayout = retView.findViewById(R.id.ll_cell_wg_data);

            holder.row0Layout = retView.findViewById(R.id.rl_cell_wg_row0);
            holder.row0Icon = retView.findViewById(R.id.img_cell_wg_row0);
            holder.nameText = retView.findViewById(R.id.txt_cell_wg_name);
            holder.evSaveText = retView.findViewById(R.id.txt_cell_wg_evsave);
            holder.saveProgress = retView.findViewById(R.id.pgb_cell_wg_save);
            holder.saveCountText = retView.findViewById(R.id.txt_cell_wg_save_count);

            holder.bgButtonIcon = retView.findViewById(R.id.img_cell_bg_btn);

            retView.setTag(holder);
        } else {
            holder = (WidgetCellHolder) retView.getTag();
        }

        // The row view's id is reset to its position on every bind, so a recycled view never keeps
        // the id of the row it showed before.
        retView.setId(position);

        TablePlan plan = getPlans().get(position);
        holder.nameText.setText(SupportUtils.truncate(plan.getName(), 8));
        holder.row0Icon.setImageResource(plan.getImgDrawableRes());

        String prefix = context.getString(R.string.msg_widget_evSave); // every-save 每筆儲存
        holder.evSaveText.setText(String.format("%s%s", prefix, SupportUtils.formatWithCommas(plan.getEverySave())));
        // A goal of zero or below skips the division in the other branch, which would divide by
        // zero or give a negative ratio. Instead the bar is emptied and the label shows $0 over
        // the goal.
        if (plan.getSaveGoal() <= 0) {
            holder.saveProgress.setMax(100);
            holder.saveProgress.setSecondaryProgress(0);
            holder.saveProgress.setProgress(0);

            holder.saveCountText.setText(String.format(Locale.TAIWAN,"$0/%s", SupportUtils.formatWithCommas(plan.getSaveGoal())));
        } else {
            // Percent of the goal reached, truncated by the int cast. For example, 2500 of 10000
            // gives 25, and 999 of 1000 gives 99. Savings above the goal give more than 100, which
            // ProgressBar clamps to its max of 100.
            int val = (int) ( (plan.getNowSaving() / (double) plan.getSaveGoal()) * 100 );
            holder.saveProgress.setMax(100);
            holder.saveProgress.setProgress(val);

            holder.saveCountText.setText(String.format("$%s/%s", SupportUtils.formatWithCommas(plan.getNowSaving()), SupportUtils.formatWithCommas(plan.getSaveGoal())));
        }

        // Both values set an image, so a recycled row never keeps another row's selection mark.
        switch (types.get(position)) {
            case NONE:
                holder.bgButtonIcon.setImageResource(R.drawable.check_wg_bg_2);
                break;

            case SELECTED:
                holder.bgButtonIcon.setImageResource(R.drawable.check_wg);
                break;

            default:
                new StringBuilder().append("getView: #-ERROR: mCellTypes.get(pos) type error, type: ").append(types.get(position));
                break;
        }

        return retView;
    }


    /**
     * Stores the given list as is. It must have an entry for each plan, or getView throws when it
     * reads a missing position.
     */
    public void setTypes (ArrayList<Type> types) {
        this.types = types;
    }
}
