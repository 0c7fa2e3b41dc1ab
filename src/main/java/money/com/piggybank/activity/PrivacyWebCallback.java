/*
 * Records that the privacy dialog has been shown by storing true under pref_hasBeenShowPrivacyWeb,
 * whichever button closes it. The negative button also shows the
 * msg_toast_setting_privacy_without_network toast.
 */
package money.com.piggybank.activity;

import money.com.piggybank.R;

import app.support.PrefsHelper;
import app.support.SupportUtils;

import callback.DialogCallback2;

public class PrivacyWebCallback implements DialogCallback2 {
    private SettingAct settingAct;

    public PrivacyWebCallback(SettingAct _settingAct) {
        settingAct = _settingAct;
    }

    @Override
    public void onPositive() {
        PrefsHelper.putBoolean(settingAct, "pref_hasBeenShowPrivacyWeb", Boolean.TRUE);
    }

    @Override
    public void onNegative() {
        // The flag is stored on this path too, so a negative answer still counts as shown.
        PrefsHelper.putBoolean(settingAct, "pref_hasBeenShowPrivacyWeb", Boolean.TRUE);
        SupportUtils.showToastSafely(settingAct, settingAct.getString(R.string.msg_toast_setting_privacy_without_network));
    }
}
