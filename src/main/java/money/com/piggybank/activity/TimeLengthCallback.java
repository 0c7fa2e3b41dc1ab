/*
 * Applies a confirmed change of saving period to the EditAct that opened the warning dialog.
 * onConfirm reads the one-hot choice, sets the plan's time length, goal and finish date, patches
 * rows 3 and 6 of the activity's tableData, and redraws the list. It then saves, uploads and
 * refreshes, and dismisses the activity's stored dialog. onCancel restores the every-save amount
 * and dismisses. It uses the activity's public fields and needs EditAct to have stored the
 * time-length dialog in its dialog field.
 */
package money.com.piggybank.activity;

import android.database.sqlite.SQLiteDatabase;

import app.log.PlanRepository;

import java.util.Calendar;

import callback.ConfirmCallback;

import money.com.piggybank.R;
import money.com.piggybank.adapter.EditListViewAdp;
import money.com.piggybank.dialog.EditDialogs;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.RefreshHelper;
import money.com.piggybank.helper.upload_db.UploadSyncManager;

public class TimeLengthCallback implements ConfirmCallback {
    public final EditAct activity;
    /**
     * The same array that the dialog's row taps change, so it holds the user's latest pick; the
     * slots in order mean one year, six months and three months.
     */
    public final int[] selected;
    public final Calendar startCalendar;
    /**
     * A one-element array shared with EditAct's dismiss listener, which copies its value back into
     * the plan on every dismissal.
     */
    public final int[] everySave;
    /**
     * Decides whether the success dialog appears after a confirm; EditAct passes true.
     */
    public final boolean showWarning;

    public TimeLengthCallback(EditAct act, int[] selected, Calendar startCalendar,
                              int[] everySave, boolean showWarning) {
        this.activity = act;
        this.selected = selected;
        this.startCalendar = startCalendar;
        this.everySave = everySave;
        this.showWarning = showWarning;
    }

    @Override
    public void onConfirm() {
        // Slot order maps to time-length codes 0, 1 and 2. The goal is everySave multiplied by the
        // days for that code, and the finish date is the start date plus those days in
        // milliseconds. Example: with everySave 100 and 90 days, the goal becomes 9000.
        if (selected[0] == 1) { //選取1年
            activity.plan.setTimeLength(0);
            int days = PlanRepository.getTimeLengthDays(0);
            activity.plan.setSaveGoal(activity.plan.getEverySave() * days);
            Calendar finish = Calendar.getInstance();
            finish.setTime(startCalendar.getTime());
            finish.setTimeInMillis(finish.getTimeInMillis() + PlanRepository.daysToMillis(days));
            activity.plan.setFinishDate(finish.getTimeInMillis());
            activity.tableData[6][1] = DateHelper.slashDateFormat.format(finish.getTime());
        } else if (selected[1] == 1) { //選取6個月
            activity.plan.setTimeLength(1);
            int days = PlanRepository.getTimeLengthDays(1);
            activity.plan.setSaveGoal(activity.plan.getEverySave() * days);
            Calendar finish = Calendar.getInstance();
            finish.setTime(startCalendar.getTime());
            finish.setTimeInMillis(finish.getTimeInMillis() + PlanRepository.daysToMillis(days));
            activity.plan.setFinishDate(finish.getTimeInMillis());
            activity.tableData[6][1] = DateHelper.slashDateFormat.format(finish.getTime());
        } else if (selected[2] == 1) { //選取3個月
            activity.plan.setTimeLength(2);
            int days = PlanRepository.getTimeLengthDays(2);
            activity.plan.setSaveGoal(activity.plan.getEverySave() * days);
            Calendar finish = Calendar.getInstance();
            finish.setTime(startCalendar.getTime());
            finish.setTimeInMillis(finish.getTimeInMillis() + PlanRepository.daysToMillis(days));
            activity.plan.setFinishDate(finish.getTimeInMillis());
            activity.tableData[6][1] = DateHelper.slashDateFormat.format(finish.getTime());
        }
        // The row 3 label is read back from the plan's time length. If no slot is 1, the plan
        // keeps its old period but is still redrawn, saved and uploaded.
        activity.tableData[3][1] = activity.getString(PlanRepository.
                getTimeLengthNameResource(activity.plan.getTimeLength()));
        //更新設定
        activity.adapter = new EditListViewAdp(activity.tableData, activity.colors, activity.imgTypes, activity.inflater);
        activity.adapter.notifyDataSetChanged();
        activity.listView.setAdapter(activity.adapter);

        /* 對資料庫進行修改 */
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(activity);
        DbTableHelper.updateUserPlan(db, activity.plan);
        UploadSyncManager.uploadPlan(activity, activity.plan);
        RefreshHelper.refresh(activity);
        // Stores the current amount so that the dismiss listener on the next line's dismissal
        // writes back the same value.
        everySave[0] = activity.plan.getEverySave();
        activity.dialog.dismiss();
        activity.logTimeLength(activity.plan.getTimeLength());
        // The success dialog carries the activity's option from readIntentPlan.
        if (showWarning)
            EditDialogs.showEditSuccessDialog(activity, activity.option, activity.plan,
                    activity.getString(R.string.msg_warn_changeTiemLen_2));
    }

    @Override
    public void onCancel() {
        // Cancelling the warning also closes the time-length dialog, and its dismiss listener
        // applies the restored amount again.
        activity.plan.setEverySave(everySave[0]);
        activity.dialog.dismiss();
    }
}
