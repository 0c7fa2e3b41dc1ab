/*
 * Receives the result of the daily-amount dialog opened by BuildBankPlanAct and writes the new
 * amount back into that activity's field, plan, label and option views.
 */
package money.com.piggybank.activity;

import android.os.Bundle;

import app.log.PlanRepository;

import app.support.SupportUtils;

import callback.DialogCallback;

public class EverySaveCallback implements DialogCallback {
    private final BuildBankPlanAct activity;

    public EverySaveCallback(BuildBankPlanAct activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveAction(String plannedName, int type, Bundle args) {
        //-Fetch day count to get newEvSave
        if(args != null) {
            activity.everySave = args.getInt("key_evsave", activity.mPlan.getEverySave());
            activity.mPlan.setEverySave(activity.everySave);

            int dayCount = PlanRepository.getTimeLengthDays(
                    activity.mPlan.getTimeLength());
            // The goal uses the currently chosen length; for example, 200 over a 30-day length
            // gives 6000. onServiceRuleAgreed recomputes it before upload.
            activity.mPlan.setSaveGoal(activity.everySave * dayCount);

            activity.everydaySaveText.setText("$" + SupportUtils.formatWithCommas(
                    activity.everySave));

            activity.refreshOptions();
        }
    }

    @Override
    public void onNegativeAction(String plannedName, int type, Bundle args) {
        // Nothing to do when the dialog is cancelled
    }
}
