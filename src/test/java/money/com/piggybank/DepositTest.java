package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.log.PlanRepository;
import app.log.SavingRepository;
import app.support.PrefsHelper;
import backend.BackendServer;
import money.com.piggybank.activity.RewardAct;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.RetryQueueHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.version_3_0.view.activity.LaunchActivity;

/** J6 (record a deposit), J8 (edit a day's record), J27 (save several plans at once). */
@RunWith(AppTestRunner.class)
public class DepositTest {

    private static final long DAY = 86400000L;
    private AppDriver driver;
    private long today;

    @Before
    public void setUp() {
        BackendServer.start();
        driver = new AppDriver();
        today = DateHelper.clearTime(Calendar.getInstance()).getTimeInMillis();
    }

    /** A plan row as the create-plan job leaves it: started some days ago, 100 a day, goal 9000. */
    private TablePlan storePlan(String name, String serverId, int nowSaving, int saveGoal) {
        long start = today - 5 * DAY;
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(driver.app);
        DbTableHelper.insertUserPlan(db, new TablePlan(0, "op1", name, start, start + 90 * DAY, start, nowSaving, 0, 0, saveGoal,
                100, 0, 0, 0, 0, 0, 0, false, false, serverId, "already", "", "", "", "", "", "", "", ""));
        return PlanRepository.queryPlans(driver.app, "extra_0 = ?", new String[] {serverId}).get(0);
    }

    private TablePlan plan(String serverId) {
        return PlanRepository.queryPlans(driver.app, "extra_0 = ?", new String[] {serverId}).get(0);
    }

    /** Signs in a new account each time: the stand-in keeps its members (and their used bonuses) across tests. */
    private AppDriver home() {
        driver.signIn("saver" + System.nanoTime() + "@example.com");
        PrefsHelper.putBoolean(driver.app, "first_login", false);
        return driver.launch();
    }

    @Test
    public void depositTodayFromHomeWritesTheDayAndThePlanTotals() {
        storePlan("旅行基金", "10000001", 0, 9000);
        // The save button of the row, the amount dialog, the save tutorial, the save animation.
        home().tap("$100").tap("#txt_saveMoney_v3_enter").tap("我知道了").tap("略過");

        TableSavingData day = SavingRepository.getSavingData(driver.app, Calendar.getInstance(), "10000001");
        assertEquals(100, day.getThisSave());
        TablePlan plan = plan("10000001");
        assertEquals(100, plan.getNowSaving());
        assertEquals(100, plan.getThisTimesSaving());
        assertEquals(1, plan.getTimesSave());
        assertFalse(plan.isFinish());
        // The day's bonus is claimed at the stand-in and shown on the reward screen.
        waitFor(() -> driver.settle().activity() instanceof RewardAct);
        assertEquals(2, wallet(PrefsHelper.getString(driver.app, "user_token", "")));
    }

    @Test
    public void depositOnAPastDayWritesThatDayAndThePlanTotal() {
        storePlan("旅行基金", "10000001", 0, 9000);
        PrefsHelper.putString(driver.app, "skip_teach_save2", "skip");
        home();
        tapDay(today - DAY);
        driver.tap("$100").tap("#txt_saveMoney_v3_enter").tap("略過");

        assertEquals(100, yesterdaysSave());
        assertNull(SavingRepository.getSavingData(driver.app, Calendar.getInstance(), "10000001"));
        assertEquals(100, plan("10000001").getNowSaving());
    }

    @Test
    public void depositFromPlanDetailWritesThePlanTotals() {
        storePlan("旅行基金", "10000001", 0, 9000);
        // Plan detail, its save button, the save screen, then "don't show again" on the tutorial.
        home().tap("旅行基金").tap("#tv_save_btn").tap("確定").tap("不再顯示");

        assertEquals("PlanDetailActivity", driver.activity().getClass().getSimpleName());
        assertEquals(100, SavingRepository.getSavingData(driver.app, Calendar.getInstance(), "10000001").getThisSave());
        TablePlan plan = plan("10000001");
        assertEquals(100, plan.getNowSaving());
        assertEquals(100, plan.getThisTimesSaving());
        assertEquals(1, plan.getTimesSave());
        assertEquals("skip", PrefsHelper.getString(driver.app, "skip_teach_save2", ""));
    }

    @Test
    public void editingADayRewritesItsRecordAndThePlanTotal() {
        PrefsHelper.putString(driver.app, "skip_teach_save2", "skip");
        editYesterday(100);
        android.widget.NumberPicker picker = (android.widget.NumberPicker) driver.find("#cnp_save");
        picker.setValue(15);
        driver.tap("#txt_saveMoney_v3_enter").tap("略過");

        assertEquals(150, yesterdaysSave());
        assertEquals(150, plan("10000001").getNowSaving());
    }

    @Test
    public void amountsTheCodeRefusesAreRefusedWithItsMessage() {
        // A day already holding 10000 takes no more, even though the plan asks for 20000 a day.
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(driver.app);
        long start = today - 5 * DAY;
        DbTableHelper.insertUserPlan(db, new TablePlan(0, "op1", "買房", start, start + 90 * DAY, start, 10000, 0, 0, 900000,
                20000, 10000, 1, 0, 0, 0, 0, false, false, "10000003", "already", "", "", "", "", "", "", "", ""));
        DbTableHelper.insertSavingData(db, new TableSavingData(0, plan("10000003").getID(), 10000, 0, today, today, false, "10000003"));
        // A plan whose day is already full: its save screen opens at 0.
        TablePlan full = storePlan("旅行基金", "10000001", 100, 9000);
        DbTableHelper.insertSavingData(db, new TableSavingData(0, full.getID(), 100, 0, today, today, false, "10000001"));
        home().tap("#tv_plan_save_count_yet");
        assertTrue(driver.texts().contains(driver.app.getString(R.string.msg_save_limit_10000)));
        // no save dialog: at most home's sync progress shows
        assertTrue(driver.screen(), driver.dialog() == null || driver.dialog() instanceof android.app.ProgressDialog);
        assertEquals(10000, plan("10000003").getNowSaving());

        // 0 is refused there.
        driver.tap("旅行基金").tap("#tv_save_btn").tap("確定");
        assertEquals("PlanDetailActivity", driver.activity().getClass().getSimpleName());
        assertEquals(100, SavingRepository.getSavingData(driver.app, Calendar.getInstance(), "10000001").getThisSave());
        assertEquals(0, plan("10000001").getTimesSave());
    }

    @Test
    public void aBonusClaimThatFailsIsQueuedAndResentOnTheNextVisitHome() {
        storePlan("旅行基金", "10000001", 0, 9000);
        PrefsHelper.putString(driver.app, "skip_teach_save2", "skip");
        home();
        String token = PrefsHelper.getString(driver.app, "user_token", "");
        PrefsHelper.putString(driver.app, "user_token", "stale-token");
        driver.tap("$100").tap("#txt_saveMoney_v3_enter").tap("略過");
        waitFor(() -> RetryQueueHelper.getRetryQueue(driver.app).size() == 1);

        PrefsHelper.putString(driver.app, "user_token", token);
        driver = new AppDriver().launch();
        waitFor(() -> driver.activity() instanceof RewardAct);
        assertEquals(0, RetryQueueHelper.getRetryQueue(driver.app).size());
        assertEquals(2, wallet(token));
        waitFor(() -> !RetryQueueHelper.retrying);
    }

    @Test
    public void aSavePushSavesTodayForEveryListedPlanAtOnce() {
        storePlan("旅行基金", "10000001", 0, 9000);
        storePlan("買相機", "10000002", 0, 9000);
        PrefsHelper.putString(driver.app, "skip_teach_save2", "skip");
        home();
        // A push whose url is "save", opened from the tray, then the dialog's one-tap save and the
        // save animation.
        driver.app.startActivity(new Intent(driver.app, LaunchActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("url_v2", "save"));
        driver.settle();
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("旅行基金", "買相機")));
        driver.tap("#txt_dialog_multi_save_enter").tap("略過");

        for (String serverId : new String[] {"10000001", "10000002"}) {
            assertEquals(100, SavingRepository.getSavingData(driver.app, Calendar.getInstance(), serverId).getThisSave());
            assertEquals(100, plan(serverId).getNowSaving());
            assertEquals(100, plan(serverId).getThisTimesSaving());
        }
        // The saves are reported as a single save's are: the day's bonus is claimed and shown.
        waitFor(() -> driver.settle().activity() instanceof RewardAct);
        assertEquals(2, wallet(PrefsHelper.getString(driver.app, "user_token", "")));
    }

    @Test
    public void editingADayAndLeavingTheAmountKeepsAnAmountThePickerCannotShow() {
        PrefsHelper.putString(driver.app, "skip_teach_save2", "skip");
        editYesterday(35);
        driver.tap("#txt_saveMoney_v3_enter");

        assertEquals(35, yesterdaysSave());
        assertEquals(35, plan("10000001").getNowSaving());
    }

    @Test
    public void editingADayBeforeTheTutorialIsSkippedShowsItAndSaves() {
        editYesterday(100);
        ((android.widget.NumberPicker) driver.find("#cnp_save")).setValue(15);
        driver.tap("#txt_saveMoney_v3_enter").tap("不再顯示");

        assertEquals(150, yesterdaysSave());
    }

    @Test
    public void aSavePushListsBankPlansWithWhatTodayStillNeeds() {
        storePlan("旅行基金", "10000001", 0, 9000);
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(driver.app);
        long start = today - 5 * DAY;
        DbTableHelper.insertUserPlan(db, new TablePlan(0, "op1", "數位存錢", start, start + 90 * DAY, start, 40, 0, 0, 9000,
                100, 40, 1, 0, 0, 0, 0, false, false, "10000004", "already", "first_bank", "Y", "", "", "", "", "", ""));
        DbTableHelper.insertSavingData(db, new TableSavingData(0, plan("10000004").getID(), 40, 0, today, today, false, "10000004"));
        DbTableHelper.insertUserPlan(db, new TablePlan(0, "op1", "銀行夢想", start, start + 90 * DAY, start, 0, 0, 0, 9000,
                100, 0, 0, 0, 0, 0, 0, false, false, "10000005", "already", "first_bank", "Y", "", "", "", "", "", ""));
        home();
        driver.app.startActivity(new Intent(driver.app, LaunchActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("url_v2", "save"));
        driver.settle();
        // Each bank plan gets its own row, with what its day still needs.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList("數位存錢", "$60", "銀行夢想", "$100")));
    }

    /**
     * Lets the app's clock and threads run until done holds, for at most 20 seconds (replies come
     * on worker threads; the reward shows after a delay; the re-send waits 3 s after each request).
     */
    private void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            driver.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The member's points as the stand-in's wallet route reports them. */
    private int wallet(String token) {
        try {
            okhttp3.Response reply = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                    .url("https://www.acme.example/a/wallet").header("Authorization", "Bearer " + token).build()).execute();
            return new org.json.JSONObject(reply.body().string()).getInt("point");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the day cell of the home calendar, as a finger on the month grid does. */
    private void tapDay(long day) {
        ViewGroup calendar = (ViewGroup) driver.find("#cv_calendar");
        View month = calendar.getChildAt(0);
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(today);
        first.set(Calendar.DAY_OF_MONTH, 1);
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int rows = (offset + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        int index = offset + (int) Math.round((day - first.getTimeInMillis()) / (double) DAY);
        float w = month.getWidth() / 7f;
        float h = month.getHeight() / (float) rows;
        float x = (index % 7 + 0.5f) * w;
        float y = (index / 7 + 0.5f) * h;
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        driver.settle();
    }

    /** A plan whose only record is yesterday's amount, opened in plan detail with that record long-pressed. */
    private void editYesterday(int amount) {
        TablePlan stored = storePlan("旅行基金", "10000001", amount, 9000);
        DbTableHelper.insertSavingData(PiggybankDbHelper.getDatabase(driver.app),
                new TableSavingData(0, stored.getID(), amount, 0, today - DAY, today - DAY, false, "10000001"));
        home().tap("旅行基金");
        longPressRecord(1);
    }

    /** Yesterday's saving of the plan 10000001. */
    private int yesterdaysSave() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(today - DAY);
        return SavingRepository.getSavingData(driver.app, yesterday, "10000001").getThisSave();
    }

    /** Long-presses the given row of the plan detail list (0 = today, 1 = yesterday, ...). */
    private void longPressRecord(int row) {
        android.widget.ListView list = (android.widget.ListView) driver.find("#list_detail");
        View item = list.getChildAt(row);
        list.getOnItemLongClickListener().onItemLongClick(list, item, row, list.getItemIdAtPosition(row));
        driver.settle();
    }
}
