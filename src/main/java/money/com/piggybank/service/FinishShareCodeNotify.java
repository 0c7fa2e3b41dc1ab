/*
 * Posts a campaign announcement as a foreground notification, then drops the foreground state
 * after three seconds. The announcement text comes from the pref_wording_ntf preference, with a
 * built-in default, and tapping the notification opens MenuAct. The first start registers a
 * ReminderReceiver for minute ticks, which stays registered until onDestroy. The service returns
 * START_STICKY.
 */
package money.com.piggybank.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;

import app.reminder.ReminderReceiver;
import app.support.PrefsHelper;

import money.com.piggybank.R;
import money.com.piggybank.activity.MenuAct;

public class FinishShareCodeNotify extends Service {

    public static final String TAG = BetaTestService.class.getSimpleName();

    // The one minute-tick receiver of this service, registered on its first start.
    private ReminderReceiver tickReceiver;

    private void stopForegroundNotice() {
        stopForeground(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Context p = getApplicationContext();

        String title = "《小豬公》活動公告！";
        // The text is read on every start, so a changed preference shows up on the next start.
        String content = PrefsHelper.getString(p, "pref_wording_ntf","小豬公好友計畫獎勵100點，前往瞭解!");

        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        Intent intent2 = new Intent(this, MenuAct.class);
        // Request code 6503 differs from the 0 used by BetaTestService, so the two PendingIntents
        // for MenuAct do not match each other.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        this, 6503, intent2,
                        PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.pig4))
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.pig4)
                .setContentText(content)
                .setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        // Assigning defaults after build leaves only the default sound, replacing any defaults set
        // on the builder.
        notification.defaults = Notification.DEFAULT_SOUND;

        int BETA_TEST_FORE_ID = 2;
        // Foreground id 2 keeps this notice separate from BetaTestService's id 1.
        this.startForeground(BETA_TEST_FORE_ID, notification);

        // delay 3 seconds to stop foreground task
        final FinishShareCodeNotify self = this;
        // The callback runs on the main thread, because the Handler binds to the Looper of the
        // thread running onStartCommand. Each start schedules its own stop.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                self.stopForegroundNotice();
            }
        }, 3 * 1000);

        // The first start registers a ReminderReceiver for minute ticks; onDestroy unregisters it.
        if (tickReceiver == null) {
            tickReceiver = new ReminderReceiver();
            registerReceiver(tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens before any start has registered the
        // receiver.
        if (tickReceiver != null) unregisterReceiver(tickReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
