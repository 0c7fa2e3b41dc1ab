/*
 * Handles both buttons of the coupon congratulation dialog the same way, calling
 * SettingAct.getTag() and nothing else; it keeps the CouponCodeCallback that created it.
 */
package money.com.piggybank.activity;

import callback.DialogCallback2;

public class CouponSuccessCallback implements DialogCallback2 {
    private final CouponCodeCallback couponCodeCallback;

    public CouponSuccessCallback(CouponCodeCallback _couponCodeCallback) {
        couponCodeCallback = _couponCodeCallback;
    }

    @Override
    public void onPositive() {
        SettingAct.getTag();
    }

    @Override
    public void onNegative() {
        SettingAct.getTag();
    }
}
