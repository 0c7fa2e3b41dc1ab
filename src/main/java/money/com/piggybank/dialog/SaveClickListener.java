/*
 * Performs the multi-save when the dialog's enter button is clicked. onClick logs how a fresh
 * total compares with the one taken at opening, then adds each list entry's entered amount to its
 * plan. It writes the plan and today's saving record to the local database and queues their
 * upload. The result goes to the caller either directly or after a teach dialog through
 * SaveConfirmCallback. Afterwards the dialog closes or, if first-time plans remain, the button is
 * greyed out and made unclickable.
 */
package money.com.piggybank.dialog;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.log.SavingRepository;

import java.util.ArrayList;
import java.util.Calendar;

import money.com.piggybank.R;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.upload_db.UploadSyncManager;
import money.com.piggybank.model.ObjSaveMoneyWithOver;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;

import app.support.PrefsHelper;
import app.support.SupportUtils;

import adapter.MultiSaveListAdapter;

import callback.SaveResultCallback;

public class SaveClickListener implements View.OnClickListener {
    public final Activity activity;
    /**
     * Plans shown outside the list adapter; when this is empty, a save closes the whole dialog.
     */
    public final ArrayList otherPlans;
    public final AlertDialog dialog;
    public final TextView enter;
    public final MultiSaveListAdapter adapter;
    /**
     * Plans whose remaining gaps are summed again on each click for the analytics comparison.
     */
    public final ArrayList eligiblePlans;
    public final int[] expectedSave;
    public final SaveResultCallback callback;

    public SaveClickListener(Activity activity, ArrayList eligiblePlans, int[] expectedSave, MultiSaveListAdapter adapter, SaveResultCallback callback, ArrayList otherPlans, AlertDialog dialog, TextView enter) {
        this.activity = activity;
        this.eligiblePlans = eligiblePlans;
        this.expectedSave = expectedSave;
        this.adapter = adapter;
        this.callback = callback;
        this.otherPlans = otherPlans;
        this.dialog = dialog;
        this.enter = enter;
    }

    @Override
    public void onClick(View v) {
        // Returns early when SupportUtils reports a double click, so a quick second tap does not
        // add the amounts again.
        if (SupportUtils.isDoubleClick()) {
            return;
        }

        AnalyticsHelper.logEvent(activity, "多筆存錢-一鍵存入");

        int currentMoneyNeedSave = 0;
        for (int i = 0; i < eligiblePlans.size(); i++) {//計算需要的奶粉錢總量

            int everySave = ((TablePlan) eligiblePlans.get(i)).getEverySave();
            int thisTimesSaving = ((TablePlan) eligiblePlans.get(i)).getThisTimesSaving();

            if (everySave - thisTimesSaving > 0) {
                currentMoneyNeedSave = currentMoneyNeedSave + (everySave - thisTimesSaving);
            }
        }

        // The three comparisons cover every case, so exactly one analytics event is logged per
        // click.
        if (currentMoneyNeedSave == expectedSave[0]) {
            AnalyticsHelper.logEvent(activity, "多筆存錢-存滿");
        } else if (currentMoneyNeedSave < expectedSave[0]) {
            AnalyticsHelper.logEvent(activity, "多筆存錢-不足");
        } else if (currentMoneyNeedSave > expectedSave[0]) {
            AnalyticsHelper.logEvent(activity, "多筆存錢-存入超額");
        }

        // Each plan is paired by index with the adapter's over list, so both lists must have the
        // same length and order.
        ArrayList<TablePlan> plans = adapter.plans;
        for (int i = 0; i < plans.size(); i++) {

            Calendar now = Calendar.getInstance();
            Calendar date = Calendar.getInstance();
            DateHelper.clearTime(date);
            TablePlan plan = plans.get(i);
            TableSavingData data = SavingRepository.getSavingData(activity, date, plan.getServerId());

            int addMoney = ((ObjSaveMoneyWithOver) adapter.getOverList().get(i)).getCurrentSaved();
            // The entered amount raises both today's total and the overall total; e.g. nowSaving
            // 900 plus 150 reaches a goal of 1000 and marks the plan finished.
            plan.setThisTimesSaving(plan.getThisTimesSaving() + addMoney);
            int acc = plan.getNowSaving();
            plan.setNowSaving(acc + addMoney);


            if (plan.getNowSaving() >= plan.getSaveGoal()) {
                plan.setFinish(true);
            }

            // A missing record for today is inserted and only the plan uploaded; an existing one
            // gets the new daily total and both are uploaded.
            if (data == null) {//add new saving data
                TableSavingData newData = new TableSavingData(1, plan.getID(), plan.getThisTimesSaving(), 0,
                        date.getTimeInMillis(), now.getTimeInMillis(), false, plan.getServerId());

                SQLiteDatabase db = PiggybankDbHelper.getDatabase(activity);
                DbTableHelper.updateUserPlan(db, plan);
                DbTableHelper.insertSavingData(db, newData);

                UploadSyncManager.uploadPlan(activity, plan);
            } else {
                data.setThisSave(plan.getThisTimesSaving());
                data.setUpdateTime(now.getTimeInMillis());

                SQLiteDatabase db = PiggybankDbHelper.getDatabase(activity);
                DbTableHelper.updateUserPlan(db, plan);
                DbTableHelper.updateSavingData(db, data);

                UploadSyncManager.uploadPlan(activity, plan);
                UploadSyncManager.uploadSaving(activity, data);
            }
        }

        // Passed as an array to SaveConfirmCallback, which reads its first element when the teach
        // dialog is confirmed.
        final String[] messages = {""};

        // When the stored saving count is no larger than the number of plans just saved, the
        // first-save text is added to the message.
        if (SavingRepository.countSavings(activity) <= plans.size()) {
            messages[0] = messages[0] + activity.getString(R.string.first_save);
        }

        // Unless the skip preference is set, the result reaches the callback only through
        // SaveConfirmCallback after the teach dialog is confirmed.
        String useDialogOrSnackBar = PrefsHelper.getString(activity, "skip_teach_save2", "");
        if (useDialogOrSnackBar.equals("skip")) {
            callback.onSaved(true, adapter.plans, messages[0]);
        } else {
            TeachSaveDialog.showTeachSaveDialog(activity, new SaveConfirmCallback(SaveClickListener.this, messages));
        }

        // Greying out the button also makes the list adapter's callbacks ignore further amount
        // changes.
        if (otherPlans.size() == 0) {
            dialog.dismiss();
        } else {
            enter.setBackground(activity.getResources().getDrawable(R.drawable.bg_btn_gray));
            enter.setClickable(false);
        }
    }
}
