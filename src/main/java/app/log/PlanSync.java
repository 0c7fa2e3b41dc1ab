package app.log;

import android.content.Context;

import app.support.SupportUtils;

import money.com.piggybank.MyApplication;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.upload_db.UploadSyncManager;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;

/**
 * Hands rows that are still waiting for the server to the upload path of UploadSyncManager.
 * A row is pending under the same rule as UploadSyncManager.collectPendingData: it has a server id
 * in extra_0 and extra_1 is still "yet". Rows without a server id are left to UploadManager, which
 * creates them on the server after login. Uses the application context, so nothing is sent before
 * MyApplication.onCreate has run, nor while logged out.
 */
public class PlanSync {

    public static void syncPlans(TablePlan[] plans) {
        Context context = MyApplication.getAppContext();
        if (plans == null || context == null || !MemberHelper.isLoggedIn(context)) return;
        for (TablePlan plan : plans) {
            if (plan != null && isPending(plan.getExtra_0(), plan.getExtra_1())) {
                UploadSyncManager.uploadPlan(context, plan);
            }
        }
    }

    public static void syncSavingData(TableSavingData[] savings) {
        Context context = MyApplication.getAppContext();
        if (savings == null || context == null || !MemberHelper.isLoggedIn(context)) return;
        for (TableSavingData saving : savings) {
            if (saving != null && isPending(saving.getExtra_0(), saving.getExtra_1())) {
                UploadSyncManager.uploadSaving(context, saving);
            }
        }
    }

    private static boolean isPending(String serverId, String uploadStatus) {
        return !SupportUtils.isBlank(serverId) && "yet".equals(uploadStatus);
    }
}
