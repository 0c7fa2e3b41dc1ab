/*
 * Follows the daily reminder from its setting to the notification: the profile row sets the hour
 * in ntf_clock and uploads it to the member's pref row, a boot broadcast schedules a repeating
 * job, and that job, run at the set hour, posts one notification summing up what is left to save
 * today. A separate service keeps one time-tick receiver for its lifetime. Only the first test
 * signs in; the others write plans straight into SQLite and run the job by setting the hour it
 * treats as now.
 */
package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

import app.reminder.ReminderReceiver;
import app.support.PrefsHelper;
import backend.BackendServer;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.service.FinishShareCodeNotify;
import money.com.piggybank.service.NotificationSaveMoneyJobScheduler;

/** J13: the daily reminder, from its setting to the notification. */
@RunWith(AppTestRunner.class)
public class ReminderTest {

    private AppDriver driver;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // No sign-in here; only the test that uploads the setting needs a member.
        BackendServer.start();
        driver = new AppDriver();
        notifications = driver.app.getSystemService(NotificationManager.class);
    }

    @Test
    public void reminderRowSetsTheHourAndSendsItToTheServer() throws Exception {
        driver.signIn("alarm@example.com");
        PrefsHelper.putBoolean(driver.app, "first_login", false);
        // Turns the reminder on so the profile row shows its hour; with ntf_clock unset the row
        // reads 21.
        PrefsHelper.putInt(driver.app, "ntf_switch", 1);
        driver.launch().tap("個人").tap("提醒時間  21");

        assertTrue(driver.texts().contains("21：00"));
        // The plus button raises the hour from 21 to 22, and enter saves it.
        driver.tap("#img_dialog_noti_plus").tap("#ll_enter");

        assertEquals(1, (int) PrefsHelper.getInt(driver.app, "ntf_switch", -1));
        assertEquals(22, (int) PrefsHelper.getInt(driver.app, "ntf_clock", -1));
        assertTrue(driver.texts().contains("提醒時間  22"));
        JSONObject pref = storedPref();
        // The uploaded pref row carries the switch and the new hour.
        assertEquals(1, pref.getInt("server_push_switch"));
        assertEquals(22, pref.getInt("up_ntf"));
    }

    @Test
    public void bootSchedulesTheReminderJobEveryQuarterHour() {
        driver.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the boot receiver, which schedules the job.
        ShadowLooper.idleMainLooper();

        List<JobInfo> jobs = driver.app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(1024, jobs.get(0).getId());
        assertEquals(NotificationSaveMoneyJobScheduler.class.getName(), jobs.get(0).getService().getClassName());
        // The job repeats every 15 minutes.
        assertEquals(15 * 60 * 1000L, jobs.get(0).getIntervalMillis());
    }

    @Test
    public void jobNotifiesOnceAtTheSetHourWhatIsLeftToSaveToday() {
        Calendar today = DateHelper.clearTime(Calendar.getInstance());
        // Unfinished plans of 100 and 50 a save count; the finished plan of 70 is left out.
        addPlan("旅行基金", 100, "10000001", today, false);
        addPlan("買電腦", 50, "10000002", today, false);
        addPlan("舊計畫", 70, "10000003", today, true);
        // 20 saved today toward the 50 plan leaves 30, so 100 + 30 = 130 over 2 plans.
        DbTableHelper.insertSavingData(PiggybankDbHelper.getDatabase(driver.app),
                new TableSavingData(0, 2, 20, 0, today.getTimeInMillis(), today.getTimeInMillis(), false, "10000002"));
        PrefsHelper.putInt(driver.app, "ntf_clock", 20);

        // Hour 19 is not the set hour 20, so nothing is posted.
        runJobAt(19);
        assertEquals(0, notifications.getActiveNotifications().length);

        runJobAt(20);
        Notification shown = notificationNumber(1024);
        assertEquals("該存錢囉！", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("今天還有 2 個計畫要存，共 $130", shown.extras.getString(Notification.EXTRA_TEXT));

        // After the notification is dismissed, another run at the same hour still posts nothing.
        notifications.cancelAll();
        runJobAt(20);
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void whenEveryPlanIsSavedTheReminderSaysSo() {
        Calendar today = DateHelper.clearTime(Calendar.getInstance());
        addPlan("旅行基金", 100, "10000001", today, false);
        DbTableHelper.insertSavingData(PiggybankDbHelper.getDatabase(driver.app),
                new TableSavingData(0, 1, 100, 0, today.getTimeInMillis(), today.getTimeInMillis(), false, "10000001"));

        // With ntf_clock unset the job fires at 21, the same default hour the profile row shows.
        runJobAt(21);

        // The one plan's 100 is saved today, so the title changes to the all-saved message.
        assertEquals("今天都存好了！", notificationNumber(1024).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void theCampaignServiceKeepsOneMinuteTickReceiverUntilItIsDestroyed() {
        // Two start commands must still leave a single receiver registered.
        ServiceController<FinishShareCodeNotify> service =
                Robolectric.buildService(FinishShareCodeNotify.class).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, tickReminders());
        service.destroy();
        assertEquals(0, tickReminders());
    }

    private long tickReminders() {
        // Counts only ReminderReceiver instances among the receivers registered for
        // ACTION_TIME_TICK.
        return shadowOf(driver.app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).stream()
                .filter(r -> r instanceof ReminderReceiver).count();
    }

    private void runJobAt(int hour) {
        NotificationSaveMoneyJobScheduler job = Robolectric.buildService(NotificationSaveMoneyJobScheduler.class).create().get();
        // Sets the hour the job treats as now, then runs it with no JobParameters.
        job.currentHour = hour;
        job.onStartJob(null);
    }

    private Notification notificationNumber(int id) {
        for (android.service.notification.StatusBarNotification posted : notifications.getActiveNotifications()) {
            if (posted.getId() == id) return posted.getNotification();
        }
        throw new AssertionError("no notification " + id);
    }

    private void addPlan(String name, int everySave, String serverId, Calendar today, boolean finished) {
        // Starts two days before today and ends 88 days after it; the goal is 90 saves of
        // everySave.
        long start = today.getTimeInMillis() - 2 * 86400000L;
        DbTableHelper.insertUserPlan(PiggybankDbHelper.getDatabase(driver.app), new TablePlan(0, "op1", name, start,
                start + 90 * 86400000L, start, 0, 0, 0, everySave * 90, everySave, 0, 0, 0, 0, 0, 0, finished, false,
                serverId, "already", "", "", "", "", "", "", "", ""));
    }

    /** The member's pref row as the backend stand-in keeps it. */
    private JSONObject storedPref() throws Exception {
        String token = PrefsHelper.getString(driver.app, "user_token", "");
        okhttp3.Response reply = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("https://www.api-server.example/piggyapi/pref?access_token=" + token).build()).execute();
        // Reads the first row of the reply's data array.
        return new JSONObject(reply.body().string()).getJSONArray("data").getJSONObject(0);
    }
}
