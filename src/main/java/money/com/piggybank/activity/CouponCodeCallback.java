/*
 * Sends a coupon code typed into the VIP dialog to the server along with the user's token, and
 * turns the reply into UI. Success shows a congratulation dialog and re-queries member status;
 * failure shows an error dialog.
 */
package money.com.piggybank.activity;

import money.com.piggybank.R;
import money.com.piggybank.dialog.CongratulationDialog;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.ServerApi;

import callback.CouponCallback;

public class CouponCodeCallback implements CouponCallback {
    private final SettingAct settingAct;

    public CouponCodeCallback(SettingAct _settingAct) {
        settingAct = _settingAct;
    }

    @Override
    public void onCouponSubmit(String coupon) {
        ServerApi.redeemCoupon(settingAct, MemberHelper.getUserToken(settingAct), coupon, (result, message) -> {
            onCouponResult(result, message);
        });
    }

    private void showCouponSuccessDialog() {
        CongratulationDialog.showCongratulation(settingAct, new CouponSuccessCallback(this));
    }

    private void showCouponError() {
        settingAct.showMessageDialog(settingAct.getString(R.string.msg_couponCodeError));
    }

    private void onCouponResult(boolean result, String message) {
        if (result) {
            // Both dialogs are posted through runOnUiThread because the reply callback need not
            // run on the main thread, and showMessageDialog throws anywhere else.
            settingAct.runOnUiThread(() -> showCouponSuccessDialog());
            // The member-status query starts on the callback's thread, right after the dialog is
            // posted, not after it closes.
            SettingAct.refreshMemberStatus(settingAct);
        } else {
            settingAct.runOnUiThread(() -> showCouponError());
        }
    }
}
