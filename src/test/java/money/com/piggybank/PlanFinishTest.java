/*
 * Checks that stored plans are marked finished when the home screen launches, either because their
 * savings reach the goal or because their end date has passed, that the finished-plan screen lists
 * only those plans, and that the finish bonus pays by plan length. Each test writes its plan and
 * saving rows straight into SQLite before launch, so launch is what runs the finish check. The
 * bonus test reads the member's points back from the backend over HTTP through wallet().
 */
package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;

import app.log.PlanRepository;
import app.support.PrefsHelper;
import backend.BackendServer;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.PlanFinishHelper;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.version_3_0.view.activity.CalendarActivity;

/** J10: plans finish by goal and by end date on the home screen, the finished list, the finish bonus. */
@RunWith(AppTestRunner.class)
public class PlanFinishTest {

    /**
     * Milliseconds per day; all plan dates below are whole-day offsets from today.
     */
    private static final long DAY = 86400000L;
    private AppDriver driver;
    private long today;

    @Before
    public void setUp() {
        BackendServer.start();
        // The stand-in outlives a test and restores a member's plans at sign-in: one member per test.
        driver = new AppDriver().signIn("saver" + System.nanoTime() + "@example.com");
        // Set before launch so launch is not treated as a first login.
        PrefsHelper.putBoolean(driver.app, "first_login", false);
        // Midnight of the current day, so plan starts and the saving date fall on day boundaries.
        today = DateHelper.clearTime(Calendar.getInstance()).getTimeInMillis();
    }

    /** A 90-day plan of 100 a save that started daysAgo, with one stored saving of the given amount yesterday. */
    private void storePlan(String name, String serverId, int daysAgo, int saved) {
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(driver.app);
        // With daysAgo 100 the plan ends 100 − 90 = 10 days ago; with daysAgo 10 it ends 80 days
        // ahead.
        long start = today - daysAgo * DAY;
        // The goal of 9000 is 90 saves of 100, and saved is written into the plan row as well as
        // the saving row below.
        DbTableHelper.insertUserPlan(db, new TablePlan(0, "drawable_9", name, start, start + 90 * DAY, start, saved, 0, 0, 9000,
                100, 0, 0, 0, 0, 2, 0, false, false, serverId, "already", "", "", "", "", "", "", "", ""));
        // The saving is dated yesterday and tied to the plan by the plan's server id in its last
        // argument.
        DbTableHelper.insertSavingData(db, new TableSavingData(0, 0, saved, 0, today - DAY, today - DAY, false, serverId));
    }

    private boolean finished(String name) {
        // Reads only the first plan with that name, so each test stores every name once.
        return PlanRepository.getPlansByName(driver.app, name).get(0).isFinish();
    }

    @Test
    public void plansThatReachTheirGoalOrEndDateFinishAndAreListed() {
        // 9000 saved meets the 9000 goal: finished by goal.
        storePlan("環島旅行", "10000001", 10, 9000);
        // Ended 10 days ago with 500 of 9000 saved: finished by date.
        storePlan("買相機", "10000002", 100, 500);
        // Ends 80 days ahead with 500 saved: not finished.
        storePlan("學吉他", "10000003", 10, 500);

        driver.launch();
        assertTrue(finished("環島旅行"));
        assertTrue(finished("買相機"));
        assertFalse(finished("學吉他"));

        ((CalendarActivity) driver.activity()).openFinishPlan();
        // Lets the finished-plan activity start before its texts are read.
        driver.settle();
        assertEquals("FinishPlanAct", driver.activity().getClass().getSimpleName());
        assertTrue(driver.texts().contains("環島旅行"));
        assertTrue(driver.texts().contains("買相機"));
        assertFalse(driver.texts().contains("學吉他"));
    }

    @Test
    public void finishedPlanClaimsTheBonusOfItsLengthOnce() throws Exception {
        storePlan("環島旅行", "10000001", 10, 9000);
        driver.launch();
        TablePlan plan = PlanRepository.getPlansByName(driver.app, "環島旅行").get(0);

        PlanFinishHelper.claimPlanBonus(driver.activity(), plan);
        driver.settle();
        // The first claim for this plan pays 30 points.
        assertEquals(30, wallet());
        // A changed time length pays a different bonus: 150 − 30 = 120 more.
        plan.setTimeLength(0);
        PlanFinishHelper.claimPlanBonus(driver.activity(), plan);
        driver.settle();
        assertEquals(150, wallet());
        // A second claim at the same length adds nothing.
        PlanFinishHelper.claimPlanBonus(driver.activity(), plan);
        driver.settle();
        assertEquals(150, wallet());
    }

    private int wallet() throws Exception {
        okhttp3.Response reply = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("https://www.api-server.example/a/wallet?access_token=" + PrefsHelper.getString(driver.app, "user_token", ""))
                .build()).execute();
        // The wallet reply's point field is the member's running total.
        return new JSONObject(reply.body().string()).getInt("point");
    }
}
