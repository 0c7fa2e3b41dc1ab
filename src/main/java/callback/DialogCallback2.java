package callback;

/**
 * Two-outcome callback handed to the app's dialogs and server helpers: one positive outcome
 * (confirm, success, agree, ok) and one negative outcome (cancel, failure, no network).
 *
 * The dialogs report through onConfirm, onCancel, onComplete, onOpen and onSuccess, while the
 * callers implement the outcome under the name that fits their screen. Every method is a default,
 * so each caller implements only the names it needs, and the reporting methods pass the outcome on
 * to the other names of the same outcome.
 */
public interface DialogCallback2 {

    /** Positive outcome, e.g. the agree or OK button, or the end of an animation. */
    default void onConfirm() {
        onSuccess();
        onPositive();
        onPositiveClick();
        onAgree();
        ok();
        onFinish();
    }

    /** Negative outcome, e.g. a cancel, or the privacy page without network. */
    default void onCancel() {
        onFailure();
        onNegative();
        onNegativeClick();
        onAgreeWithoutNetwork();
        cancel();
        onDismiss();
    }

    /** A dialog finished its work (teaching dialog closed, record edited). */
    default void onComplete() {
        onConfirm();
    }

    /** A reward page was opened after a successful server request. */
    default void onOpen() {
        onConfirm();
    }

    default void onSuccess() {
    }

    default void onFailure() {
    }

    default void onPositive() {
    }

    default void onNegative() {
    }

    default void onPositiveClick() {
    }

    default void onNegativeClick() {
    }

    default void onAgree() {
    }

    default void onAgreeWithoutNetwork() {
    }

    default void ok() {
    }

    default void cancel() {
    }

    default void onFinish() {
    }

    default void onClose() {
    }

    default void onDismiss() {
    }
}
