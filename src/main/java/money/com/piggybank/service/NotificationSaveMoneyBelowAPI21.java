package money.com.piggybank.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import money.com.piggybank.receiver.SaveMoneyReceiver;

/**
 * The reminder schedule for devices without JobScheduler (below API 21). Like the job of
 * NotificationSaveMoneyJobScheduler, it wakes every 15 minutes; each alarm goes to
 * SaveMoneyReceiver, which resets the daily plans at hour 0 and notifies in the hour stored under
 * ntf_clock. The alarm keeps running after this service stops; starting it again replaces the
 * alarm instead of adding one.
 */
public class NotificationSaveMoneyBelowAPI21 extends Service {

    public static final String TAG = NotificationSaveMoneyBelowAPI21.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 1024 matches the job id used on newer devices.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1024,
                new Intent(this, SaveMoneyReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
        stopSelf(startId);
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
