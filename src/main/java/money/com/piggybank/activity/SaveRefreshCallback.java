/*
 * Runs after the save animation from the save button: shows an interstitial ad through
 * InterstitialAdHelper, passing SaveButtonCallback.onSaveFinished as the action to run afterwards;
 * failure does nothing.
 */
package money.com.piggybank.activity;

import money.com.piggybank.helper.InterstitialAdHelper;

import callback.DialogCallback2;

public class SaveRefreshCallback implements DialogCallback2 {
    public final SaveButtonCallback parent;

    public SaveRefreshCallback(SaveButtonCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
        InterstitialAdHelper.INSTANCE.showInterstitialAd(parent.activity, parent::onSaveFinished);
    }

    @Override
    public void onFailure() {
    }
}
