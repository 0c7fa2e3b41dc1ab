/*
 * Shows a dialog for editing the amount of an existing saving record, then writes the change to
 * the plan and the record. showEditSavingDialog inflates the layout, styles it and fills a number
 * picker whose labels come from buildValueLabels in steps of 10. It shows how many days passed
 * from the plan's start to the record's creation. The confirm button goes to saveEntry, which
 * adjusts the plan total, rewrites the record in the local database, uploads both and reports
 * through DialogCallback2. Each dialog keeps its state in locals captured by lambdas, with the
 * amount held in a one-element array.
 */
package money.com.piggybank.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Date;

import log.ErrorReporter;
import money.com.piggybank.R;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.upload_db.UploadSyncManager;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;
import money.com.piggybank.view.NumberPicker_SaveMoney;

import app.support.SupportUtils;

import callback.DialogCallback2;

public class EditSavingDialog {
    public static final String TAG = SaveMoneyDialog.class.getSimpleName();

    /**
     * Returns one label for each value from start to end in steps of step. The count is (end -
     * start) / step + 1 with integer division, so an end that is not on a step is dropped. Values
     * above 999 get thousands separators from SupportUtils. For 0, 25 and 10 the count is 3 and
     * the labels are "0", "10" and "20". A step of 0 throws ArithmeticException.
     */
    public static String[] buildValueLabels(int start, int end, int step) {
        int length = (end - start) / step + 1;
        String[] labels = new String[length];
        for (int index = 0; index < length; index++) {
            if (start > 999) labels[index] = SupportUtils.formatWithCommas(start);
            else labels[index] = start + "";
            start += step;
        }

        return labels;
    }

    /**
     * Runs when the dialog is cancelled, for example by back press. A failing dismiss is printed
     * and recorded with ErrorReporter instead of being thrown, so callback.onCancel is still
     * reached.
     */
    public static void onDialogCancel(final AlertDialog dialog,
                                      final DialogCallback2 callback,
                                      final DialogInterface dialog2) {

        try {
            dialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.getInstance().recordException(ex);
        }
        callback.onCancel();
    }

    /**
     * @description: 顯示編輯儲金紀錄的 dialog
     */
    public static void showEditSavingDialog(final Activity activity, final TablePlan plan, final TableSavingData saving, final DialogCallback2 callback) {

        /*
         * 初始化
         * */
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_savemoney_v3, null);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        // The transparent window background lets only the inflated layout's own background show.
        // Back press cancels the dialog, but a touch outside it does not.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        /*
         * 取得 view
         * */
        LinearLayout ll_dialog_saveMoney_v3_title = (LinearLayout) view.findViewById(R.id.ll_dialog_saveMoney_v3_title);
        TextView txt_dialog_saveMoney_v3_title = (TextView) view.findViewById(R.id.txt_dialog_saveMoney_v3_title);
        TextView txt_dialog_saveMoney_v3_date = (TextView) view.findViewById(R.id.txt_dialog_saveMoney_v3_date);

        RelativeLayout rl_saveMoney_v3_project = (RelativeLayout) view.findViewById(R.id.rl_saveMoney_v3_project);
        ImageView img_saveMoney_v3_project = (ImageView) view.findViewById(R.id.img_saveMoney_v3_project);
        TextView txt_saveMoney_v3_project = (TextView) view.findViewById(R.id.txt_saveMoney_v3_project);

        RelativeLayout rl_saveMoney_v3_progressBar = (RelativeLayout) view.findViewById(R.id.rl_saveMoney_v3_progressBar);
        ProgressBar progressbar_saveMoney_v3 = (ProgressBar) view.findViewById(R.id.progressbar_saveMoney_v3);
        TextView txt_saveMoney_v3_barCount = (TextView) view.findViewById(R.id.txt_saveMoney_v3_barCount);

        RelativeLayout rl_saveMoney_v3_saveCount = (RelativeLayout) view.findViewById(R.id.rl_saveMoney_v3_saveCount);
        final NumberPicker_SaveMoney np = (NumberPicker_SaveMoney) view.findViewById(R.id.cnp_save);
        TextView txt_saveMoney_v3_enter = (TextView) view.findViewById(R.id.txt_saveMoney_v3_enter);

        // Keeps the picker's children from taking focus, so the amount can only be scrolled and
        // never typed.
        np.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        /*
         * 設定樣式
         * */
        TopicStyleHelper.TOPIC topic = TopicStyleHelper.loadTopicStyle(activity);
        // Only the Default and Darker topics are styled; any other topic keeps the layout's own
        // colours.
        switch (topic) {
            case Default:
                txt_dialog_saveMoney_v3_title.setTextColor(activity.getResources().getColor(R.color.style_default_calendar_red_light_0));
                txt_saveMoney_v3_enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default);
                break;
            case Darker:
                txt_dialog_saveMoney_v3_title.setTextColor(activity.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                txt_saveMoney_v3_enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker);
                break;
        }

        /*
         * 設定內容
         * */
        final int[] thisSave = {saving.getThisSave()};

        // Picker index times 10 is the amount, with the top capped at 10000. A goal of 25000 gives
        // 1001 labels, indexes 0 to 1000. A goal of 55 gives labels 0 to 50. An amount that is not
        // a multiple of 10 is shown rounded down, so 35 appears as 30 (and is kept if left there).
        int mMaxValue = plan.getSaveGoal() > 10000 ? 10000 : plan.getSaveGoal();
        int mSplit = 10;
        final String[] displayValue = buildValueLabels(0, mMaxValue, mSplit);
        np.setDisplayedValues(displayValue);
        np.setMaxValue(displayValue.length - 1);
        np.setMinValue(0);
        np.setValue(thisSave[0] / mSplit);

        Calendar start = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        start.setTime(new Date(plan.getStartDate()));
        now.setTime(new Date(saving.getCreateTime()));

        // Days from the plan's start date to the record's creation time, as counted by DateHelper.
        int countDays = DateHelper.countDaysBetween(start, now);
        String passday = String.valueOf(countDays);

        String hintRecord = String.format(activity.getString(R.string.msg_payOffDialog_throughDay), passday);
        SpannableString spanstring = new SpannableString(hintRecord);
        // The grey colour and the 50 px size cover the day count, which is taken to start at
        // character 2 of the formatted message. A count of "123" spans characters 2 to 5.
        spanstring.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.piggy_grey_dark_1)), 2, passday.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanstring.setSpan(new AbsoluteSizeSpan(50), 2, passday.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_dialog_saveMoney_v3_date.setText(spanstring);
        // GONE also frees the progress row's space, since editing shows no progress.
        rl_saveMoney_v3_progressBar.setVisibility(View.GONE);

        img_saveMoney_v3_project.setImageResource(plan.getImgDrawableRes());
        txt_saveMoney_v3_project.setText(plan.getName());
        txt_dialog_saveMoney_v3_title.setText(R.string.msg_editRecordDialog_title);

        /*
         * 設定事件
         * */
        dialog.setOnCancelListener((DialogInterface di) -> onDialogCancel(dialog, callback, di));

        txt_saveMoney_v3_enter.setOnClickListener((View v) -> saveEntry(np,
                thisSave,
                saving,
                plan,
                activity,
                dialog,
                callback,
                v));

        dialog.show();
    }

    public static int multiply(int i, int j) {
        return i * j;
    }

    /**
     * Works out the final amount, updates the plan and the record in the local database, uploads
     * both, then closes the dialog and calls callback.onComplete. The record keeps its ID, plan,
     * creation time and extra fields; only the amount and update time change.
     */
    public static void saveEntry(NumberPicker_SaveMoney np, int[] thisSave, TableSavingData saving, TablePlan plan, Activity activity, AlertDialog dialog, DialogCallback2 callback, View v) {
        // A quick second tap is ignored, so the plan total is not adjusted twice for one edit.
        if (SupportUtils.isDoubleClick()) return;

        // Index 3 gives an amount of 30. A picker left where the record put it keeps the record's
        // own amount, which it may show rounded down or capped.
        if (np.getValue() != Math.min(thisSave[0] / 10, np.getMaxValue())) thisSave[0] = multiply(np.getValue(), 10);
        Calendar data_calendar = Calendar.getInstance();
        // record_calendar holds the current time and becomes the update time of both the plan and
        // the new record.
        Calendar record_calendar = Calendar.getInstance();
        Calendar start_calendar = Calendar.getInstance();
        DateHelper.clearTime(data_calendar);

        start_calendar.setTime(new Date(saving.getCreateTime()));

        // 更新 plan
        plan.setUpdateTime(record_calendar.getTimeInMillis());
        // Swaps the record's old amount for the new one in the plan total. A total of 1000 with a
        // record going from 200 to 300 becomes 1000 - 200 + 300 = 1100.
        plan.setNowSaving(plan.getNowSaving() - saving.getThisSave() + thisSave[0]);

        // The new object reuses the record's ID, so the update replaces the row. saving is not
        // changed, which keeps its old amount available for the total above.
        TableSavingData newSaving = new TableSavingData(saving.getSavingDataID(), plan.getID(), thisSave[0], 0, saving.getCreateTime(), record_calendar.getTimeInMillis(), false, plan.getServerId());
        newSaving.setExtra_0(saving.getExtra_0());
        newSaving.setExtra_1(saving.getExtra_1());
        // Both rows are written locally first, and the same plan and newSaving objects are then
        // handed to the uploads.
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(activity);
        DbTableHelper.updateUserPlan(db, plan);
        DbTableHelper.updateSavingData(db, newSaving);

        UploadSyncManager.uploadPlan(activity, plan);
        UploadSyncManager.uploadSaving(activity, newSaving);

        // A plain dismiss does not fire the cancel listener, so the caller gets onComplete and not
        // onCancel.
        dialog.dismiss();
        callback.onComplete();
    }
}
