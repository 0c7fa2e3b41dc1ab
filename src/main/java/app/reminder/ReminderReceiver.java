/*
 * Broadcast handler that posts a one-time announcement notification using stored wording, or a
 * string resource when that wording is empty. It then writes a preference flag, so later
 * broadcasts return before building anything.
 */
package app.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import money.com.piggybank.R;
import money.com.piggybank.helper.NotificationHelper;

import app.support.PrefsHelper;

public class ReminderReceiver extends BroadcastReceiver {
    public static final String tag = ReminderReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String pref_val = PrefsHelper.getString(context, "pref_wd_ntf_disable", "");
        // Only the exact value "disable" stops the notification, and the default "" lets the first
        // broadcast through.
        if (pref_val.equals("disable")) return;

        String msg =  PrefsHelper.getString(context, "pref_wording_ntf", "小豬公好友計畫獎勵100點，前往瞭解!");
        // A stored wording of length 0 falls back to R.string.msg_wd_ntf_def, so a blank server
        // value never yields an empty notification body.
        NotificationHelper.showShareCodeNotification(1027, context, "《小豬公》活動公告" , msg.length() < 1 ? context.getString(R.string.msg_wd_ntf_def) : msg);
        // the notification is shown only once
        PrefsHelper.putString(context, "pref_wd_ntf_disable", "disable");


    }
}
