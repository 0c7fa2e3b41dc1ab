/*
 * Adapts a DialogCallback2 to a ResultCallback, so onSuccess becomes onResult(true) and onFailure
 * becomes onResult(false).
 */
package money.com.piggybank.dialog;

import callback.DialogCallback2;

class DialogCallbackAdapter implements DialogCallback2 {
    private final DialogHelper.ResultCallback callback;

    DialogCallbackAdapter(DialogHelper.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        callback.onResult(true);
    }

    @Override
    public void onFailure() {
        callback.onResult(false);
    }
}
