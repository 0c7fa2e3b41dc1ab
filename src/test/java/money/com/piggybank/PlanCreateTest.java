/*
 * Builds plans through the home screen's build flow and checks the result in three places: the
 * local plan and log tables, the backend's stored copy, and the screens. Each test signs in as a
 * new account. The helpers open the build screen, type into the name dialog, and query the backend
 * with the saved token.
 */
package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.NumberPicker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Calendar;

import app.log.PlanRepository;
import app.support.PrefsHelper;
import backend.BackendServer;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.model.TablePlan;

/** J5: a normal plan built from the home screen, its name checks, and the VIP gate for a second plan. */
@RunWith(AppTestRunner.class)
public class PlanCreateTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        BackendServer.start();
        // The stand-in outlives a test and restores a member's plans at sign-in: one member per test.
        driver = new AppDriver().signIn("maker" + System.nanoTime() + "@example.com");
        PrefsHelper.putBoolean(driver.app, "first_login", false);
    }

    /** Opens the build screen from home; the name dialog is up. */
    private void openBuild() {
        driver.launch().tap("新增計畫").tap("#btn_build_plan_normal");
        assertEquals("BuildAct", driver.activity().getClass().getSimpleName());
    }

    private void typeName(String name) {
        ((EditText) driver.find("#edtxt_dialog_editname")).setText(name);
        driver.tap("確定");
    }

    private JSONObject backend(String path) throws Exception {
        // The path must already carry a query string, since the token is joined with an ampersand:
        // "/piggyapi/plan?x=" gets "&access_token=" and the saved token appended.
        okhttp3.Response reply = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("https://www.api-server.example" + path + "&access_token=" + PrefsHelper.getString(driver.app, "user_token", ""))
                .build()).execute();
        return new JSONObject(reply.body().string());
    }

    @Test
    public void planBuiltFromHomeIsSentThenStoredWithItsLogAndShownToday() throws Exception {
        openBuild();
        typeName("機車基金");
        driver.tap("#img_project").tap("旅遊").tap("確定");
        // The saving-period row opens a number picker; its value and the day choice below set the
        // goal shown.
        driver.tap("#rl_period_save_count");
        ((NumberPicker) driver.find("#cnp_save")).setValue(24);
        driver.tap("確定").tap("180天");
        // 180 days at 250 a day give the 45,000 goal shown here, matching the everySave and
        // saveGoal asserted below.
        assertTrue(driver.texts().contains("$45,000"));
        driver.tap("開始存錢");

        assertEquals("CalendarActivity", driver.activity().getClass().getSimpleName());
        assertTrue(driver.texts().contains("機車基金"));
        ArrayList<TablePlan> plans = PlanRepository.getAllPlans(driver.app);
        assertEquals(1, plans.size());
        TablePlan plan = plans.get(0);
        // The category picked on the image screen is stored as this image key, and the edit screen
        // shows it again at the end.
        assertEquals("drawable_9", plan.getImgUrl());
        assertEquals(250, plan.getEverySave());
        assertEquals(1, plan.getTimeLength());
        assertEquals(45000, plan.getSaveGoal());
        // Today with its time cleared, plus 180 days in milliseconds.
        assertEquals(DateHelper.clearTime(Calendar.getInstance()).getTimeInMillis() + 180 * 86400000L, plan.getFinishDate());
        String serverId = plan.getServerId();
        // A server id at or above 10000001 shows the backend numbered the plan.
        assertTrue(Integer.parseInt(serverId) >= 10000001);

        try (Cursor log = PiggybankDbHelper.getDatabase(driver.app).rawQuery(
                "select msg, extra_2 from log where plan_id = ?", new String[] {String.valueOf(plan.getID())})) {
            assertEquals(1, log.getCount());
            log.moveToFirst();
            assertEquals("建立『機車基金』", log.getString(0));
            assertEquals(serverId, log.getString(1));
        }
        JSONObject stored = backend("/piggyapi/plan?server_id=" + serverId);
        assertEquals("機車基金", stored.getJSONArray("plandata").getJSONObject(0).getString("tp_name"));
        assertEquals(1, stored.getJSONArray("log").length());

        driver.tap("機車基金").tap("#iv_edit");
        assertEquals("EditActivity", driver.activity().getClass().getSimpleName());
        assertTrue(driver.texts().contains("旅遊"));
    }

    @Test
    public void emptyOrRepeatedNameIsRefusedAndNothingIsSent() throws Exception {
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(driver.app);
        long today = DateHelper.clearTime(Calendar.getInstance()).getTimeInMillis();
        // An existing plan whose name the test will try to reuse.
        DbTableHelper.insertUserPlan(db, new TablePlan(0, "drawable_0", "機車基金", today, today + 90 * 86400000L, today, 0, 0, 0, 9000,
                100, 0, 0, 0, 0, 2, 0, true, false, "10000001", "already", "", "", "", "", "", "", "", ""));
        openBuild();

        // An empty name passes the dialog but is refused at the start button.
        typeName("");
        driver.tap("開始存錢");
        assertTrue(driver.texts().contains("請先為計畫取個名稱"));
        driver.tap("我知道了");

        driver.tap("#ll_project_name");
        typeName("機車基金");
        driver.tap("開始存錢");
        assertTrue(driver.texts().contains("「機車基金」這個名稱已經用過了，請換一個名稱"));
        driver.tap("我知道了");

        assertEquals("BuildAct", driver.activity().getClass().getSimpleName());
        assertEquals(1, PlanRepository.getAllPlans(driver.app).size());
        // The backend holds no plans for this new account, so neither refused attempt reached it.
        assertEquals(0, backend("/piggyapi/plan?x=").getJSONArray("data").length());
    }

    @Test
    public void unfinishedPlanWithoutSubscriptionLeadsToVipInsteadOfASecondPlan() {
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(driver.app);
        long today = DateHelper.clearTime(Calendar.getInstance()).getTimeInMillis();
        // One unfinished plan already exists and no subscription is set, so a second normal plan
        // is refused.
        DbTableHelper.insertUserPlan(db, new TablePlan(0, "drawable_0", "旅行基金", today, today + 90 * 86400000L, today, 0, 0, 0, 9000,
                100, 0, 0, 0, 0, 2, 0, false, false, "10000001", "already", "", "", "", "", "", "", "", ""));

        driver.launch().tap("新增計畫").tap("#btn_build_plan_normal");
        assertEquals("BuildChooseTypeAct", driver.activity().getClass().getSimpleName());
        assertTrue(driver.texts().contains("升級VIP即可建立更多存錢計畫"));
        driver.tap("了解VIP");
        assertEquals("VipDescriptionActivity", driver.activity().getClass().getSimpleName());
    }
}
