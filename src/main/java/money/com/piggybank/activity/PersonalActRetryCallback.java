/*
 * Adapts IntentUtils.OpenUrlCallback for PersonalAct. A general error goes to the activity's
 * openFanGroup, together with the intent given at construction, and an unsupported URL goes to
 * ErrorCallbackHelper.handleUnsupportedUrl.
 */
package money.com.piggybank.activity;

import android.content.Intent;

import money.com.piggybank.Utils.IntentUtils;

import app.support.ErrorCallbackHelper;

public final class PersonalActRetryCallback implements IntentUtils.OpenUrlCallback {
    public final PersonalAct activity;
    public final Intent intent;

    public PersonalActRetryCallback(PersonalAct activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void onError(Throwable unused, String str) {
        this.activity.openFanGroup(this.intent, unused, str);
    }


    @Override
    public void onUnsupportedUrl(IntentUtils.UnsupportedUrlException ex, String str) {
        // This passes the callback itself, so the helper receives this instance.
        ErrorCallbackHelper.handleUnsupportedUrl(this, ex, str);
    }
}
