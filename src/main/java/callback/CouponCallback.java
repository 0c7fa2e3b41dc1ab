package callback;

/**
 * Receives the coupon code typed into the coupon dialog.
 */
public interface CouponCallback {

    default void onCouponEntered(String code) {
        onCodeEntered(code);
        onCouponSubmit(code);
    }

    default void onCodeEntered(String code) {
    }

    default void onCouponSubmit(String code) {
    }
}
