/*
 * Broadcast receiver that, for any broadcast it gets, logs a test analytics event and shows a test
 * notification. The notification text carries the current time formatted with
 * DateHelper.slashDateTimeFormat.
 */
package money.com.piggybank.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;

import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.NotificationHelper;

public class BetaTestReceiver extends BroadcastReceiver {

    public static final String TAG = BetaTestReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar cal = Calendar.getInstance();
        // Building a Date from the calendar's millis captures the moment the broadcast is handled.
        String timeStr = DateHelper.slashDateTimeFormat.format(new Date(cal.getTimeInMillis()));
        // The same id 1026 is passed on every broadcast.
        int nid = 1026;
        String title = "《小豬公》BetaTestReceiver";
        String content = "time:" + timeStr;

        AnalyticsHelper.logEvent(context, "(test) 推播 Beta test");

        new StringBuilder()
                .append("onReceive: ").append("\n")
                .append("##-Title: ").append(title).append(", \n")
                .append("##-content: ").append(content);
        NotificationHelper.showBetaTestNotification(nid, context, title, content);
    }
}
