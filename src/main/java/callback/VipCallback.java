package callback;

/**
 * VIP check result: "isVip", "notVip" or "resendCoupon", and whether a loading view was shown.
 */
public interface VipCallback {
    void onStatus(String status, boolean showLoading);
}
