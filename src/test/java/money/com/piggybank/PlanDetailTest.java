/*
 * Seeds plans, savings and log rows straight into the local database, signs in, and drives the
 * home, detail and edit screens. The tests cover a plan's day-by-day listing, its renaming and its
 * stopping. storePlan dates a plan from a number of days ago, day formats such a date as the
 * screens show it, and value reads one database cell back. The 1600dp screen height gives the
 * lists room to lay out the rows the tests read.
 */
package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.support.PrefsHelper;
import backend.BackendServer;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.model.TimelineEntry;

/** J7, J9: plan detail and history; edit or stop a plan, from the home screen. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PlanDetailTest {

    private static final long DAY = 86400000L;
    private AppDriver driver;
    private SQLiteDatabase db;
    private long today;

    @Before
    public void setUp() {
        BackendServer.start();
        driver = new AppDriver();
        db = PiggybankDbHelper.getDatabase(driver.app);
        today = DateHelper.clearTime(Calendar.getInstance()).getTimeInMillis();
    }

    private void storePlan(String name, String serverId, int daysAgo) {
        // daysAgo is an int but DAY is a long, so the product is computed as a long; with daysAgo
        // 3 the plan starts three days back and ends 90 days after that.
        long start = today - daysAgo * DAY;
        DbTableHelper.insertUserPlan(db, new TablePlan(0, "drawable_9", name, start, start + 90 * DAY, start, 0, 0, daysAgo, 9000,
                100, 0, 0, 0, 0, 2, 0, false, false, serverId, "already", "", "", "", "", "", "", "", ""));
    }

    private AppDriver home(String account) {
        driver.signIn(account);
        PrefsHelper.putBoolean(driver.app, "first_login", false);
        return driver.launch();
    }

    private String day(int daysAgo) {
        // A two-digit month, a slash, and a two-digit day, the form the detail list labels its
        // days with.
        return new SimpleDateFormat("MM/dd", Locale.TAIWAN).format(today - daysAgo * DAY);
    }

    @Test
    public void detailListsEachDayNewestFirstWithTheTimeline() {
        storePlan("旅行基金", "10000001", 3);
        // Savings of 100 two days ago and 250 today; the detail's total of $350 is their sum.
        DbTableHelper.insertSavingData(db, new TableSavingData(0, 1, 100, 0, today - 2 * DAY, today - 2 * DAY, false, "10000001"));
        DbTableHelper.insertSavingData(db, new TableSavingData(0, 1, 250, 0, today, today, false, "10000001"));
        DbTableHelper.insertLog(db, new TimelineEntry(0, 1, "10000001", "建立『旅行基金』", today - 3 * DAY));

        home("detail@example.com").tap("旅行基金");

        assertEquals("PlanDetailActivity", driver.activity().getClass().getSimpleName());
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("$350"));
        int first = texts.indexOf(day(0));
        // Newest first from today back to the start day. Days with a saving show its amount. Days
        // 1 and 3, without one, show the shortfall and a button. The creation log closes the list
        // under its own date, 12 entries from today's label.
        assertEquals(Arrays.asList(day(0), "已存入 $250", day(1), "已存 $0，還差 $100", "補存", day(2), "已存入 $100",
                day(3), "已存 $0，還差 $100", "補存", day(3), "建立『旅行基金』"), texts.subList(first, first + 12));
    }

    @Test
    public void editFromHomeRenamesThePlanAndItsCreationLog() {
        storePlan("旅行基金", "10000001", 3);
        DbTableHelper.insertLog(db, new TimelineEntry(0, 1, "10000001", "建立『旅行基金』", today - 3 * DAY));

        // The home row opens a menu on long press, and the option tapped next opens the edit
        // screen.
        longPress(home("edit@example.com"), "旅行基金");
        driver.tap("前往");
        assertEquals("EditActivity", driver.activity().getClass().getSimpleName());
        rename("日本旅行");
        driver.tap("#iv_title_back");

        assertEquals("CalendarActivity", driver.activity().getClass().getSimpleName());
        assertTrue(driver.texts().contains("日本旅行"));
        assertFalse(driver.texts().contains("旅行基金"));
        // Renaming also rewrites the creation log message, so both tables carry the new name.
        assertEquals("日本旅行", value("select name from user_plan where _id = 1"));
        assertEquals("建立『日本旅行』", value("select msg from log where plan_id = 1"));
    }

    @Test
    public void renameRefusesABlankOrRepeatedName() {
        storePlan("旅行基金", "10000001", 3);
        storePlan("新手機", "10000002", 1);
        longPress(home("names@example.com"), "旅行基金");
        driver.tap("前往");

        // A blank name, and then another plan's name, each give a toast while the dialog stays
        // open for another try.
        rename("");
        assertEquals("計畫名稱不能空白", ShadowToast.getTextOfLatestToast());
        ((EditText) driver.find("#edtxt_dialog_editname")).setText("新手機");
        driver.tap("#ll_dialog_editname_enter");
        assertEquals("「新手機」這個名稱已經用過了", ShadowToast.getTextOfLatestToast());
        assertEquals("旅行基金", value("select name from user_plan where _id = 1"));

        // The plan's own name is no repeat.
        ((EditText) driver.find("#edtxt_dialog_editname")).setText("旅行基金");
        driver.tap("#ll_dialog_editname_enter");
        assertEquals(null, driver.dialog());
    }

    @Test
    public void stopFromTheDetailScreenDisablesThePlanAndItsSavingsAndLeavesHome() {
        storePlan("旅行基金", "10000001", 3);
        storePlan("新手機", "10000002", 1);
        DbTableHelper.insertSavingData(db, new TableSavingData(0, 1, 100, 0, today, today, false, "10000001"));

        // Detail, its edit button, the stop row, then confirmation; the stop ends back on home.
        home("stop@example.com").tap("旅行基金").tap("#iv_edit").tap("停止計畫").tap("確定");

        assertEquals("CalendarActivity", driver.activity().getClass().getSimpleName());
        assertFalse(driver.texts().contains("旅行基金"));
        assertTrue(driver.texts().contains("新手機"));
        assertEquals("1", value("select disable from user_plan where _id = 1"));
        // The plan's savings, found by server id in extra_2, are disabled with it, while the other
        // plan stays enabled.
        assertEquals("1", value("select disable from saving_data where extra_2 = '10000001'"));
        assertEquals("0", value("select disable from user_plan where _id = 2"));
    }

    private void rename(String name) {
        driver.tapRow("計畫名稱");
        ((EditText) driver.find("#edtxt_dialog_editname")).setText(name);
        driver.tap("#ll_dialog_editname_enter");
    }

    private String value(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            // Null when the query returns no rows, otherwise the first column of the first row as
            // text.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Long-presses the home row that shows the text (under any dialog the home screen shows). */
    private void longPress(AppDriver on, String text) {
        View view = shown(on.activity().getWindow().getDecorView(), text);
        while (!view.isLongClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // Runs main-looper work due within the next second before the press, so pending posts on
        // home finish first.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performLongClick();
        on.settle();
    }

    private static View shown(View view, String text) {
        // Depth-first in child order: the first TextView whose text equals the string wins, and
        // null means it is nowhere in the tree.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = shown(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
