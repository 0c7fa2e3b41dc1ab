/*
 * Writes plans, savings records and log entries through DbTableHelper on the raw database. It
 * reads them back through PlanRepository, SavingRepository and LogQuery, which take only the
 * application context. Each test starts from setUp, which clears the cached database helper so the
 * read and write paths share one database. A last test round-trips PrefsHelper values with their
 * defaults.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;

import app.support.PrefsHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.model.TimelineEntry;

/** Rows written through DbTableHelper read back through PlanRepository, SavingRepository and LogQuery. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLayerTest {

    private Application app;
    private SQLiteDatabase db;
    private Calendar today;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The cached helper is cleared so getDatabase opens the database of this test's
        // application instead of one kept from an earlier test.
        PiggybankDbHelper.instance = null;
        db = PiggybankDbHelper.getDatabase(app);
        // Today at midnight, the day key that the saving records use.
        today = DateHelper.clearTime(Calendar.getInstance());
    }

    /**
     * Plans span days whole days from start. For 90 days the end is start + 7,776,000,000 ms, and
     * the amount passed as 100 * days is 9000.
     */
    private TablePlan plan(String name, String serverId, long start, int days, boolean disabled) {
        return new TablePlan(0, "op1", name, start, start + days * 86400000L, start, 0, 0, 0, 100 * days,
                100, 0, 0, 0, 0, 0, 0, false, disabled,
                serverId, "already", "", "", "", "", "", "", "", "");
    }

    /**
     * Both time columns of the record get the same day timestamp.
     */
    private void save(String planServerId, Calendar day, int amount, boolean disabled) {
        DbTableHelper.insertSavingData(db, new TableSavingData(0, 1, amount, 0, day.getTimeInMillis(),
                day.getTimeInMillis(), disabled, planServerId));
    }

    @Test
    public void emptyTablesReadAsNothing() {
        assertEquals(0, PlanRepository.countPlans(app));
        assertEquals(0, SavingRepository.countSavings(app));
        assertTrue(SavingRepository.getSavingData(app, today).isEmpty());
        // A plan look-up with no record gives null, while the list look-ups give empty lists.
        assertNull(SavingRepository.getSavingData(app, today, "10000001"));
        assertTrue(LogQuery.queryByExtra(app, "10000001").isEmpty());
    }

    @Test
    public void plansAndSavingsOfSeveralDaysReadBack() {
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        long start = yesterday.getTimeInMillis();
        DbTableHelper.insertUserPlan(db, plan("trip", "10000001", start, 90, false));
        DbTableHelper.insertUserPlan(db, plan("gift", "10000002", start, 90, false));
        DbTableHelper.insertUserPlan(db, plan("old", "10000003", start, 90, true));

        save("10000001", yesterday, 100, false);
        save("10000001", today, 250, false);
        save("10000002", today, 1000, false);
        // A disabled record for the disabled plan, which the later look-ups must treat differently
        // from the count.
        save("10000003", today, 70, true);

        Calendar noon = (Calendar) today.clone();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // A time of noon checks that look-ups match on the day, not the exact instant.
        ArrayList<TablePlan> active = PlanRepository.getActivePlansOn(app, noon, true);
        // Only trip and gift are active; the disabled plan is left out.
        assertEquals(2, active.size());
        assertTrue(PlanRepository.isPlanNameExists(app, "trip"));
        // The name check skips disabled plans, so "old" reads as free.
        assertTrue(!PlanRepository.isPlanNameExists(app, "old"));

        // a time of day is ignored: the record of that plan's day comes back
        assertEquals(250, SavingRepository.getSavingData(app, noon, "10000001").getThisSave());
        assertEquals(100, SavingRepository.getSavingData(app, yesterday, "10000001").getThisSave());
        // the disabled record is left out of the day and plan look-ups, not out of the count
        assertEquals(2, SavingRepository.getSavingData(app, today).size());
        assertNull(SavingRepository.getSavingData(app, today, "10000003"));
        // Trip has two records: 100 yesterday and 250 today.
        assertEquals(2, SavingRepository.getPlanSavings(app, "10000001").size());
        // The count includes the disabled record: 3 enabled + 1 disabled = 4.
        assertEquals(4, SavingRepository.countSavings(app));
        // A raw selection on disable = 0 returns the 3 enabled records.
        assertEquals(3, SavingRepository.querySavingsArray(app, "disable = ?", new String[] {"0"}).length);
    }

    @Test
    public void logEntriesOfOneDayReadBack() {
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // One entry one second into today and one at tomorrow's midnight.
        DbTableHelper.insertLog(db, new TimelineEntry(0, 1, "10000001", "created", today.getTimeInMillis() + 1000));
        DbTableHelper.insertLog(db, new TimelineEntry(0, 1, "10000001", "saved", tomorrow.getTimeInMillis()));
        assertEquals(2, LogQuery.queryByExtra(app, "10000001").size());
        // Only today's entry comes back, so an entry exactly at the next midnight falls outside
        // the day.
        ArrayList<TimelineEntry> day = LogQuery.queryBetween(app, "10000001", today);
        assertEquals(1, day.size());
        assertEquals("created", day.get(0).getMessage());
    }

    @Test
    public void prefsRoundTripWithDefaults() {
        // Unset keys return the default given by the caller.
        assertEquals("", PrefsHelper.getString(app, "user_token", ""));
        assertEquals(21, (int) PrefsHelper.getInt(app, "ntf_clock", 21));
        PrefsHelper.putString(app, "user_token", "abc");
        PrefsHelper.putInt(app, "ntf_clock", 8);
        PrefsHelper.putBoolean(app, "skip_deep_link", true);
        // Long values round-trip the same as string, int and boolean values.
        PrefsHelper.putLong(app, "lastSyncILeoTimeStamp", 5L);
        assertEquals("abc", PrefsHelper.getString(app, "user_token", ""));
        assertEquals(8, (int) PrefsHelper.getInt(app, "ntf_clock", 21));
        assertTrue(PrefsHelper.getBoolean(app, "skip_deep_link", false));
        assertEquals(5L, (long) PrefsHelper.getLong(app, "lastSyncILeoTimeStamp", 0));
    }
}
