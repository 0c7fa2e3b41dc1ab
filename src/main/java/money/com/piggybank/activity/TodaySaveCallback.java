/*
 * Handles the end of editing today's saving, opened by a long press on today's record in
 * PlanDetailAct. On success it updates the header amount, reloads the plan and list, and compares
 * the reloaded plan's thisTimesSaving with the value captured in counts before editing. Only an
 * increase leads on to the confirm animation with comeFrom true, either directly or after the
 * teaching dialog; SkipDismissCallback or TeachDismissCallback then close progressDialog. No
 * increase, or a failure, closes progressDialog here unless the activity is finishing.
 */
package money.com.piggybank.activity;

import java.util.Locale;

import money.com.piggybank.dialog.PreventClickDialog;
import money.com.piggybank.dialog.TeachSaveDialog;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.RefreshHelper;

import app.support.PrefsHelper;
import app.support.SupportUtils;

import callback.DialogCallback2;

/**
 * 本日存款編輯完成後的回呼
 */
public class TodaySaveCallback implements DialogCallback2 {
    public final PlanDetailAct activity;
    /**
     * Single-element array with the plan's thisTimesSaving from before the edit dialog opened.
     */
    public final int[] counts;
    public final PreventClickDialog progressDialog;

    public TodaySaveCallback(PlanDetailAct activity, int[] counts, PreventClickDialog progressDialog) {
        this.activity = activity;
        this.counts = counts;
        this.progressDialog = progressDialog;
    }

    /**
     * reloadPlan must run before the comparison below, which reads thisTimesSaving from the plan
     * as reloaded from the database; the header text is formatted before that reload.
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

        // 存款增加時，顯示教學或確認動畫
        if (counts[0] < activity.mTPlan.getThisTimesSaving()) {
            // Reached only on an increase, e.g. 200 before and 300 after; 200 or less closes the
            // dialog in the else branch.
            String checkSkipTeachSave = PrefsHelper.getString(activity, "skip_teach_save2", "");

            if (checkSkipTeachSave != null || checkSkipTeachSave.length() > 0) {
                if (checkSkipTeachSave.equals("skip")) {
                    AnalyticsHelper.logEvent(activity, "存錢/補存-略過教學:略過總次數");
                    activity.showConfirmDialog(activity.mTPlan, true, new SkipDismissCallback(this));
                } else {
                    // Teaching dialog first; TeachCallback then shows the confirm animation for
                    // today.
                    TeachSaveDialog.showTeachSaveDialog(activity, new TeachCallback(this));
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

    @Override
    public void onFailure() {
        // On failure nothing is reloaded; only the progress dialog is closed.
        if (!activity.isFinishing()) {    // 如果原畫面消失需要判斷要不要消失
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}
