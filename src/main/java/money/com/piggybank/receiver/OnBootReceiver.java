/*
 * Reschedules notification work for every broadcast it receives by calling
 * NotificationJobScheduler.scheduleNotificationJob with true and the context.
 */
package money.com.piggybank.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.notify.NotificationJobScheduler;

public class OnBootReceiver extends BroadcastReceiver {

    public static final String TAG = OnBootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationJobScheduler.scheduleNotificationJob(true, context);
    }
}
