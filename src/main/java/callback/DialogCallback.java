package callback;

import android.os.Bundle;

/**
 * Button result of the amount and message dialogs: the action name, a code and the dialog's
 * values. The dialogs report onPositive and onNegative; by default these reach the names the
 * callers implement.
 */
public interface DialogCallback {

    default void onPositive(String action, int code, Bundle bundle) {
        onDialogConfirm(action, code, bundle);
        onPositiveAction(action, code, bundle);
    }

    default void onNegative(String action, int code, Bundle bundle) {
        onDialogCancel(action, code, bundle);
        onNegativeAction(action, code, bundle);
    }

    default void onDialogConfirm(String action, int code, Bundle bundle) {
    }

    default void onDialogCancel(String action, int code, Bundle bundle) {
    }

    default void onPositiveAction(String action, int code, Bundle bundle) {
    }

    default void onNegativeAction(String action, int code, Bundle bundle) {
    }
}
