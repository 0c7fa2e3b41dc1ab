/*
 * Applies the amount chosen in EvSaveDialog to the BuildAct's plan. It reads "key_evsave", keeping
 * the current amount if the key is absent, and sets saveGoal to the amount times getTimeLengthDays
 * for the current timeLength. It then refreshes the amount label and the three totals. A null
 * bundle or the negative action changes nothing.
 */
package money.com.piggybank.activity;

import android.os.Bundle;

import callback.DialogCallback;

import app.log.PlanRepository;

import app.support.SupportUtils;

public class SaveGoalCallback implements DialogCallback {
    private final BuildAct buildAct;
    public SaveGoalCallback(BuildAct act) {
        super();
        buildAct=act;
    }
    @Override
    public void onPositiveAction(String source_msg_tag,
                                 int request_code, Bundle bundle) {

        if (bundle != null) {
            int newEvSave = bundle.getInt("key_evsave",buildAct.mTPlan.getEverySave());
            buildAct.mTPlan.setEverySave(newEvSave);
            int dayCount= PlanRepository.getTimeLengthDays(buildAct.mTPlan.getTimeLength());
            // Unlike updateEverySave, this leaves thisTimesSaving unchanged.
            int total=newEvSave*dayCount;
            buildAct.mTPlan.setSaveGoal(total);
            new StringBuilder().append("positiveAction: dayCount: ").append(dayCount)
                    .append(", newEvSave: ").append(newEvSave)
                    .append(", total: ").append(buildAct.mTPlan.getSaveGoal());

            buildAct.txt_period_save_count.setText("$" +
                    SupportUtils
                    .formatWithCommas(buildAct.mTPlan.getEverySave()));
            buildAct.updateMethodAmounts();
        }
    }

    @Override
    public void onNegativeAction(String source_msg_tag,
                                 int request_code, Bundle bundle) {
    }
}
