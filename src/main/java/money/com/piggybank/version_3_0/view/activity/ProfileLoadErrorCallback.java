/*
 * Implements the open-URL error callback by holding an intent and a ProfileActivity, then on error
 * forwarding both, with the throwable and URL, to ProfileActivity.onLineLinkReady.
 */
package money.com.piggybank.version_3_0.view.activity;

import android.content.Intent;

import money.com.piggybank.Utils.IntentUtils;

public final class ProfileLoadErrorCallback implements IntentUtils.OpenUrlCallback {
        public final Intent intent;
        public final ProfileActivity activity;

        public ProfileLoadErrorCallback(Intent intent, ProfileActivity activity) {
            this.intent = intent;
            this.activity = activity;
        }

        @Override
        public final void onError(Throwable e, String url) {
            ProfileActivity.onLineLinkReady(intent, activity, e, url);
        }
    }
