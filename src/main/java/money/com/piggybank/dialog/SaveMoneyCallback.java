/*
 * Adapts a DialogCallback2 to a ResultCallback: confirming reports success with the first element
 * of name, while a dismiss reports nothing.
 */
package money.com.piggybank.dialog;

import callback.DialogCallback2;
import callback.ResultCallback;

public class SaveMoneyCallback implements DialogCallback2 {

    public final ResultCallback resultCallback;
    public final String[] name;

    public SaveMoneyCallback(ResultCallback resultCallback, String[] name) {
        this.resultCallback = resultCallback;
        this.name = name;
    }

    @Override
    public void onConfirm() {
        resultCallback.onResult(true, this.name[0]);
    }

    @Override
    public void onDismiss() {

    }
}
