package callback;

/**
 * Confirm / cancel of the edit dialogs. The warning dialog reports every close as onDismiss,
 * which is the cancel path of the callers.
 */
public interface ConfirmCallback {

    void onConfirm();

    void onCancel();

    default void onDismiss() {
        onCancel();
    }
}
