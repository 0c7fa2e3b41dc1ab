/*
 * Passes the multi-save result to the listener's SaveResultCallback when the teach-save dialog is
 * confirmed, along with the message built in onClick; onCancel reports nothing.
 */
package money.com.piggybank.dialog;

import callback.DialogCallback2;

public class SaveConfirmCallback implements DialogCallback2 {
    public final SaveClickListener listener;
    public final String[] messages;

    public SaveConfirmCallback(SaveClickListener listener, String[] messages) {
        this.listener = listener;
        this.messages = messages;
    }

    @Override
    public void onConfirm() {
        listener.callback.onSaved(true, listener.adapter.plans, messages[0]);
    }

    @Override
    public void onCancel() { }
}
