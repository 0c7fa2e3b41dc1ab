/*
 * Each time the system job scheduler runs it, this job service logs an analytics event and posts a
 * test notification whose text carries the current date and time. All the work finishes inside
 * onStartJob.
 */
package money.com.piggybank.service;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;

import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.NotificationHelper;

public class BetaTestJobScheduler extends JobService {

    public static final String TAG = BetaTestJobScheduler.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Calendar now = Calendar.getInstance();
        String hour = DateHelper.slashDateTimeFormat.format(new Date(now.getTimeInMillis()));
        AnalyticsHelper.logEvent(getApplicationContext(), "(test) 推播 Beta test");

        int id = 1025;
        String title = "《小豬公》job-scheduler";
        String content = "time:" + hour;

        NotificationHelper.showBetaTestNotification(
                id, getApplicationContext(), title, content);

        // Returning false tells the scheduler the job is already complete, so it holds no wakelock
        // for it and onStopJob is not expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns START_STICKY, so if the service is started through startService and then killed,
        // the system may recreate it.
        return Service.START_STICKY;
    }
}
