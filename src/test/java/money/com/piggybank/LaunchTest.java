package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;

import app.support.PrefsHelper;
import backend.BackendServer;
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
        assertTrue(driver.app instanceof MyApplication);
        Calendar today = DateHelper.clearTime(Calendar.getInstance());
        assertEquals(String.valueOf(today.getTimeInMillis()), PrefsHelper.getString(driver.app, "pref_last_install_date", ""));
        assertFalse(PrefsHelper.getString(driver.app, "pref_uuid", "").isEmpty());

        driver.launch();
        driver.print = true;
        System.out.println(driver.screen());
        assertEquals("IntroductionAct", driver.activity().getClass().getSimpleName());
        assertFalse(PrefsHelper.getBoolean(driver.app, "first_login", true));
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

        AppDriver again = new AppDriver().launch();
        assertEquals("CalendarActivity", again.activity().getClass().getSimpleName());
    }

    @Test
    public void homeShowsTheStoredPlansOfTheDay() {
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(driver.app);
        Calendar today = DateHelper.clearTime(Calendar.getInstance());
        long start = today.getTimeInMillis() - 3 * 86400000L;
        DbTableHelper.insertUserPlan(db, new TablePlan(0, "op1", "旅行基金", start, start + 90 * 86400000L, start, 0, 0, 0, 9000,
                100, 0, 0, 0, 0, 0, 0, false, false, "10000001", "already", "", "", "", "", "", "", "", ""));
        DbTableHelper.insertSavingData(db, new TableSavingData(0, 1, 100, 0, today.getTimeInMillis(), today.getTimeInMillis(), false, "10000001"));
        driver.signIn("reader@example.com");
        PrefsHelper.putBoolean(driver.app, "first_login", false);

        driver.launch();
        System.out.println(driver.screen());
        assertEquals("CalendarActivity", driver.activity().getClass().getSimpleName());
        assertTrue(driver.texts().contains("旅行基金"));
    }
}
