/*
 * Checks the current hour on each broadcast to drive saving-plan reminders. At midnight it resets
 * the daily plans, and at the user's chosen hour it sends notifications through
 * SavingPlanNotifier.
 */
package money.com.piggybank.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import app.notify.SavingPlanNotifier;

import money.com.piggybank.helper.DateHelper;

import app.support.PrefsHelper;

public class SaveMoneyReceiver extends BroadcastReceiver {

    public static final String TAG = SaveMoneyReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar cal = Calendar.getInstance();
        String timeStr = DateHelper.slashDateTimeFormat.format(cal.getTime());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int defaultHour = 21;
        int notifyHour = PrefsHelper.getInt(context, "ntf_clock", defaultHour);

        // During hour 0 a failed reset ends the handler early. This matters only when the notify
        // hour is also 0, because then no notification is sent.
        if (hour == 0) {
            if (!SavingPlanNotifier.resetDailyPlans(context)) {
                return;
            }
        }

        // notifyHour comes from ntf_clock with a default of 21, so by default notifications fire
        // for any broadcast between 21:00 and 21:59.
        if (hour == notifyHour) {
            SavingPlanNotifier.notifySavingPlans(context);
        }
    }
}
