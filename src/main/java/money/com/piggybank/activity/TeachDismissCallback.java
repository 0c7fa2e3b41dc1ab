/*
 * Closes the progress dialog at the end of today's teach path, reaching it through TeachCallback
 * and then TodaySaveCallback; it skips this if the activity is finishing or the dialog is absent
 * or hidden, and failure does nothing.
 */
package money.com.piggybank.activity;

import callback.DialogCallback2;

public class TeachDismissCallback implements DialogCallback2 {
    public final TeachCallback parent;

    public TeachDismissCallback(TeachCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
        // Confirm 對話框消失後回來關閉防點連續提交的對話框
        if (!parent.parent.activity.isFinishing()) {
            if (parent.parent.progressDialog != null) {
                if (parent.parent.progressDialog.isShowing()) {
                    parent.parent.progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onFailure() {
    }
}
