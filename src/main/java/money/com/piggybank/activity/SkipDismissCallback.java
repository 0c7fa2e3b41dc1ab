/*
 * Last step of today's edit flow when teaching is skipped: once showConfirmDialog's chain reports
 * success, it closes the progress dialog owned by TodaySaveCallback unless the activity is
 * finishing; failure is ignored.
 */
package money.com.piggybank.activity;

import callback.DialogCallback2;

public class SkipDismissCallback implements DialogCallback2 {
    public final TodaySaveCallback parent;

    public SkipDismissCallback(TodaySaveCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
        // Confirm 對話框消失後回來關閉防點連續提交的對話框
        if (!parent.activity.isFinishing()) {
            if (parent.progressDialog != null) {
                if (parent.progressDialog.isShowing()) {
                    parent.progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onFailure() {
    }
}
