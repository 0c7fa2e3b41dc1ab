/*
 * Confirmation handler for stopping a plan, passed by BankPlanEditAct to the stop-plan dialog. On
 * confirm it marks the dream list for refetching, builds a link from the plan's name, category,
 * today's date, current saving and server id, and passes it to BankActionHelper.checkLoginThenRun.
 * A true result closes the edit screen with -102, the code its own further-edit flow also uses;
 * cancel does nothing.
 */
package money.com.piggybank.activity;

import app.log.PlanRepository;
import app.sync.SyncManager;

import android.net.Uri;

import callback.ConfirmCallback;

import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.BankActionHelper;
import money.com.piggybank.helper.DateHelper;

public class DisableConfirmCallback implements ConfirmCallback {
    /**
     * The edit screen whose plan feeds the link and which is finished on success.
     */
    public final BankPlanEditAct activity;

    public DisableConfirmCallback(BankPlanEditAct activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        SyncManager.markFetchDreamList(activity);
        AnalyticsHelper.logEvent(activity, "iLEO - 編輯頁跳轉去中止計畫");
        // The plan name is URL encoded; other values go into the query string as they are. %d requires
        // getNowSaving to return an integral type, or format throws.
        String deeplink = String.format("https://dreamlink.example/Dream?op=removeDreamCompulsoryConfirm&CH=cm&DreamName=%s&DreamClass=%s&LastDate=%s&PeriodAmount=%d&DreamID=%s&apn=YOUR_ANDROID_PACKAGE&isi=YOUR_APP_STORE_ID&ibi=YOUR_IOS_BUNDLE_ID",
                Uri.encode(activity.plan.getName()),
                activity.getResources().getString(PlanRepository.getCategoryNameResource(activity.plan.getImgUrl())), DateHelper.getTodayString(),
                activity.plan.getNowSaving(),
                activity.plan.getServerId());
        // debug message is built but not logged
        BankPlanEditAct.getTag();
        new StringBuilder().append("showDisableDialogILEO: keepAction: deeplink: ").append(deeplink);
        BankActionHelper.checkLoginThenRun(activity, deeplink, result -> handleResult(result));
    }

    /**
     * Only a true result closes the screen; a false one leaves it open.
     */
    private void handleResult(boolean result) {
        if (result) {
            activity.setResult(-102);
            activity.finish();
        }
    }

    @Override
    public void onCancel() {

    }
}
