/*
 * Implements the open-URL error callback by holding an intent and a ProfileActivity, then on error
 * forwarding both, with the throwable and URL, to ProfileActivity.onFacebookLinkReady.
 */
package money.com.piggybank.version_3_0.view.activity;

import android.content.Intent;

import money.com.piggybank.Utils.IntentUtils;

public final class ProfileSaveErrorCallback implements IntentUtils.OpenUrlCallback {
        public final Intent intent;
        public final ProfileActivity activity;

        public ProfileSaveErrorCallback(Intent intent, ProfileActivity activity) {
            this.intent = intent;
            this.activity = activity;
        }

        @Override
        public final void onError(Throwable e, String url) {
            ProfileActivity.onFacebookLinkReady(intent, activity, e, url);
        }
    }
