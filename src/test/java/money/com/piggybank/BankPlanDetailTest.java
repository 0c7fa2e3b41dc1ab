/*
 * Seeds one bank plan that began two days ago, signs in and opens that plan's detail screen from
 * home, all in setUp, so each test starts on BankPlanDetailActivity. One test waits for the
 * interest rate the screen loads later; the other goes through the edit screen and checks the
 * result it hands back to the detail.
 */
package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import app.support.PrefsHelper;
import backend.BackendServer;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.model.TablePlan;

/** J11: a bank plan's detail screen from the home screen's DIGITAL tab, and its edit screen. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BankPlanDetailTest {

    /**
     * Milliseconds per day; plan dates are whole days counted from midnight.
     */
    private static final long DAY = 86400000L;
    private AppDriver driver;

    @Before
    public void setUp() {
        BackendServer.start();
        driver = new AppDriver();
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(driver.app);
        long today = DateHelper.clearTime(Calendar.getInstance()).getTimeInMillis();
        // Starts two days before today and ends 363 days after it, 365 days in all; the name is
        // the text the later tap looks for.
        DbTableHelper.insertUserPlan(db, new TablePlan(0, "drawable_0", "環島夢想", today - 2 * DAY, today + 363 * DAY, today, 0, 0, 0, 36500,
                100, 0, 0, 0, 0, 4, 0, false, false, "20000001", "already", "first_bank", "Y", "", "", "", "", "", ""));
        driver.signIn("detail@example.com");
        PrefsHelper.putBoolean(driver.app, "first_login", false);
        // #ll_plan_switch changes the home list so the plan's name can be tapped to open its
        // detail.
        driver.launch().tap("#ll_plan_switch").tap("環島夢想");
    }

    /**
     * Polls up to 100 rounds of 50 ms (about 5 s), settling each round; it returns quietly on
     * timeout, leaving the caller's assertion to report the failure.
     */
    private void awaitText(String text) throws InterruptedException {
        for (int round = 0; round < 100 && !driver.texts().contains(text); round++) {
            Thread.sleep(50);
            driver.settle();
        }
    }

    @Test
    public void detailFromHomeShowsThePlanAndItsRate() throws Exception {
        assertEquals("BankPlanDetailActivity", driver.activity().getClass().getSimpleName());
        // The rate arrives after the screen opens, so it is awaited before asserting.
        awaitText("年利率 1.6%");
        assertTrue(driver.texts().toString(), driver.texts().contains("環島夢想"));
        assertTrue(driver.texts().toString(), driver.texts().contains("年利率 1.6%"));
    }

    @Test
    public void editScreenHandsThePlanBackToTheDetail() {
        // The edit activity is kept so its result can still be read after it closes.
        driver.tap("#iv_icon_5");
        Activity edit = driver.activity();
        assertEquals("BankEditActivity", edit.getClass().getSimpleName());
        // #ll_back finishes the edit screen; settle pops it and passes its result back to the
        // detail screen.
        driver.tap("#ll_back");

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Intent handOff = shadowOf(edit).getResultIntent();
        Bundle plan = handOff.getBundleExtra("to_act_plan_detail");
        assertEquals("source_act_edit", plan.getString("source"));
        assertEquals("環島夢想", ((TablePlan) plan.getSerializable("table_plan")).getName());
        assertEquals("BankPlanDetailActivity", driver.activity().getClass().getSimpleName());
    }
}
