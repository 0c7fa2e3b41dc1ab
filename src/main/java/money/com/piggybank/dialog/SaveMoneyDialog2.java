/*
 * Shows a dialog for topping up one day's saving record of a plan and saves the offered amount
 * when the user confirms. showSaveMoneyDialog syncs the given record, then works out a single
 * amount from the plan's per-save amount, its shortfall to the goal and what the record already
 * holds. It shows that amount along with the days since the plan started and a progress bar. The
 * amount sits in a one-element array that onSaveConfirm reads: it adds the amount to the plan,
 * writes the plan and record to the local database, queues uploads, and either reports the result
 * or opens the teaching dialog first. Analytics events record where the dialog was opened from,
 * how it closed and how the record compared with the per-save amount.
 */
package money.com.piggybank.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.log.PlanSync;
import app.log.SavingRepository;

import app.support.PrefsHelper;
import app.support.SupportUtils;

import callback.ResultCallback;

import java.util.Calendar;
import java.util.Date;

import money.com.piggybank.R;
import money.com.piggybank.activity.MenuAct;
import money.com.piggybank.activity.PlanDetailAct;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.upload_db.UploadSyncManager;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;
import money.com.piggybank.view.NumberPicker_SaveMoney;

import log.ErrorReporter;

public class SaveMoneyDialog2 {

    /**
     * The tag string is the simple name of SaveMoneyDialogTag, not of this class.
     */
    public static final String TAG = SaveMoneyDialogTag.class.getSimpleName();

    public static void showSaveMoneyDialog(Activity ac, TablePlan user_plan, TableSavingData savingData, ResultCallback callback) {
        AnalyticsHelper.logScreenView(ac, "-補存");

        //0.analytics event log: 紀錄是從哪個地方開啟視窗
        try {
            // Only MenuAct and PlanDetailAct get a source event; any other caller logs nothing. A
            // failure here is reported and the dialog still opens.
            String fromActivity = ac.getClass().getSimpleName();
            if (fromActivity.equals(MenuAct.class.getSimpleName()))
                AnalyticsHelper.logEvent(ac, "補存-來自主頁");
            else if (fromActivity.equals(PlanDetailAct.class.getSimpleName()))
                AnalyticsHelper.logEvent(ac, "補存-來自歷程");
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }

        //1.Sync savingData before showing dialog.
        PlanSync.syncSavingData(new TableSavingData[]{savingData});

        //2.Set dialog up
        AlertDialog.Builder builder = new AlertDialog.Builder(ac);
        LayoutInflater inflater = ac.getLayoutInflater();
        View dialogContent = inflater.inflate(R.layout.dialog_savemoney_v3, null);

        builder.setView(dialogContent);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true); //點擊視窗以外的地方可以關閉視窗

        //declare
        //title
        LinearLayout ll_title = dialogContent.findViewById(R.id.ll_dialog_saveMoney_v3_title);
        TextView tv_title = dialogContent.findViewById(R.id.txt_dialog_saveMoney_v3_title);
        //date
        TextView tv_date = dialogContent.findViewById(R.id.txt_dialog_saveMoney_v3_date);
        //project
        RelativeLayout rl_project = dialogContent.findViewById(R.id.rl_saveMoney_v3_project);
        ImageView img_project = dialogContent.findViewById(R.id.img_saveMoney_v3_project);
        TextView tv_project = dialogContent.findViewById(R.id.txt_saveMoney_v3_project);
        //progress bar
        RelativeLayout rl_progressBar = dialogContent.findViewById(R.id.rl_saveMoney_v3_progressBar);
        ProgressBar progressBar = dialogContent.findViewById(R.id.progressbar_saveMoney_v3);
        TextView tv_barCount = dialogContent.findViewById(R.id.txt_saveMoney_v3_barCount);
        //choose how many item user save today
        RelativeLayout rl_saveCount = dialogContent.findViewById(R.id.rl_saveMoney_v3_saveCount);
        final NumberPicker_SaveMoney numberPicker = dialogContent.findViewById(R.id.cnp_save);
        //enter button
        TextView tv_enter = dialogContent.findViewById(R.id.txt_saveMoney_v3_enter);

        //日間/夜間模式設置
        TopicStyleHelper.TOPIC topic = TopicStyleHelper.loadTopicStyle(ac);
        switch (topic) {
            case Default:
                //title
                tv_title.setTextColor(ac.getResources().getColor(R.color.style_default_calendar_red_light_0));
                //enter button
                tv_enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default);
                break;
            case Darker:
                //title
                tv_title.setTextColor(ac.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                //enter button
                tv_enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker);
                break;
        }

        //setting: numberPicker
        numberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // One-element array so the confirm lambda can read the amount computed below; it ends up
        // holding the amount that will be added to the plan.
        final int[] dataToSave = {0}; //user will store data which user chose to save that day

        int remaining = 0;
        // The lookup checks for a record on the current date, while the subtraction uses the
        // savingData passed in.
        if (SavingRepository.getSavingData(ac, Calendar.getInstance(), user_plan.getServerId()) == null) {
            dataToSave[0] = user_plan.getEverySave(); //如果今日還沒補存, 就秀出每次存入金額
        } else {
            //如果今日已經全補或部分補了, 就秀出每次存入金額-今日已經補存的金額
            dataToSave[0] = user_plan.getEverySave() - savingData.getThisSave();
        }

        //remaining: 方案還缺多少
        remaining = user_plan.getSaveGoal() - user_plan.getNowSaving();
        //最後balance: 方案還缺多少(remaining) vs. 客人選的每次存入金額(everySaving) vs. 今天還沒補存(dataToSave)?
        final int everySaving = user_plan.getEverySave();
        // Picks the single amount to offer, with remaining reused as the displayed value. Example
        // 1: goal 1000, saved 900, per-save 200, no record today. dataToSave is 200 and remaining
        // is 100; since 200 > 100, both become 100. Example 2: saved 0, with 50 already in today's
        // record. dataToSave is 150 and remaining is 1000; since 200 > 150, remaining becomes 150.
        if (everySaving > remaining)
            dataToSave[0] = remaining;
        else if (everySaving > dataToSave[0])
            remaining = dataToSave[0];
        else
            remaining = everySaving;

        // The picker is given one entry only: the amount chosen above.
        String[] values = {SupportUtils.formatWithCommas(remaining)};
        numberPicker.setDisplayedValues(values);

        //cal the day using by user
        Calendar start = Calendar.getInstance(); //from
        Calendar end = Calendar.getInstance(); //to
        start.setTime(new Date(user_plan.getStartDate()));
        end.setTime(new Date(savingData.getCreateTime()));
        // Counts days from the plan start to the record's creation time, not to today.
        String dayDiff = String.valueOf(DateHelper.countDaysBetween(start, end));
        String strDate = String.format(ac.getString(R.string.msg_payOffDialog_throughDay), dayDiff);
        Spannable WordToSpan = new SpannableString(strDate);
        // Both spans cover indices 2 to 2 + dayDiff.length() of the formatted text. For dayDiff
        // "15", that means characters 2 and 3 get the grey colour and the 50-pixel size.
        WordToSpan.setSpan(new ForegroundColorSpan(ac.getResources().getColor(R.color.piggy_grey_dark_1)), 2, 2 + dayDiff.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        WordToSpan.setSpan(new AbsoluteSizeSpan(50), 2, 2 + dayDiff.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //setting
        tv_date.setText(WordToSpan); //savingdata.createTime
        img_project.setImageResource(user_plan.getImgDrawableRes());
        tv_project.setText(SupportUtils.truncate(user_plan.getName(), 8));

        // Whole-number percent, truncated: 250 saved of 1000 gives 25. A goal of 0 makes the
        // double division give NaN or infinity, which the int cast turns into 0 or
        // Integer.MAX_VALUE.
        int process = (int) ((double) user_plan.getNowSaving() / (double) user_plan.getSaveGoal() * 100);
        progressBar.setMax(100);
        progressBar.setSecondaryProgress(0);
        progressBar.setProgress(process);
        tv_barCount.setText(String.format("$%s/%s", SupportUtils.formatWithCommas(user_plan.getNowSaving()), SupportUtils.formatWithCommas(user_plan.getSaveGoal())));

        //4.Set listener
        dialog.setOnCancelListener(dialog1 -> onBackCancel(ac, dialog, callback, dialog1));
        // The lambda reads dataToSave when tapped, so it gets the value computed above.
        tv_enter.setOnClickListener(v -> onSaveConfirm(user_plan, dataToSave, savingData, ac, callback, dialog, v));

        //5.Show dialog
        dialog.show();
    }

    /**
     * Logs the cancel and dismisses the dialog, reporting any dismiss error instead of throwing
     * it. It then calls onCancel on the caller.
     */
    public static void onBackCancel(Activity ac, AlertDialog dialog, ResultCallback callback, DialogInterface dialog1) {
        AnalyticsHelper.logEvent(ac, "補存-點按原生back/背景離開");

        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().recordException(e);
        }
        callback.onCancel();
    }

    /**
     * Applies the offered amount: the plan's total grows by dataToSave[0] and the plan is marked
     * finished once it reaches the goal, e.g. 900 + 100 = 1000 of 1000.
     */
    public static void onSaveConfirm(TablePlan user_plan, int[] dataToSave, TableSavingData savingData, Activity ac, ResultCallback callback, AlertDialog dialog, View v) {
        // Drops a rapid second tap so the amount is not added twice.
        if (SupportUtils.isDoubleClick())
            return;

        //更新 PLAN
        Calendar updateCal = Calendar.getInstance();
        DateHelper.dateTimeFormat.format(updateCal.getTime()); //format today
        user_plan.setUpdateTime(updateCal.getTimeInMillis());
        user_plan.setNowSaving(user_plan.getNowSaving() + dataToSave[0]); //設定已經存的金額
        if (user_plan.getNowSaving() >= user_plan.getSaveGoal())
            user_plan.setFinish(true); //設定已完成

        // An empty record (thisSave 0) is rebuilt with the offered amount and the plan's local ID.
        // It is then inserted or updated depending on whether a row exists for its creation date;
        // the insert path makes no saving upload here.
        if (savingData.getThisSave() == 0) {
            //判斷此筆資料存在與否
            TableSavingData tableSavingData = null;
            Calendar create = Calendar.getInstance();
            create.setTime(new Date(savingData.getCreateTime())); //設定日期
            String date = DateHelper.slashDateFormat.format(create.getTime());
            tableSavingData = new TableSavingData(savingData.getSavingDataID(), user_plan.getID(), dataToSave[0], 0, create.getTimeInMillis(), updateCal.getTimeInMillis(), false, user_plan.getServerId());

            //update or insert savingData to db
            SQLiteDatabase db = PiggybankDbHelper.getDatabase(ac);
            DbTableHelper.updateUserPlan(db, user_plan);
            UploadSyncManager.uploadPlan(ac, user_plan); //更新方案

            if (SavingRepository.getSavingData(ac, create, user_plan.getServerId()) == null) {
                DbTableHelper.insertSavingData(db, tableSavingData);
            }
            else {
                DbTableHelper.updateSavingData(db, tableSavingData);
                UploadSyncManager.uploadSaving(ac, tableSavingData); //更新

            }
        }
        else {
            // A record that already holds money is rewritten with the full per-save amount,
            // keeping its own plan ID. Both the plan and the record are updated locally and
            // uploaded.
            TableSavingData tableSavingData = null;
            Calendar create = Calendar.getInstance();
            create.setTime(new Date(savingData.getCreateTime())); //設定日期
            tableSavingData = new TableSavingData(savingData.getSavingDataID(), savingData.getPlanID(), user_plan.getEverySave(), 0, create.getTimeInMillis(), updateCal.getTimeInMillis(), false, user_plan.getServerId());

            //update
            SQLiteDatabase db = PiggybankDbHelper.getDatabase(ac);
            DbTableHelper.updateUserPlan(db, user_plan);
            DbTableHelper.updateSavingData(db, tableSavingData);
            UploadSyncManager.uploadPlan(ac, user_plan); //更新方案
            UploadSyncManager.uploadSaving(ac, tableSavingData); //更新
        }

        //call callback 1
        //判斷是否為首次補存
        String msg = "";
        // Runs after the writes above, so a count of 1 means this save is the only one, and the
        // first-save message is added.
        if (SavingRepository.countSavings(ac) <= 1) {
            msg += ac.getString(R.string.first_save);
        }

        //call callback 2
        String strSkip = PrefsHelper.getString(ac, "skip_teach_save2", "");
        // Only the stored value "skip" reports straight away. Any other value, including the empty
        // default, shows the teaching dialog first; its SaveMoneyCallback reports the same message
        // on confirm.
        if (strSkip != null || strSkip.length() > 0) {
            if (strSkip.equals("skip")) {
                AnalyticsHelper.logEvent(ac, "存錢/補存-略過教學:略過總次數");
                new StringBuilder().append("onClick: (eq. skip)strSkip: ").append(strSkip);
                callback.onResult(true, msg);
            }
            else {
                new StringBuilder().append("onClick: (else) strSkip: ").append(strSkip);
                // msg is wrapped in a one-element array, the form SaveMoneyCallback takes.
                TeachSaveDialog.showTeachSaveDialog(ac, new SaveMoneyCallback(callback, new String[]{msg}));
            }
        }

        //紀錄補存事件
        if (savingData.getThisSave() > user_plan.getEverySave())
            AnalyticsHelper.logEvent(ac, "補存-超額");
        else if (savingData.getThisSave() == user_plan.getEverySave())
            AnalyticsHelper.logEvent(ac, "補存-存滿");
        else if (savingData.getThisSave() < user_plan.getEverySave())
            AnalyticsHelper.logEvent(ac, "補存-不足");

        // Closed last, after the writes, the callback or teaching dialog, and the analytics events
        // above. Those events compare savingData's original amount, since savingData itself is
        // never changed here.
        dialog.dismiss();
    }
}
