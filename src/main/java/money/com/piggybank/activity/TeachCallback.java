/*
 * Runs after the teaching dialog in today's edit flow: shows the confirm animation with comeFrom
 * true, so checkAchievement may upload or prompt login, and chains TeachDismissCallback.
 */
package money.com.piggybank.activity;

import callback.DialogCallback2;

public class TeachCallback implements DialogCallback2 {
    public final TodaySaveCallback parent;

    public TeachCallback(TodaySaveCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
        // 顯示確認動畫並檢查成就，true 表示本日存錢
        parent.activity.showConfirmDialog(parent.activity.mTPlan, true, new TeachDismissCallback(this));
    }

    @Override
    public void onFailure() {
    }
}
