/*
 * Reacts to the reminder-time dialog. Once an alarm is set, it rebuilds the first settings row's
 * text from the stored hour and redraws the list, shows a toast with that hour and stores an empty
 * last-notification string. Cancel and dismiss do nothing.
 */
package money.com.piggybank.activity;

import money.com.piggybank.R;

import app.support.PrefsHelper;
import app.support.SupportUtils;

import callback.AlarmDialogCallback;

public class ClockSettingCallback implements AlarmDialogCallback {
    private SettingAct settingAct;

    public ClockSettingCallback(SettingAct _settingAct) {
        settingAct = _settingAct;
    }

    @Override
    public void onAlarmSet() {
        // Falls back to hour 21 when none is stored, the same default refreshSettingList uses, so
        // the row and toast agree with the initial list.
        int clockHour = PrefsHelper.getInt(settingAct, "ntf_clock", 21);
        String string = String.format(settingAct.getString(R.string.msg_hintSave_time), clockHour);
        // Row 0 is the reminder row in every title array SettingAct builds; the new text is
        // written into the array getTitles returns before the adapter is told to redraw.
        String[] snapshot = SettingAct.getAdapter(settingAct).getTitles();
        snapshot[0] = string;
        SettingAct.getAdapter(settingAct).notifyDataSetChanged();
        String toastStr = String.format(settingAct.getString(R.string.msg_toast_alarm), clockHour);
        SupportUtils.showToastSafely(settingAct, toastStr);
        PrefsHelper.putString(settingAct, "ntf_last_ntf", "");
    }

    @Override
    public void onAlarmCancel() {
    }

    @Override
    public void onAlarmDismiss() {
    }
}
