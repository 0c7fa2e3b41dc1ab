/*
 * Fills a ListView with one row per finished plan. getView inflates the cell layout only for new
 * rows and caches its views in a FinishedPlanViewHolder kept as the view's tag. On every call it
 * rebinds the image, name, saved amount, time length, date range and a progress bar. The theme is
 * read once in the constructor, so rows drawn later keep that theme even if the setting changes.
 */
package adapter;

import android.app.Activity;
import android.graphics.Bitmap;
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

import app.log.PlanRepository;
import log.ErrorReporter;
import money.com.piggybank.R;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;
import app.support.SupportUtils;

public class FinishedPlanAdapter extends BaseAdapter {
    public static final String TAG = FinishedPlanAdapter.class.getSimpleName();

    /**
     * Holds the caller's list object itself, so count, items and rows reflect the caller's later
     * edits once the list is redrawn.
     */
    public ArrayList<TablePlan> plans;
    public LayoutInflater inflater;
    public Bitmap[] bitmaps;
    public Activity activity;
    public TopicStyleHelper.TOPIC topic;

    public FinishedPlanAdapter(Activity activity, ArrayList<TablePlan> books, Bitmap[] bitmaps, LayoutInflater inflater) {
        this.activity = activity;
        this.plans = books;
        this.bitmaps = bitmaps;
        this.inflater = inflater;
        // Loaded once here; getView checks it for every row to pick the progress drawable and the
        // text color.
        topic = TopicStyleHelper.loadTopicStyle(activity);
    }

    public ArrayList<TablePlan> getPlans() {
        return plans;
    }


    @Override
    public int getCount() {
        return getPlans().size();
    }

    @Override
    public Object getItem(int position) {
        return getPlans().get(position);
    }


    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FinishedPlanViewHolder holder;

        // A recycled row already carries its holder as its tag, so inflation and view lookup
        // happen only for new rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lv_cell_finishplan, null);
            holder = new FinishedPlanViewHolder();
            holder.cellLayout = (LinearLayout) convertView.findViewById(R.id.ll_finPlan_cell);
            holder.row1 = (RelativeLayout) convertView.findViewById(R.id.rl_finPlan_cell_row1);
            holder.row2 = (RelativeLayout) convertView.findViewById(R.id.rl_finPlan_cell_row2);
            holder.row3 = (RelativeLayout) convertView.findViewById(R.id.rl_finPlan_cell_row3);

            holder.image = (ImageView) convertView.findViewById(R.id.img_finPlan_cell);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_finPlan_cell_saving);
            holder.nameText = (TextView) convertView.findViewById(R.id.txt_finPlan_cell_name);
            holder.percentText = (TextView) convertView.findViewById(R.id.txt_finPlan_cell_bar_percent);
            holder.periodText = (TextView) convertView.findViewById(R.id.txt_finPlan_cell_periodsave);
            holder.timeLengthText = (TextView) convertView.findViewById(R.id.txt_finPlan_cell_time_len);
            holder.dateText = (TextView) convertView.findViewById(R.id.txt_finPlan_cell_date);

            convertView.setTag(holder);
        } else {
            holder = (FinishedPlanViewHolder) convertView.getTag();
        }

        TablePlan pi = getPlans().get(position);
        holder.image.setImageResource(pi.getImgDrawableRes());

        holder.nameText.setText(SupportUtils.truncate(pi.getName(), 8));
        // Shows the comma-formatted amount saved inside the goal message.
        holder.percentText.setText(String.format(activity.getString(R.string.msg_finishPlan_goal), SupportUtils.formatWithCommas(pi.getNowSaving())));
        holder.timeLengthText.setText(String.format(activity.getString(R.string.msg_finishPlan_dayPlan), activity.getString(PlanRepository.getTimeLengthNameResource(pi.getTimeLength()))));
        holder.dateText.setText(String.format("%s ~ %s", DateHelper.slashDateFormat.format(pi.getStartDate()), DateHelper.slashDateFormat.format(pi.getFinishDate())));

        // Setup progress bar's filled color.
        try {
            // Any topic other than Default gets the darker drawable and blue text. If either
            // resource fails to load, the error is logged and reported, and the row is still
            // returned with its other fields set.
            if (topic == TopicStyleHelper.TOPIC.Default) {
                holder.progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressbar_layer_myplan_progress_default));
                holder.percentText.setTextColor(activity.getResources().getColor(R.color.piggy_red_dark_0));
            } else {
                holder.progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressbar_layer_myplan_progress_darker));
                holder.percentText.setTextColor(activity.getResources().getColor(R.color.style_darker_calendar_blue_dark_1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
        // A goal of zero or less would divide by zero below, so the bar is reset to 0 of 100
        // instead; secondary progress is cleared only in this branch.
        if (pi.getSaveGoal() <= 0) {
            holder.progressBar.setMax(100);
            holder.progressBar.setSecondaryProgress(0);
            holder.progressBar.setProgress(0);
            // The every-save amount is formatted with the Taiwan locale into the period message,
            // the same in both branches.
            holder.periodText.setText(String.format(Locale.TAIWAN, activity.getString(R.string.msg_finishPlan_periodSave), pi.getEverySave()));
        } else {
            // Saved share of the goal as a percent: 750 of 1000 gives 75.0, and the int cast drops
            // any fraction, so 999 of 1000 shows 99. ProgressBar holds values above the max at
            // 100.
            final double percent = (((double) pi.getNowSaving() / (double) pi.getSaveGoal()) * 100);
            // Both branches set max and progress, so a recycled row never keeps the previous
            // plan's bar.
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress((int) percent);
            holder.periodText.setText(String.format(Locale.TAIWAN, activity.getString(R.string.msg_finishPlan_periodSave), pi.getEverySave()));
        }


        return convertView;
    }

    /**
     * Caches the cell's child views so getView skips findViewById on reused rows.
     */
    public static class FinishedPlanViewHolder {
        public LinearLayout cellLayout;
        public RelativeLayout row1;
        public RelativeLayout row2;
        public RelativeLayout row3;
        public ImageView image;
        public ProgressBar progressBar;
        public TextView nameText;
        public TextView percentText;
        public TextView periodText;
        public TextView timeLengthText;
        public TextView dateText;
    }
}
