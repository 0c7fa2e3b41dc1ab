/*
 * Backs a ListView that shows one plan's timeline of saving records and log entries, each row
 * holding the plan icon, a month/day date and a description. A saving record below the plan's
 * per-save amount gets a grey icon, the amount saved and still owed, and a top-up button unless it
 * was created today. Tapping that button shows a guard dialog and then the save dialog. Its
 * ResultCallbackImpl reloads the hosting PlanDetailAct, and on success runs an animation, then an
 * interstitial ad, then completeSave. The nested callbacks read the adapter's activity and plan
 * through static accessors.
 */
package adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import callback.DialogCallback2;
import callback.ResultCallback;
import money.com.piggybank.R;
import money.com.piggybank.activity.PlanDetailAct;
import money.com.piggybank.dialog.AnimationDialogs;
import money.com.piggybank.dialog.PreventClickDialog;
import money.com.piggybank.dialog.SaveMoneyDialog2;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.InterstitialAdHelper;
import money.com.piggybank.helper.PlanFinishHelper;
import money.com.piggybank.helper.RefreshHelper;
import money.com.piggybank.model.RecordItem;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.model.TimelineEntry;
import app.support.SupportUtils;

public class PlanDetailAdapter extends BaseAdapter {

    public final static String TAG = PlanDetailAdapter.class.getSimpleName();
    /**
     * Row data, held by reference to the list the caller passed in; getCount and getItem read it
     * through getRecords.
     */
    public ArrayList<RecordItem> records;
    /**
     * Drawable resource drawn on every row; greyed rows also decode it into a bitmap, and
     * setIconRes replaces it.
     */
    public int iconRes;
    public LayoutInflater inflater;
    /**
     * Supplies the per-save threshold for each record and the finished flag checked before and
     * after a top-up; setPlan replaces it.
     */
    public TablePlan plan;
    public final Activity activity;

    /**
     * Caches the row's views so findViewById runs only once per inflated row; the holder is stored
     * as the row view's tag.
     */
    public static class ViewHolder {
        public ConstraintLayout saveBtnLayout;
        public ImageView ivIcon;
        public TextView tvDate;
        public TextView tvDescription;
        public TextView tvSaveBtnExpired;
    }

    public PlanDetailAdapter(Activity activity, ArrayList<RecordItem> records, int iconRes, LayoutInflater inflater, TablePlan plan) {
        this.records = records;
        this.iconRes = iconRes;
        this.inflater = inflater;
        this.plan = plan;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return getRecords().size();
    }

    @Override
    public Object getItem(int position) {
        return getRecords().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the record when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means a fresh row that must be inflated and cached; a recycled row
        // brings its holder back through getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lv_cell_plandetail, null);
            viewHolder = new ViewHolder();
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_project);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
            viewHolder.tvSaveBtnExpired = (TextView) convertView.findViewById(R.id.tv_save_btn_expired);
            viewHolder.saveBtnLayout = (ConstraintLayout) convertView.findViewById(R.id.cl_save_btn_expired);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reset on every bind because a recycled row may still carry the grey tinted icon from a
        // short record.
        viewHolder.ivIcon.setImageResource(iconRes);
        RecordItem elementData = records.get(position);
        // Starts at the current time, so a type other than RECORD or LOG leaves the row showing
        // today's date.
        Calendar cal = Calendar.getInstance();
        switch (elementData.type) {
            case RECORD:
                TableSavingData tSD = elementData.savingData;
                cal.setTime(new Date(tSD.getCreateTime()));
                break;
            case LOG:
                TimelineEntry tLog = elementData.timelineEntry;
                cal.setTime(new Date(tLog.getCreateTime()));
                break;
            default:
                new StringBuilder().append("getView: #-ERROR: elementData.get(").append(position).append(").type is OutOfIndexBounds");
        }
        String date = DateHelper.slashDateFormat.format(cal.getTime());
        // Relies on the formatted text putting the month at characters 5–6 and the day at 8–9, as
        // a four-digit-year, year/month/day pattern does.
        String month = date.substring(5, 7);
        String day = date.substring(8, 10);
        viewHolder.tvDate.setText(String.format("%s/%s", month, day));


        switch (elementData.type) {
            case RECORD:
                TableSavingData tSD = elementData.savingData;
                if (tSD == null)
                    new StringBuilder().append("getView: #-ERROR: type => RECORD, tSD == null, pos: ").append(position);
                else if (tSD.getThisSave() < plan.getEverySave()) {
                    // A fresh bitmap is decoded and tinted grey so the mark applies to this row's
                    // icon only.
                    Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), iconRes);
                    BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);
                    viewHolder.ivIcon.setImageDrawable(tintDrawable(bmpDrawable, Color.GRAY));
                    int saved = tSD.getThisSave();
                    int every = plan.getEverySave();
                    // The shortfall, e.g. everySave 5000 and thisSave 1200 give remain 3800, shown
                    // as "1,200" and "3,800" in the message.
                    int remain = every - saved;
                    String s0 = SupportUtils.formatWithCommas(saved);
                    String s1 = SupportUtils.formatWithCommas(remain);
                    String content = String.format(activity.getString(R.string.msg_detailAdp_saveNotEnough), s0, s1);
                    viewHolder.tvDescription.setText(content);
                    // Compares exact milliseconds, so it matches only when createTime holds the
                    // start of a day as clearTime produces it.
                    Calendar cal2 = Calendar.getInstance();
                    DateHelper.clearTime(cal2);
                    // Records of today cannot be topped up from the list
                    if (tSD.getCreateTime() == cal2.getTimeInMillis()) {
                        viewHolder.tvSaveBtnExpired.setVisibility(View.INVISIBLE);
                        viewHolder.saveBtnLayout.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.tvSaveBtnExpired.setVisibility(View.VISIBLE);
                        viewHolder.saveBtnLayout.setVisibility(View.VISIBLE);
                        // The listener captures this bind's record, and each rebind replaces it,
                        // so a recycled row never tops up an older record.
                        viewHolder.tvSaveBtnExpired.setOnClickListener(view -> saveSavingData(tSD, view));
                    }
                } else {
                    // A record that met the per-save amount shows no button, only the amount
                    // saved.
                    viewHolder.tvSaveBtnExpired.setVisibility(View.INVISIBLE);
                    viewHolder.saveBtnLayout.setVisibility(View.INVISIBLE);
                    String saved = SupportUtils.formatWithCommas(elementData.savingData.getThisSave());
                    String content = String.format(activity.getString(R.string.msg_detailAdp_saveAlready), saved);
                    viewHolder.tvDescription.setText(content);
                }
                break;
            case LOG:
                TimelineEntry tLog = elementData.timelineEntry;
                if (tLog == null)
                    new StringBuilder().append("getView: #-ERROR: type => LOG, tLog == null. pos: ").append(position);

                SpannableString spText;
                // A message of 25 characters or more gets the closing corner bracket after
                // truncate's output; a shorter one passes through truncate alone.
                if (elementData.timelineEntry.getMessage().length() < 25) {
                    spText = new SpannableString(SupportUtils.truncate(elementData.timelineEntry.getMessage(), 25));
                } else {
                    spText = new SpannableString(SupportUtils.truncate(elementData.timelineEntry.getMessage(), 25) + "』");
                }
                viewHolder.tvDescription.setText(spText);
                viewHolder.tvSaveBtnExpired.setVisibility(View.INVISIBLE);
                viewHolder.saveBtnLayout.setVisibility(View.INVISIBLE);
                break;
            default:
                new StringBuilder().append("getView: #-ERROR: elementData.get(").append(position).append(").type is OutOfIndexBounds");
        }
        return convertView;
    }

    // Wraps the drawable and applies the given tint color to the wrapper
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable res = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
        androidx.core.graphics.drawable.DrawableCompat.setTint(res, color);
        return res;
    }

    /**
     * Nothing happens on a finished plan or a rapid second tap; otherwise the guard dialog goes up
     * before the save dialog opens.
     */
    private void saveSavingData(TableSavingData tableSavingData, View v) {
        if (plan.isFinish()) {
            return;
        }
        if (SupportUtils.isDoubleClick())
            return;
        // Dismissed by onReady, by a failed result, by completeSave, or at the latest by the
        // ten-second timer.
        final PreventClickDialog preventClickDialog = new PreventClickDialog(activity);
        preventClickDialog.show();
        // Fallback dismissal of the guard dialog after ten seconds
        new Handler().postDelayed(() -> dismissDialog(preventClickDialog), 10000L);
        SaveMoneyDialog2.showSaveMoneyDialog(activity, plan, tableSavingData, new ResultCallbackImpl(this, preventClickDialog));
    }

    /**
     * Skips a finishing activity, and the isShowing check makes a second call do nothing, so the
     * timer and the callbacks can both call it.
     */
    private void dismissDialog(PreventClickDialog dialog) {
        if (activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public ArrayList<RecordItem> getRecords() {
        return records;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setPlan(TablePlan tablePlan) {
        this.plan = tablePlan;
    }
    /**
     * Static nested class holding the adapter explicitly; it receives readiness and outcome of the
     * save dialog.
     */
    private static class ResultCallbackImpl implements ResultCallback {

        private final PlanDetailAdapter adapter;
        private final PreventClickDialog preventClickDialog;

        ResultCallbackImpl(final PlanDetailAdapter adapter, PreventClickDialog preventClickDialog) {
            this.adapter = adapter;
            this.preventClickDialog = preventClickDialog;
        }

        @Override
        public void onReady() {
            // The save dialog is up, so the guard dialog is no longer needed.
            if (getActivity(adapter).isFinishing()) {
                return;
            }
            if (preventClickDialog != null && preventClickDialog.isShowing())
                preventClickDialog.dismiss();
        }

        @Override
        public void onResult(boolean result, String failedReason) {
            ((PlanDetailAct) getActivity(adapter)).reloadPlan();
            if (getPlan(adapter) != null) {
                ((PlanDetailAct) getActivity(adapter)).reloadRecords();
                ((PlanDetailAct) getActivity(adapter)).refreshHeader();
                RefreshHelper.refresh(getActivity(adapter));
            } else {
                getTag();
            }
            // A failed save ends here with the guard removed; only success goes on to the
            // animation.
            if (!result) {
                adapter.dismissDialog(preventClickDialog);
                return;
            }
            // Success chain: animation, then onFinish shows an interstitial ad, whose completion
            // calls finishSave and then completeSave.
            AnimationDialogs.showSaveAnimationByVersion(getActivity(adapter), new DialogCallbackImpl(this));
        }

        void completeSave() {
            if (!getActivity(adapter).isFinishing()) {
                if (preventClickDialog != null && preventClickDialog.isShowing())
                    preventClickDialog.dismiss();
            }
            // Reads the adapter's plan at this moment: a finished plan claims its bonus, otherwise
            // a pay-off toast is shown.
            if (getPlan(adapter).isFinish()) {
                PlanFinishHelper.claimPlanBonus(getActivity(adapter), getPlan(adapter));
            } else {
                SupportUtils.showToastCentered(getActivity(adapter), getActivity(adapter).getString(R.string.ach_msg_pay_off));
            }
        }

        private static class DialogCallbackImpl implements DialogCallback2 {

            private final ResultCallbackImpl resultCallback;

            DialogCallbackImpl(ResultCallbackImpl resultCallback) {
                this.resultCallback = resultCallback;
            }

            @Override
            public void onFinish() {
                // finishSave is passed as the continuation, so completeSave runs only after the ad
                // helper calls back.
                InterstitialAdHelper.INSTANCE.showInterstitialAd(PlanDetailAdapter.getActivity(resultCallback.adapter), this::finishSave);
            }

            private void finishSave() {
                resultCallback.completeSave();
            }

            @Override
            public void onCancel() {

            }
        }
    }

    /**
     * Static accessors through which the nested callback classes reach the adapter's activity and
     * plan.
     */
    private static Activity getActivity(PlanDetailAdapter adapter) {
        return adapter.activity;
    }

    private static TablePlan getPlan(PlanDetailAdapter adapter) {
        return adapter.plan;
    }

    private static String getTag() {
        return TAG;
    }
}
