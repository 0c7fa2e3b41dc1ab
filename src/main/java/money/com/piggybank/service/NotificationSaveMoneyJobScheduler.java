/*
 * A scheduled job that resets the daily saving plans at midnight and sends saving-plan reminders
 * at the hour stored in ntf_clock, default 21. All the work happens inside onStartJob, so it
 * returns false.
 */
package money.com.piggybank.service;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import app.notify.SavingPlanNotifier;
import app.support.PrefsHelper;

public class NotificationSaveMoneyJobScheduler extends JobService {
    public static final String TAG = NotificationSaveMoneyJobScheduler.class.getSimpleName();

    public Calendar calendar = Calendar.getInstance();
    /**
     * The hour is read once, when the service instance is created, not each time onStartJob runs.
     * For example, an instance created at 21:30 yields 21.
     */
    public int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        Context context = getApplicationContext();
        int scheduleClock = PrefsHelper.getInt(context, "ntf_clock", 21);
        // If the reset fails, the method returns before the reminder check, which only matters
        // when ntf_clock is 0.
        if (currentHour == 0) {
            boolean success = SavingPlanNotifier.resetDailyPlans(context);
            if (!success) {
                return false;
            }
        }

        // For example, with ntf_clock left at 21, an instance created at 21:30 sends the
        // reminders, while one created at 20:59 does not.
        if (currentHour == scheduleClock) {
            SavingPlanNotifier.notifySavingPlans(context);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }
}
