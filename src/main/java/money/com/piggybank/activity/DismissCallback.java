/*
 * ResultCallback for the save flow started in BankPlanDetailAct.onSaveClick. onFinished dismisses
 * the loading dialog if it is still showing and the activity is not finishing, and onResult
 * ignores the result.
 */
package money.com.piggybank.activity;

import money.com.piggybank.dialog.PreventClickDialog;

import callback.ResultCallback;

public class DismissCallback implements ResultCallback {

  public final BankPlanDetailAct activity;
  public final PreventClickDialog dialog;

  public DismissCallback(BankPlanDetailAct activity, PreventClickDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onResult(boolean success, String message) {

  }

  @Override
  public void onFinished() {
    if (activity.isFinishing()) return;
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }
}
