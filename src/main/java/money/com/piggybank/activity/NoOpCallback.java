/*
 * Dialog callback whose success and failure handlers both do nothing; it stores the
 * SaveButtonCallback that created it but does not use it.
 */
package money.com.piggybank.activity;

import callback.DialogCallback2;

public class NoOpCallback implements DialogCallback2 {
    public final SaveButtonCallback parent;

    public NoOpCallback(SaveButtonCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }
}
