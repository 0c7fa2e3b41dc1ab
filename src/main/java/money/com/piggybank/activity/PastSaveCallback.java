/*
 * Handles the end of editing a past day's saving, opened by a long press on an earlier record in
 * PlanDetailAct. On success it refreshes the header amount, reloads the plan and rebuilds the
 * list. Then, only when the day's thisSave rose above the value saved in counts, it goes on to the
 * confirm animation: directly when the skip preference is "skip", or through the teaching dialog
 * first. In those cases PastSkipDismissCallback or PastTeachCallback carry this object forward and
 * close progressDialog later. Otherwise, and on failure, it closes progressDialog itself unless
 * the activity is finishing.
 */
package money.com.piggybank.activity;

import java.util.Locale;

import money.com.piggybank.dialog.PreventClickDialog;
import money.com.piggybank.dialog.TeachSaveDialog;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.RefreshHelper;
import money.com.piggybank.model.RecordItem;

import app.support.PrefsHelper;
import app.support.SupportUtils;

import callback.DialogCallback2;

/**
 * 過往日期存款補存或修改完成後的回呼
 */
public class PastSaveCallback implements DialogCallback2 {
    public final PlanDetailAct activity;
    /**
     * Single-element array holding the record's thisSave as it was before the edit dialog opened;
     * it is the baseline for deciding whether the amount increased.
     */
    public final int[] counts;
    public final RecordItem item;
    /**
     * Shared with the chained callbacks so whichever step ends the flow can close it;
     * PlanDetailAct also closes it after 10 seconds if nothing else has.
     */
    public final PreventClickDialog progressDialog;

    public PastSaveCallback(PlanDetailAct activity, int[] counts, RecordItem item, PreventClickDialog progressDialog) {
        this.activity = activity;
        this.counts = counts;
        this.item = item;
        this.progressDialog = progressDialog;
    }

    /**
     * The header text is formatted from mTPlan before reloadPlan replaces it; reloadRecords and
     * the refresh then work from the reloaded plan.
     */
    @Override
    public void onSuccess() {

        // 更改上方的已存金額
        activity.nowSavingText.setText(String.format(Locale.TAIWAN, "$ %s", SupportUtils.formatWithCommas(activity.mTPlan.getNowSaving())));
        // 重新讀取 mTPlan
        activity.reloadPlan();
        // 重新整理計畫的明細內容
        activity.reloadRecords();
        RefreshHelper.refresh(activity);

        // 記錄訊息（未輸出）
        new StringBuilder().append("successToDo: mTPlan.getNowSaving(): ").append(activity.mTPlan.getNowSaving());

        // 存款增加時，顯示教學或確認動畫
        if (counts[0] < item.savingData.getThisSave()) {
            // Reached only when the amount went up, e.g. 100 before and 150 after; an unchanged
            // 100 or a lower 50 takes the else branch and just closes the dialog.
            String checkSkipTeachSave = PrefsHelper.getString(activity, "skip_teach_save2", "");

            if (checkSkipTeachSave != null || checkSkipTeachSave.length() > 0) {
                if (checkSkipTeachSave.equals("skip")) {
                    AnalyticsHelper.logEvent(activity, "存錢/補存-略過教學:略過總次數");
                    activity.showConfirmDialog(activity.mTPlan, false, new PastSkipDismissCallback(this));  // false 表示補存或修改過往日期
                } else {
                    // Teaching dialog first; PastTeachCallback then shows the confirm animation
                    // with false for a past date.
                    TeachSaveDialog.showTeachSaveDialog(activity, new PastTeachCallback(this));
                }
            }
        } else {
            // 表示資料未編輯，故關閉防點連續提交的對話框
            if (!activity.isFinishing()) {    // 如果原畫面消失需要判斷要不要消失
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * On failure nothing is reloaded; only the progress dialog is closed.
     */
    @Override
    public void onFailure() {
        if (!activity.isFinishing()) {    // 如果原畫面消失需要判斷要不要消失
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}
