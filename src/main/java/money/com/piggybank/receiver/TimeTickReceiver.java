/*
 * Shows a menu notification with the current time on each broadcast, but only when the current
 * minute is 1.
 */
package money.com.piggybank.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import money.com.piggybank.helper.NotificationHelper;

public class TimeTickReceiver extends BroadcastReceiver {

    public static final String TAG = TimeTickReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Date date = new Date(System.currentTimeMillis());
        String datepattern = "yyyy/MM/dd HH:mm:ss";
        SimpleDateFormat  datebatDate = new SimpleDateFormat(datepattern, Locale.TAIWAN);
        Calendar fakeSenondCal = Calendar.getInstance();
        Calendar fakeSendCal = Calendar.getInstance();
        // A second copy of the current time with the minute forced to 1; the other fields,
        // including seconds, stay as they were.
        fakeSendCal.set(Calendar.MINUTE, 1);

        String currentTime = datebatDate.format(fakeSenondCal.getTime());
        String ruleTime = datebatDate.format(fakeSendCal.getTime());
        // The two strings are formatted to the second, so they match only when the minute is
        // already 1. For example, 10:01:30 equals its rule time, but 10:02:30 becomes 10:01:30 and
        // differs.
        boolean trueTimer = currentTime.equals(ruleTime);

        if (trueTimer) {
            NotificationHelper.showMenuNotification(666, context, " (ture) Now Time is ", currentTime);
        }
    }
}
