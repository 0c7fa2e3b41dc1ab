/*
 * Each start logs an analytics event and puts the service in the foreground with a notification
 * showing the current date and time. Three seconds later it drops the foreground state again. The
 * first start also registers a minute-tick receiver, which stays registered until onDestroy. The
 * service returns START_STICKY, so the system may restart it after killing it.
 */
package money.com.piggybank.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;

import java.util.Calendar;
import java.util.Date;

import money.com.piggybank.R;
import money.com.piggybank.activity.MenuAct;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.receiver.BetaTestReceiver;

public class BetaTestService extends Service {

    public static final String TAG = BetaTestService.class.getSimpleName();

    // The one minute-tick receiver of this service, registered on its first start.
    private BetaTestReceiver tickReceiver;

    /**
     * Passing true removes the notification along with the foreground state. It is called only
     * from the delayed Runnable posted in onStartCommand.
     */
    private void stopForegroundNotice() {
        stopForeground(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Calendar now = Calendar.getInstance();
        String hour = DateHelper.slashDateTimeFormat.format(new Date(now.getTimeInMillis()));
        AnalyticsHelper.logEvent(getApplicationContext(), "(test) 推播 Beta test");

        String title = "beta test service";
        String content = "time:" + hour;

        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        Intent intent2 = new Intent(this, MenuAct.class);
        // Tapping the notification opens MenuAct. The intent and request code 0 are the same on
        // every start, so later starts match and reuse the same PendingIntent.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, intent2,
                        PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.pig4))
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.pig4)
                .setContentText("content:" + content)
                .setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        // Assigning defaults after build replaces whatever defaults the builder set, leaving only
        // the default sound.
        notification.defaults = Notification.DEFAULT_SOUND;

        int BETA_TEST_FORE_ID = 1;
        // Foreground id 1 differs from the 2 used by FinishShareCodeNotify, so the two notices do
        // not replace each other. Repeated starts of this service update the same one.
        this.startForeground(BETA_TEST_FORE_ID, notification);

        // delay 3 seconds to stop foreground task
        final BetaTestService self = this;
        // A Handler created without a Looper binds to the calling thread, which is the main thread
        // for onStartCommand. Each start posts its own callback, so with two starts inside three
        // seconds, the first callback to fire ends the foreground state for both.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                self.stopForegroundNotice();
            }
        }, 3 * 1000);

        // ACTION_TIME_TICK is only delivered to receivers registered in code. The first
        // onStartCommand registers the receiver; onDestroy unregisters it.
        if (tickReceiver == null) {
            tickReceiver = new BetaTestReceiver();
            registerReceiver(tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens before any onStartCommand has registered
        // the receiver.
        if (tickReceiver != null) unregisterReceiver(tickReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
