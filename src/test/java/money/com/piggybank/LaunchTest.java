/*
 * Drives the app from its launcher with a backend that BackendServer starts. Tests check what
 * application start writes to prefs and the routes a launch takes: the introduction on first
 * launch, then the intro pages and privacy consent leading home. They also check that a later
 * launch goes straight home. Plans and savings are written directly to the database before launch,
 * and a calendar day is picked by touch events whose position is computed from the month grid's
 * size.
 */
package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.support.PrefsHelper;
import backend.BackendServer;
import extras.IntentExtras;
import money.com.piggybank.activity.IntroductionAct;
import money.com.piggybank.activity.LaunchAct;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;

/** J1, J2, J4: the app from its launcher. */
@RunWith(AppTestRunner.class)
public class LaunchTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        BackendServer.start();
        driver = new AppDriver();
    }

    @Test
    public void applicationStartsAndFirstLaunchOpensIntroduction() {
        // By this point application start has already stored the install day as a time-cleared
        // millis string and a non-empty uuid.
        assertTrue(driver.app instanceof MyApplication);
        Calendar today = DateHelper.clearTime(Calendar.getInstance());
        assertEquals(String.valueOf(today.getTimeInMillis()), PrefsHelper.getString(driver.app, "pref_last_install_date", ""));
        assertFalse(PrefsHelper.getString(driver.app, "pref_uuid", "").isEmpty());

        driver.launch();
        driver.print = true;
        System.out.println(driver.screen());
        assertEquals("IntroductionAct", driver.activity().getClass().getSimpleName());
        // Read with default true, so a missing key fails as well.
        assertFalse(PrefsHelper.getBoolean(driver.app, "first_login", true));
    }

    @Test
    public void theOldLaunchPageTappedBeforeItsTimerOpensTheNextPageOnce() {
        // Built without AppDriver so that the intents it starts can be read. The one-second idle
        // also lets the page's timer fire, and the null check proves the click and the timer
        // together started only one activity.
        LaunchAct launch = Robolectric.buildActivity(LaunchAct.class).setup().get();
        launch.findViewById(R.id.cl_launch).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(IntroductionAct.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void privacyConsentLeadsHomeAndLaterLaunchesGoStraightThere() {
        driver.signIn("reader@example.com");
        driver.launch().tap("每天存一點，夢想就會實現").tap("建立存錢計畫，記錄每一筆存款").tap("完成計畫，獲得獎勵").tap("開始使用");
        System.out.println(driver.screen());
        driver.tap("同意");
        System.out.println(driver.screen());
        assertTrue(PrefsHelper.getBoolean(driver.app, "pref_hasBeenShowPrivacyWeb", false));
        assertEquals("CalendarActivity", driver.activity().getClass().getSimpleName());
        // The home intent carries a "test" bundle holding the first-entry flag and request code
        // 10001.
        Bundle sent = IntentExtras.getBundle(driver.activity().getIntent(), "test");
        assertTrue(sent.getBoolean("isFirstEnter"));
        assertEquals(10001, IntentExtras.getRequestCode(sent));

        // A second driver on the same stored prefs, so consent is not asked again.
        AppDriver again = new AppDriver().launch();
        assertEquals("CalendarActivity", again.activity().getClass().getSimpleName());
        sent = IntentExtras.getBundle(again.activity().getIntent(), "test");
        // Default true, so a missing flag fails too.
        assertFalse(sent.getBoolean("isFirstEnter", true));
        assertEquals("LaunchActivity", IntentExtras.getSource(sent));
    }

    @Test
    public void homeShowsTheStoredPlansOfTheDay() {
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(driver.app);
        Calendar today = DateHelper.clearTime(Calendar.getInstance());
        long start = today.getTimeInMillis() - 3 * 86400000L;
        DbTableHelper.insertUserPlan(db, new TablePlan(0, "op1", "旅行基金", start, start + 90 * 86400000L, start, 0, 0, 0, 9000,
                100, 0, 0, 0, 0, 0, 0, false, false, "10000001", "already", "", "", "", "", "", "", "", ""));
        // The plan id 1 assumes the plan inserted just above is the first row in the table.
        DbTableHelper.insertSavingData(db, new TableSavingData(0, 1, 100, 0, today.getTimeInMillis(), today.getTimeInMillis(), false, "10000001"));
        driver.signIn("reader@example.com");
        PrefsHelper.putBoolean(driver.app, "first_login", false);

        driver.launch();
        System.out.println(driver.screen());
        assertEquals("CalendarActivity", driver.activity().getClass().getSimpleName());
        // Start is three days back; counting the start as day 1 gives days today-3 through today,
        // which is 4, matching "已進行 4 天".
        assertTrue(driver.texts().contains("旅行基金"));
        // the launch brought the plan's days forward: its start day is day 1
        assertTrue(driver.texts().contains("已進行 4 天"));
        assertTrue(driver.texts().contains("今日已存"));

        // a tap on another day of the month shows that day, which has no deposit
        Calendar other = (Calendar) today.clone();
        // Keeps the day within the same month: day 20 goes to 13 and day 3 goes to 10.
        other.add(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) > 7 ? -7 : 7);
        tapDay(other);
        assertFalse(driver.texts().contains("今日已存"));
    }

    /** Taps the cell of the given day (of the shown month) in the calendar's month grid. */
    private void tapDay(Calendar day) {
        View grid = ((ViewGroup) driver.find("#cv_calendar")).getChildAt(0);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The grid starts on Sunday, so the first weekday is the column offset. A month starting
        // on Wednesday has offset 3, so day 10 gets index 12, which is row 1, column 5.
        int index = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        // Rounds (offset + days) / 7 upward. For example, offset 3 with 31 days gives (34 + 6) / 7
        // = 5 rows.
        int rows = (first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        // Adding 0.5 aims the touch at the centre of the cell.
        float x = (index % 7 + 0.5f) * (grid.getWidth() / 7);
        float y = (index / 7 + 0.5f) * (grid.getHeight() / rows);
        // A down and an up at the same point 10 ms apart make up a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        driver.settle();
    }
}
