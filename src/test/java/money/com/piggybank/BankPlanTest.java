/*
 * Covers bank plans from home: building one that is uploaded and handed to the bank's app by a
 * VIEW intent, the cap of three plans, and the sync that copies each plan's bank state into the
 * database. Plans are seeded straight into user_plan and results are read back with raw SQL
 * through value. The hand-off intent leaves the app and settle would drop it, so
 * tapAndCatchHandOff captures it first.
 */
package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.support.PrefsHelper;
import backend.BackendServer;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.model.TablePlan;

/** J11: bank ("dream account") plans, from the home screen. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BankPlanTest {

    private static final long DAY = 86400000L;
    private AppDriver driver;
    private SQLiteDatabase db;
    /**
     * Midnight today in milliseconds, the base of every seeded plan date.
     */
    private long today;

    @Before
    public void setUp() {
        BackendServer.start();
        driver = new AppDriver();
        db = PiggybankDbHelper.getDatabase(driver.app);
        today = DateHelper.clearTime(Calendar.getInstance()).getTimeInMillis();
    }

    /**
     * Signs in, clears first_login and launches home; the account picks the member on the backend.
     */
    private AppDriver home(String account) {
        driver.signIn(account);
        PrefsHelper.putBoolean(driver.app, "first_login", false);
        return driver.launch();
    }

    @Test
    public void bankPlanIsUploadedAndHandedOffToTheBank() throws Exception {
        home("bank@example.com").tap("新增計畫").tap("#btn_build_plan_bank").tap("下一步");
        assertEquals("BuildBankPlanAct", driver.activity().getClass().getSimpleName());
        ((EditText) driver.find("#edtxt_dialog_editname")).setText("夢想旅行");
        driver.tap("#ll_dialog_editname_enter").tap("#img_dialog_editimg_option9").tap("#ll_dialog_editimg_enter");
        // #view_180 picks 180 days; with 100 a day that is 180 × 100 = 18000, the DreamAmount and
        // save_goal checked below.
        driver.tap("#view_180");
        assertTrue(driver.texts().toString(), driver.texts().contains("iLEO 年利率 1.4%，到期可多得 $1"));
        driver.tap("#btn_go_build");

        // Caught here because settle discards intents outside the app's package.
        Intent handOff = tapAndCatchHandOff("#tv_ok");
        driver.settle();

        assertEquals("CalendarActivity", driver.activity().getClass().getSimpleName());
        assertEquals(Intent.ACTION_VIEW, handOff.getAction());
        // extra_0 holds the server id from the upload, which the link must carry as DreamID.
        String serverId = value("select extra_0 from user_plan where name = '夢想旅行'");
        // Decoded once, after which the name must still match its Uri.encode form.
        String link = URLDecoder.decode(handOff.getDataString(), "UTF-8");
        assertTrue(link, link.contains("op=createDreamConfirm&CH=cm&UserID=" + PrefsHelper.getString(driver.app, "user_id", "")
                + "&DreamID=" + serverId + "&DreamName=" + Uri.encode("夢想旅行") + "&EarmarkAmount=100"));
        assertTrue(link, link.contains("&DepositPeriod=180&DreamAmount=18000&Version=1"));
        // One query checks four columns joined by '|': disable 1, extra_2 first_bank, time_length
        // 1 and save_goal 18000.
        assertEquals("1|first_bank|1|18000", value("select disable || '|' || extra_2 || '|' || time_length || '|' || save_goal from user_plan"));
        assertTrue(PrefsHelper.getBoolean(driver.app, "haveStartILEO", false));
        // The plan's name and its icon, joined by a comma.
        assertEquals("夢想旅行,drawable_9", PrefsHelper.getString(driver.app, "savePlanNotCreateILEO", ""));
    }

    @Test
    public void atMostThreeBankPlans() {
        // Three bank plans already exist, so asking for a fourth must be refused.
        for (int i = 0; i < 3; i++) {
            DbTableHelper.insertUserPlan(db, new TablePlan(0, "drawable_0", "夢想" + i, today, today + 365 * DAY, today, 0, 0, 0, 36500,
                    100, 0, 0, 0, 0, 4, 0, false, false, "2000000" + i, "already", "first_bank", "Y", "", "", "", "", "", ""));
        }
        home("cap@example.com").tap("新增計畫").tap("#btn_build_plan_bank").tap("下一步");

        // The app stays on the bank chooser and shows the limit message as a toast.
        assertEquals("BuildChooseBankAct", driver.activity().getClass().getSimpleName());
        assertEquals("數位帳戶計畫數量已達上限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncTakesTheBankStatusOfEachBankPlan() throws Exception {
        driver.signIn("sync@example.com");
        String[] names = {"處理中", "金額問題", "已結束"};
        String[] states = {"H", "C", "N"};
        for (int i = 0; i < 3; i++) {
            // Backed up first so the plan has a server id the backend knows, then that id gets its
            // paired state.
            String serverId = backUp(names[i]);
            BackendServer.start().routes.setDreamState(serverId, states[i]);
            DbTableHelper.insertUserPlan(db, new TablePlan(0, "drawable_0", names[i], today, today + 365 * DAY, today, 0, 0, 0, 36500,
                    100, 0, 0, 0, 0, 4, 0, false, false, serverId, "already", "first_bank", "Y", "", "", "", "", "", ""));
        }
        // Set as it is at the end of the build test, with bank plans already present before home
        // launches.
        PrefsHelper.putBoolean(driver.app, "haveStartILEO", true);

        home("sync@example.com");
        // The sync runs in the background, so the loop waits up to 100 rounds of 50 ms for the
        // last plan to read N.
        for (int round = 0; round < 100 && !"N".equals(value("select extra_3 from user_plan where name = '已結束'")); round++) {
            Thread.sleep(50);
            driver.settle();
        }

        // H and C leave the plan enabled (disable 0); N also sets disable to 1.
        assertEquals("H|0", value("select extra_3 || '|' || disable from user_plan where name = '處理中'"));
        assertEquals("C|0", value("select extra_3 || '|' || disable from user_plan where name = '金額問題'"));
        assertEquals("N|1", value("select extra_3 || '|' || disable from user_plan where name = '已結束'"));
    }

    /** Backs a bank plan up at the stand-in for the signed-in member, as an earlier upload did; gives its server id. */
    private String backUp(String name) throws Exception {
        // The smallest body with a name and bank extra; the reply's server_id becomes the plan's
        // id in user_plan.
        String body = "{\"uuid\":\"test\",\"data\":[{\"tp_name\":\"" + name + "\",\"tp_ex_2\":\"first_bank\"}]}";
        okhttp3.Response reply = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("https://www.acme.example/piggyapi/plan").header("token", PrefsHelper.getString(driver.app, "user_token", ""))
                .post(okhttp3.RequestBody.create(body, okhttp3.MediaType.get("application/json"))).build()).execute();
        return new org.json.JSONObject(reply.body().string()).getString("server_id");
    }

    private String value(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            // First column of the first row, or null when the query finds no row; the cursor
            // closes with the try block.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Taps and waits for the intent that leaves the app (the bank app's link), before the driver drops it. */
    private Intent tapAndCatchHandOff(String target) throws InterruptedException {
        View view = driver.find(target);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Clicked directly rather than through tap, which would settle and lose the intent.
        view.performClick();
        // Up to 400 rounds of 25 ms (about 10 s); peeking leaves an in-app intent for the driver,
        // and only an intent with no component, the implicit link to another app, is taken.
        for (int round = 0; round < 400; round++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(driver.activity()).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) return shadowOf(driver.activity()).getNextStartedActivity();
            Thread.sleep(25);
        }
        throw new AssertionError("no hand-off on " + driver.screen());
    }
}
