/*
 * Turns the daily saving notification job on or off according to ntfAvailable. On API 21 and above
 * it schedules, or cancels, a persisted periodic JobScheduler job with id 1024 that runs
 * NotificationSaveMoneyJobScheduler. Below API 21 it ignores the flag and starts the
 * NotificationSaveMoneyBelowAPI21 service.
 */
package app.notify;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.concurrent.TimeUnit;

import money.com.piggybank.service.NotificationSaveMoneyBelowAPI21;
import money.com.piggybank.service.NotificationSaveMoneyJobScheduler;

public class NotificationJobScheduler {

    public static void scheduleNotificationJob(boolean ntfAvailable, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            JobScheduler tm = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobScheduler jbs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            // Job id 1024 links schedule and cancel. Scheduling again with the same id replaces
            // the existing job.
            if (ntfAvailable) {
                //方案一 JobScheduler
                JobInfo jobInfo = new JobInfo.Builder(1024,
                        new ComponentName(context.getPackageName(),
                                NotificationSaveMoneyJobScheduler.class.getName()))
                        .setPersisted(true)
                        .setPeriodic(1000 * 60 * 15)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setBackoffCriteria(TimeUnit.MINUTES.toMillis(10),
                                JobInfo.BACKOFF_POLICY_LINEAR)
                        .build();

                // The period is 1000*60*15 = 900,000 ms (fifteen minutes), the job is kept across
                // reboots, and linear backoff starts at ten minutes.
                jobScheduler.schedule(jobInfo);
            } else {
                //取消 JobScheduler
                jobScheduler.cancel(1024);
            }

        } else {
            //方案二 API < 21 启动服务
            Intent mSaveMoneyIntent = new Intent(context, NotificationSaveMoneyBelowAPI21.class);
            // Started on every call on older devices, whether ntfAvailable is true or false.
            context.startService(mSaveMoneyIntent);
        }
    }
}
