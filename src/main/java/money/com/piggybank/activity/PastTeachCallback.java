/*
 * Runs after the teaching dialog in the past-date flow: on success it shows the confirm animation
 * with comeFrom false and passes PastTeachDismissCallback along to close the progress dialog;
 * failure does nothing.
 */
package money.com.piggybank.activity;

import callback.DialogCallback2;

public class PastTeachCallback implements DialogCallback2 {
    public final PastSaveCallback parent;

    public PastTeachCallback(PastSaveCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
        // 顯示確認動畫並檢查成就，false 表示補存或修改過往日期
        parent.activity.showConfirmDialog(parent.activity.mTPlan, false, new PastTeachDismissCallback(this));
    }

    @Override
    public void onFailure() {
    }
}
