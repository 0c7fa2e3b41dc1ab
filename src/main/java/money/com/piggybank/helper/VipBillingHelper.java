/*
 * Checks the member's subscription through ServerApi using the stored user token and reports the
 * outcome to a VipCallback as status strings.
 */
package money.com.piggybank.helper;

import android.app.Activity;
import android.content.Intent;

import money.com.piggybank.activity.BillingAct;

import callback.VipCallback;
import app.support.SupportUtils;

public class VipBillingHelper {

    public static void checkVipStatus(Activity activity, boolean showLoading, VipCallback cb) {
        ServerApi.checkSubscribeStatus(activity, MemberHelper.getUserToken(activity),(status, msg) -> handleVipResult(activity, cb, showLoading, status, msg));
    }

    public static void openBillingPage(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, BillingAct.class);
        // Request code 6301 is the code the calling activity's onActivityResult receives when the
        // billing page returns.
        activity.startActivityForResult(intent, 6301);
    }

    /**
     * When the check succeeds, the callback gets "isVip" if MemberHelper.hasPlan is true.
     * Otherwise it gets "notVip", followed by "resendCoupon" when a resend is pending. When the
     * check fails, the callback is not called and a non-empty message is shown as a snackbar.
     */
    public static void handleVipResult(Activity activity, VipCallback cb, boolean showLoading, boolean status, String msg) {
        if (status) {
            if (MemberHelper.hasPlan(activity)) {
                cb.onStatus("isVip", showLoading);
            } else {
                cb.onStatus("notVip", showLoading);
                if (MemberHelper.hasPendingResend(activity)) {
                    cb.onStatus("resendCoupon", showLoading);
                }
            }
        } else {
            if (msg != null && msg.length() > 0) {
                SupportUtils.showSnackbar(activity, msg);
            }
        }
    }
}
