/*
 * Receives the outcome of the save-money dialog opened by the save button. onResult reloads plan,
 * list and header when analysisSuccess is true, then always plays the save animation. The
 * animation's SaveRefreshCallback shows an interstitial ad and passes onSaveFinished as the next
 * step. onSaveFinished closes the progress dialog, uploads the achievement or prompts login when
 * today's saving reached the daily amount, and claims the bonus when the plan is finished.
 * onDismiss only closes the progress dialog.
 */
package money.com.piggybank.activity;

import money.com.piggybank.R;
import money.com.piggybank.dialog.AnimationDialogs;
import money.com.piggybank.dialog.PreventClickDialog;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.PlanApiHelper;
import money.com.piggybank.helper.PlanFinishHelper;
import money.com.piggybank.helper.RefreshHelper;

import callback.ResultCallback;

public class SaveButtonCallback implements ResultCallback {
    public final PlanDetailAct activity;
    /**
     * Same dialog PlanDetailAct times out after 10 seconds; the isShowing checks let either path
     * close it first.
     */
    public final PreventClickDialog progressDialog;

    public SaveButtonCallback(PlanDetailAct activity, PreventClickDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onDismiss() {
        if (!activity.isFinishing()) {    // 如果原畫面消失需要判斷要不要消失
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * analysisSuccess only controls the reload; a false result still goes on to the animation with
     * the plan as previously loaded.
     */
    @Override
    public void onResult(boolean analysisSuccess, String s) {
        if (analysisSuccess) {
            activity.reloadPlan();
            if (activity.mTPlan != null) {
                activity.reloadRecords();
                activity.refreshHeader();
                RefreshHelper.refresh(activity);
            }
        }

        // The remaining steps happen in onSaveFinished, reached through SaveRefreshCallback and
        // the ad helper.
        AnimationDialogs.showSaveAnimationByVersion(activity, new SaveRefreshCallback(this));
    }

    /**
     * Reads activity.mTPlan as onResult left it, e.g. with everySave 100 a thisTimesSaving of 100
     * or 150 uploads or prompts login while 80 does nothing.
     */
    public void onSaveFinished() {
        if (!activity.isFinishing()) {    // 如果原畫面消失需要判斷要不要消失
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        // 達成每日預設存錢額度
        if (activity.mTPlan.getThisTimesSaving() >= activity.mTPlan.getEverySave()) {
            // 是否已登入，若是則直接上傳
            if (MemberHelper.isLoggedIn(activity)) {
                // 上傳成就到遠端
                long currentTime = System.currentTimeMillis();
                // NoOpCallback ignores both the success and the failure of the upload.
                PlanApiHelper.sendBankPlanRequest(activity, currentTime, activity.mTPlan, null, new NoOpCallback(this));
            } else {
                // 提示登入可得成就點數
                String msg = activity.getString(R.string.msg_to_hint_ach_save);
                String point = activity.getString(R.string.msg_to_hint_ach_save_point);
                activity.openHintLogin(msg, point);
            }
        }

        // 計畫已存滿計畫總金額
        if (activity.mTPlan.isFinish()) {
            // Checked apart from the daily-amount branch, so a finished plan claims its bonus even
            // if the daily amount was not met.
            PlanFinishHelper.claimPlanBonus(activity, activity.mTPlan);
        }
    }
}
