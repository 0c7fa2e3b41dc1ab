/*
 * Lets the user record one deposit into a plan through a number picker, then persists it and
 * reports back through ResultCallback. Before showing, it reads today's saving record for the plan
 * and narrows the picker to steps of 10. Three limits bound it: the plan's per-save amount minus
 * what was saved today, a daily cap of 10000 minus today's total, and the amount still missing
 * from the goal. On confirm, onSaveClick turns the picker index into an amount, updates the plan
 * and today's record in SQLite, uploads them, and either returns the result or routes it through
 * the teach dialog. The one-element arrays saveMoney and skipNotSavedEnough carry setup state into
 * the confirm lambda.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.log.PlanRepository;
import app.log.SavingRepository;

import java.util.Calendar;
import java.util.Date;

import callback.ResultCallback;

import log.ErrorReporter;

import money.com.piggybank.R;
import money.com.piggybank.activity.MenuAct;
import money.com.piggybank.activity.PlanDetailAct;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.upload_db.UploadSyncManager;
import money.com.piggybank.lib.topsnackbar.TSnackbar;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;
import money.com.piggybank.view.NumberPicker_SaveMoney;

import app.support.PrefsHelper;
import app.support.SupportUtils;

public class SaveMoneyDialog {

    public static void showSaveMoneyDialog(final Activity activity, final TablePlan tablePlan, ResultCallback callback) {

        AnalyticsHelper.logScreenView(activity, "-存錢");

        // Logging by caller screen is best-effort: any exception is printed and reported, and the
        // dialog still opens.
        try {
            String fromClass = activity.getClass().getSimpleName();
            if (fromClass.equals(MenuAct.class.getSimpleName()))
                AnalyticsHelper.logEvent(activity, "存錢-來自主頁");
            else if (fromClass.equals(PlanDetailAct.class.getSimpleName())) {
                AnalyticsHelper.logEvent(activity, "存錢-來自歷程");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View v = activity.getLayoutInflater().inflate(R.layout.dialog_savemoney_v3, null);

        builder.setView(v);
        final AlertDialog alertDialog = builder.create();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);

        LinearLayout ll_dialog_saveMoney_v3_title = (LinearLayout) v.findViewById(R.id.ll_dialog_saveMoney_v3_title);
        TextView txt_dialog_saveMoney_v3_title = (TextView) v.findViewById(R.id.txt_dialog_saveMoney_v3_title);

        TextView txt_dialog_saveMoney_v3_date = (TextView) v.findViewById(R.id.txt_dialog_saveMoney_v3_date);

        RelativeLayout rl_saveMoney_v3_project = (RelativeLayout) v.findViewById(R.id.rl_saveMoney_v3_project);
        ImageView img_saveMoney_v3_project = (ImageView) v.findViewById(R.id.img_saveMoney_v3_project);
        TextView txt_saveMoney_v3_project = (TextView) v.findViewById(R.id.txt_saveMoney_v3_project);

        RelativeLayout rl_saveMoney_v3_progressBar = (RelativeLayout) v.findViewById(R.id.rl_saveMoney_v3_progressBar);
        ProgressBar progressbar_saveMoney_v3 = (ProgressBar) v.findViewById(R.id.progressbar_saveMoney_v3);
        TextView txt_saveMoney_v3_barCount = (TextView) v.findViewById(R.id.txt_saveMoney_v3_barCount);

        RelativeLayout rl_saveMoney_v3_saveCount = (RelativeLayout) v.findViewById(R.id.rl_saveMoney_v3_saveCount);
        final NumberPicker_SaveMoney cnp_save = (NumberPicker_SaveMoney) v.findViewById(R.id.cnp_save);

        final TextView txt_saveMoney_v3_enter = (TextView) v.findViewById(R.id.txt_saveMoney_v3_enter);

        // region [ Topic ]
        TopicStyleHelper.TOPIC style = TopicStyleHelper.loadTopicStyle(activity);
        switch (style) {
            case Default:
                txt_dialog_saveMoney_v3_title.setTextColor(activity.getResources().getColor(R.color.style_default_calendar_red_light_0));
                txt_saveMoney_v3_enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default);
                break;
            case Darker:
                txt_dialog_saveMoney_v3_title.setTextColor(activity.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                txt_saveMoney_v3_enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker);
                break;
            default:
                break;
        }
        // endregion

        cnp_save.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Set when today's saving already meets the per-save amount. The picker then starts at 0
        // instead of 10, which changes how indexes map to amounts both here and in onSaveClick.
        boolean[] skipNotSavedEnough = {false};

        // Without a record for today these defaults apply: the full per-save amount and the whole
        // 10000 daily cap.
        int remainToSave = tablePlan.getEverySave();

        int remainToTotal = 10000;

        // Today's record is looked up by the plan's server id, not its local ID.
        TableSavingData tableSavingData = SavingRepository.getSavingData(activity, Calendar.getInstance(), tablePlan.getServerId());
        if (tableSavingData != null) {
            // A day already at the 10000 cap cancels at once with a snackbar, and no dialog is
            // shown.
            if (tableSavingData.getThisSave() >= 10000) {
                SupportUtils.showSnackbar(activity, activity.getString(R.string.msg_save_limit_10000));
                callback.onCancel();
                return;
            }
            //以計畫的每筆存錢金額限制 扣除當天已存錢得最大值 可選縮小範圍
            remainToSave = tablePlan.getEverySave() - tableSavingData.getThisSave();
            //每天存錢的金額已達到每筆存錢的金額時，設定為最小值
            if (remainToSave <= 0) {
                // Example: a per-save amount of 100 with 150 already saved today gives -50, so the
                // flag is set and the limit becomes 0.
                skipNotSavedEnough[0] = true;
                remainToSave = 0;
            }
            //以今日的總存錢金額上限為10000減去當天已存錢得總最大值 可選縮小範圍
            remainToTotal = 10000 - tableSavingData.getThisSave();
        }

        //存錢限制的金額為計畫目標 減去目前存款
        int remainPlan = tablePlan.getSaveGoal() - tablePlan.getNowSaving();
        //自由存錢最小從0開始 否則從10元開始

        int initialMinSaveEveryTime = skipNotSavedEnough[0] ? 0 : 10;

        // The maximum is the smallest of 10000, the rest of the goal and the rest of today's cap.
        // Example: goal 5000, 4820 saved, 30 saved today gives min(10000, 180, 9970) = 180.
        int initialMaxSaveEveryTime = 10000;
        if (initialMaxSaveEveryTime > remainPlan) initialMaxSaveEveryTime = remainPlan;
        if (initialMaxSaveEveryTime > remainToTotal) initialMaxSaveEveryTime = remainToTotal;

        // 每次最大存錢>10000從10000開始選起 其他依次自上限存錢限制與計畫設定選起

        final String[] saveMoneyValueForPicker = buildLabels(initialMinSaveEveryTime, initialMaxSaveEveryTime, 10);
        // Picker index i shows label i, so this array is the whole selectable range: min 10, max
        // 180 gives 18 labels from 10 to 180, while min 0 gives 19 labels from 0 to 180.
        cnp_save.setDisplayedValues(saveMoneyValueForPicker);

        // The preset amount starts at the plan's every-save amount and is lowered to each of the
        // three limits that it exceeds.
        int[] saveMoney = {tablePlan.getEverySave()};
        if (saveMoney[0] > remainPlan) saveMoney[0] = remainPlan; // 選取金額大於計畫目標 以計畫目標顯示
        if (saveMoney[0] > remainToSave) saveMoney[0] = remainToSave; //選取金額大於每天存錢限制 以每天存錢限制顯示
        if (saveMoney[0] > remainToTotal) saveMoney[0] = remainToTotal; // 選取金額大於每天總存錢上限 以每天總存錢上限顯示

        if (skipNotSavedEnough[0]) {
            // 0 ~ 10000
            cnp_save.setMaxValue(saveMoneyValueForPicker.length - 1);
            cnp_save.setMinValue(0); // saveMoneyValueForPicker[0]開始

            // Here label 0 is the amount 0, so the index is amount / 10; a preset of 0 selects
            // index 0.
            cnp_save.setValue(saveMoney[0] / 10);
        } else {
            // 10 ~ 10000
            cnp_save.setMaxValue(saveMoneyValueForPicker.length - 1);
            cnp_save.setMinValue(0);
            //索引0對應10元 所以需-1
            cnp_save.setValue(saveMoney[0] / 10 - 1);
        }

        // dialog title
        Calendar startDate = Calendar.getInstance();
        Calendar nowDate = Calendar.getInstance();
        startDate.setTime(new Date(tablePlan.getStartDate()));
        // The title shows the days since the plan's start date, then the plan's time-length name
        // after a slash.
        int days = DateHelper.countDaysBetween(startDate, nowDate);

        String title = String.valueOf(days);
        SpannableString spannableString = new SpannableString
                (title + " /" + activity.getString(PlanRepository.getTimeLengthNameResource(tablePlan.getTimeLength())));


        // Only the day count (0 to title.length()) is coloured gray and sized 40; a
        // single-argument AbsoluteSizeSpan measures in pixels.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666"))
                , 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new AbsoluteSizeSpan(40)
                , 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txt_dialog_saveMoney_v3_date.setText(spannableString);

        // dialog project
        //內建使用drawable
        img_saveMoney_v3_project.setImageResource(tablePlan.getImgDrawableRes());
        txt_saveMoney_v3_project.setText(SupportUtils.truncate(tablePlan.getName(), 8));

        // dialog progress bar
        double plan_Now = ((double) tablePlan.getNowSaving() / (double) tablePlan.getSaveGoal());
        int plan_show = (int) (plan_Now * 100d);
        progressbar_saveMoney_v3.setMax(100);
        progressbar_saveMoney_v3.setSecondaryProgress(0);
        progressbar_saveMoney_v3.setProgress(plan_show);
        txt_saveMoney_v3_barCount.setText(String.format("$%s/%s",
                SupportUtils.formatWithCommas(tablePlan.getNowSaving()),
                SupportUtils.formatWithCommas(tablePlan.getSaveGoal())));

        // listener
        alertDialog.setOnCancelListener(dialogInterface -> onCancel(callback, activity, dialogInterface));

        cnp_save.setOnValueChangedListener((picker, i, i1) -> onValueChanged(picker, i, i1));//更動Picker後

        // The confirm handler gets the shared arrays so it can reuse the flag and write the final
        // amount into saveMoney.
        txt_saveMoney_v3_enter.setOnClickListener(view -> onSaveClick(cnp_save, saveMoney, skipNotSavedEnough, activity, alertDialog, callback, tablePlan, view));

        // show
        alertDialog.show();
    }

    private static void onValueChanged(NumberPicker picker, int i, int i1) {
    }

    /**
     * Saves the picked amount; it runs only from the confirm button and ends with a dismiss that
     * does not trigger the cancel listener.
     */
    private static void onSaveClick(NumberPicker_SaveMoney cnp_save, int[] saveMoney, boolean[] skipNotSavedEnough, Activity activity, AlertDialog alertDialog, ResultCallback callback, TablePlan tablePlan, View view) {
        //防暴連點
        if (SupportUtils.isDoubleClick()) return;

        //自由選擇+1(循環 第0個不用算)
        //否則直接按上對位
        saveMoney[0] = computeSaveAmount(cnp_save.getValue(), 10, skipNotSavedEnough[0]);

        // An amount of 0 is reachable only with the flag set and index 0 picked. It shows a hint
        // snackbar, closes the dialog and reports onCancel without writing anything.
        if (saveMoney[0] == 0) {
            TSnackbar snackbar = TSnackbar.make(activity.findViewById(android.R.id.content), R.string.msg_save_lower10, 0);
            snackbar.setTextColor(Color.WHITE);
            snackbar.setMaxLines(8);
            snackbar.setDuration(4000);

            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundResource(R.drawable.achievement_snackbar);

            ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.show();
            alertDialog.dismiss();
            callback.onCancel();
            return;
        }

        // now stamps the update times, while today, cleared to midnight by DateHelper.clearTime,
        // dates a new saving record.
        Calendar now = Calendar.getInstance();
        Calendar today = DateHelper.clearTime(Calendar.getInstance());

        tablePlan.setUpdateTime(now.getTimeInMillis());

        // Plan totals grow by the amount, and the plan is marked finished once the saved total
        // reaches or passes the goal; e.g. 4820 + 180 = 5000 meets a 5000 goal.
        tablePlan.setNowSaving(tablePlan.getNowSaving() + saveMoney[0]);
        tablePlan.setTimesSave(tablePlan.getTimesSave() + 1);
        tablePlan.setThisTimesSaving(tablePlan.getThisTimesSaving() + saveMoney[0]);
        if (tablePlan.getNowSaving() >= tablePlan.getSaveGoal())
            tablePlan.setFinish(true);

        // 寫入儲蓄記錄
        Calendar DBDate = Calendar.getInstance();
        DateHelper.clearTime(DBDate);
        new StringBuilder().append("onClick: ").append(DateHelper.slashDateTimeFormat.format(DBDate.getTime()));

        // Today's record is re-read at click time, so the insert-or-update choice below reflects
        // the database as it is now.
        TableSavingData tableSavingData = SavingRepository.getSavingData(activity, DBDate, tablePlan.getServerId());

        // With no record today, a new one starts with this amount, dated today and stamped now;
        // both branches update the plan in the same database before uploading.
        if (tableSavingData == null) {
            tableSavingData = new TableSavingData(
                    1
                    , tablePlan.getID()
                    , saveMoney[0]
                    , 0
                    , today.getTimeInMillis()
                    , now.getTimeInMillis()
                    , false
                    , tablePlan.getServerId()
            );

            SQLiteDatabase db = PiggybankDbHelper.getDatabase(activity);

            DbTableHelper.updateUserPlan(db, tablePlan);
            DbTableHelper.insertSavingData(db, tableSavingData);

            UploadSyncManager.uploadPlan(activity, tablePlan);
        } else {
            // Otherwise the amount is added to today's running total, which is what the 10000 cap
            // in showSaveMoneyDialog is checked against.
            tableSavingData.setThisSave(tableSavingData.getThisSave() + saveMoney[0]);
            tableSavingData.setUpdateTime(now.getTimeInMillis());

            SQLiteDatabase db = PiggybankDbHelper.getDatabase(activity);

            DbTableHelper.updateUserPlan(db, tablePlan);
            DbTableHelper.updateSavingData(db, tableSavingData);

            UploadSyncManager.uploadPlan(activity, tablePlan);
            UploadSyncManager.uploadSaving(activity, tableSavingData);
        }

        String[] message = {""};
        // This runs after the insert or update above, so a count of at most 1 adds the first-save
        // text to the message.
        if (SavingRepository.countSavings(activity) <= 1) message[0] += activity.getString(R.string.first_save);

        String isSkip = PrefsHelper.getString(activity, "skip_teach_save2", "");
        if (isSkip != null || isSkip.length() > 0) {
            // The stored value "skip" sends the result straight to the callback. Any other value
            // shows the teach dialog, passing a TeachSkipListener that calls onResult with the
            // same message when confirmed.
            if (isSkip.equals("skip")) {
                AnalyticsHelper.logEvent(activity, "存錢/補存-略過教學:略過總次數");
                callback.onResult(true, message[0]);
            } else {
                TeachSaveDialog.showTeachSaveDialog(activity, new TeachSkipListener(callback, message));
            }
        }

        // Compares this period's total with the per-save amount for analytics only; it changes no
        // saved data.
        if (tablePlan.getThisTimesSaving() > tablePlan.getEverySave())
            AnalyticsHelper.logEvent(activity, "存錢-超額");
        else if (tablePlan.getThisTimesSaving() == tablePlan.getEverySave())
            AnalyticsHelper.logEvent(activity, "存錢-存滿");
        else if (tablePlan.getThisTimesSaving() < tablePlan.getEverySave())
            AnalyticsHelper.logEvent(activity, "存錢-不足");

        alertDialog.dismiss();
    }

    private static void onCancel(ResultCallback callback, Activity activity, DialogInterface dialogInterface) {
        callback.onCancel();
        //原生返回鍵canceled
        AnalyticsHelper.logEvent(activity, "存錢-點按原生back/背景離開");
    }

    /**
     * Maps a picker index to an amount. With the flag set, index 0 is 0, so index 6 gives 60;
     * otherwise index 0 is 10, so index 6 gives 70.
     */
    public static int computeSaveAmount(int position, int multiplier, boolean skipNotSavedEnough) {
        return skipNotSavedEnough
                ? multiplier * position
                : multiplier * (position + 1);
    }

    /**
     * Builds labels from min to max inclusive in steps. Integer division drops a remainder, so min
     * 10, max 185, step 10 gives 175 / 10 + 1 = 18 labels ending at 180. Values above 999 go
     * through SupportUtils.formatWithCommas; the rest are plain digits.
     */
    public static String[] buildLabels(int min, int max, int step) {
        int count = (max - min) / step + 1;
        String[] labels = new String[count];
        int val = min;
        for (int i = 0; i < count; i++) {
            labels[i] = (val > 999)
                    ? SupportUtils.formatWithCommas(val)
                    : String.valueOf(val);
            val += step;
        }
        return labels;
    }


}
