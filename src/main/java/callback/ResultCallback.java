package callback;

/**
 * Result of a save dialog or an HTTP call: onResult(success, message). The dialogs report a
 * cancel through onCancel; by default that reaches the names the callers use to close their
 * waiting dialog (onDismiss, onFinished, onReady).
 */
public interface ResultCallback {

    void onResult(boolean success, String result);

    default void onCancel() {
        onDismiss();
        onFinished();
        onReady();
    }

    default void onDismiss() {
    }

    default void onFinished() {
    }

    default void onReady() {
    }
}
