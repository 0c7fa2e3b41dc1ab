/*
 * Adapts the teach dialog's DialogCallback2 to a ResultCallback: onConfirm reports success with
 * message[0] as read at that moment, and onDismiss does nothing.
 */
package money.com.piggybank.dialog;

import callback.DialogCallback2;
import callback.ResultCallback;

public class TeachSkipListener implements DialogCallback2 {

    private final ResultCallback callback;
    private final String[] message;

    public TeachSkipListener(ResultCallback callback, String[] message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void onConfirm() {
        callback.onResult(true, message[0]);
    }

    @Override
    public void onDismiss() {

    }
}
