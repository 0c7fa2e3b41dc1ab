/*
 * Checks backup and restore between the local user_plan, saving_data and log tables and the
 * backend. A local row counts as uploaded once extra_0 holds its server id and extra_1 reads
 * "already"; launch sends "yet" rows, and a sign-in on an empty database pulls rows back while
 * leaving out stopped plans and plans with no savings. post and server talk to the backend
 * directly, as another client would, so tests can seed server rows and read what arrived. waitFor
 * mixes looper time with real sleeps because replies come on HTTP threads.
 */
package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.log.LogQuery;
import app.log.PlanRepository;
import app.log.SavingRepository;
import app.support.PrefsHelper;
import backend.BackendServer;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.UploadPayloadBuilder;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.model.TimelineEntry;

/** J22: local rows are backed up to the server and come back on a fresh install after sign-in. */
@RunWith(AppTestRunner.class)
public class SyncTest {

    private AppDriver driver;
    private long start;

    @Before
    public void setUp() {
        BackendServer.start();
        driver = new AppDriver();
        // Three days before today's midnight, so every seeded plan and saving lies in the past.
        start = DateHelper.clearTime(Calendar.getInstance()).getTimeInMillis() - 3 * 86400000L;
    }

    @Test
    public void localRowsReachTheServerAndAreMarked() throws Exception {
        // An empty server id and "yet" mark rows that were never uploaded.
        storePlanWithSavingAndLog("旅行基金", "", "yet");
        driver.signIn("uploader@example.com");
        PrefsHelper.putBoolean(driver.app, "first_login", false);
        // Gives the pref upload a known hour, checked as up_ntf below.
        PrefsHelper.putInt(driver.app, "ntf_clock", 8);

        driver.launch();
        // Waits until every row of all three tables has a server id and is marked "already".
        waitFor(() -> allMarked("user_plan") && allMarked("saving_data") && allMarked("log"));

        // The saving and the log were stored linked to an empty plan id, yet the server copies
        // carry the plan's new server id, so the upload rewrites the link.
        String planId = PlanRepository.getAllPlans(driver.app).get(0).getExtra_0();
        JSONArray plans = server("plan");
        assertEquals(1, plans.length());
        assertEquals(planId, plans.getJSONObject(0).getString("server_id"));
        assertEquals("旅行基金", plans.getJSONObject(0).getString("tp_name"));
        JSONObject saving = server("record").getJSONObject(0);
        assertEquals(planId, saving.getString("tsd_ex_2"));
        assertEquals(100, saving.getInt("tsd_this_save"));
        // A saving's own server id lands in its extra_0.
        assertEquals(SavingRepository.querySavings(driver.app, "1 = 1", null).get(0).getExtra_0(), saving.getString("server_id"));
        assertEquals(planId, server("log").getJSONObject(0).getString("tl_ex_2"));
        assertEquals(8, server("pref").getJSONObject(0).getInt("up_ntf"));
    }

    @Test
    public void freshInstallRestoresTheBackupAfterSignIn() throws Exception {
        storePlanWithSavingAndLog("買相機", "", "yet");
        driver.signIn("restorer@example.com");
        PrefsHelper.putBoolean(driver.app, "first_login", false);
        driver.launch();
        waitFor(() -> allMarked("user_plan") && allMarked("saving_data") && allMarked("log"));
        String planId = PlanRepository.getAllPlans(driver.app).get(0).getExtra_0();

        // Emptying the tables and clearing the preferences, token included, leaves the app like a
        // fresh install.
        PiggybankDbHelper.recreateTables(PiggybankDbHelper.getDatabase(driver.app));
        PrefsHelper.prefs(driver.app).edit().clear().commit();
        driver = new AppDriver().signIn("restorer@example.com");
        PrefsHelper.putBoolean(driver.app, "first_login", false);
        driver.launch();
        // Restored log rows show that the restore ran.
        waitFor(() -> LogQuery.queryWhere(driver.app, "1 = 1", null).size() > 0);

        ArrayList<TablePlan> plans = PlanRepository.getAllPlans(driver.app);
        assertEquals(1, plans.size());
        assertEquals("買相機", plans.get(0).getName());
        // The restored plan keeps its server id, and the saving and log rows still point to it.
        assertEquals(planId, plans.get(0).getExtra_0());
        TableSavingData saving = SavingRepository.querySavings(driver.app, "1 = 1", null).get(0);
        assertEquals(100, saving.getThisSave());
        assertEquals(planId, saving.getExtra_2());
        assertEquals(planId, LogQuery.queryWhere(driver.app, "1 = 1", null).get(0).getExtra2());
        assertTrue(driver.texts().contains("買相機"));
    }

    @Test
    public void restoreLeavesOutStoppedPlansAndPlansWithNothingSaved() throws Exception {
        driver.signIn("stopped@example.com");
        // Seeds three server plans: one with a saving, one stopped with a saving and one with no
        // saving; only the first may come back.
        String kept = post("plan", UploadPayloadBuilder.buildPlanPayload(driver.app, plan("旅行基金", false, "")));
        String keptSaving = post("record", UploadPayloadBuilder.buildSavingPayload(driver.app, new TableSavingData(0, 1, 100, 0, start, start, false, kept)));
        String stopped = post("plan", UploadPayloadBuilder.buildPlanPayload(driver.app, plan("舊計畫", true, "")));
        post("record", UploadPayloadBuilder.buildSavingPayload(driver.app, new TableSavingData(0, 2, 100, 0, start, start, false, stopped)));
        post("plan", UploadPayloadBuilder.buildPlanPayload(driver.app, plan("空計畫", false, "")));
        PrefsHelper.putBoolean(driver.app, "first_login", false);

        driver.launch();
        // Nothing is stored locally before launch, so any plan row comes from the restore.
        waitFor(() -> PlanRepository.getAllPlans(driver.app).size() > 0);

        ArrayList<TablePlan> plans = PlanRepository.getAllPlans(driver.app);
        assertEquals(1, plans.size());
        assertEquals(kept, plans.get(0).getExtra_0());
        ArrayList<TableSavingData> savings = SavingRepository.querySavings(driver.app, "1 = 1", null);
        assertEquals(1, savings.size());
        assertEquals(keptSaving, savings.get(0).getExtra_0());
        // Back on the home screen later, the restored rows are not sent as new ones.
        new AppDriver().launch();
        // Waits until no local saving lacks a server id.
        waitFor(() -> SavingRepository.querySavings(driver.app, "extra_0 = ?", new String[]{""}).isEmpty());
        assertEquals(3, server("plan").length());
        assertEquals(2, server("record").length());
    }

    @Test
    public void changedRowsWithAServerIdReplaceTheServerCopyAndOnlyThose() throws Exception {
        driver.signIn("editor@example.com");
        // The server starts with one plan and two savings of 100.
        String planId = post("plan", UploadPayloadBuilder.buildPlanPayload(driver.app, plan("舊名字", false, "")));
        String changed = post("record", UploadPayloadBuilder.buildSavingPayload(driver.app, new TableSavingData(0, 1, 100, 0, start, start, false, planId)));
        String sent = post("record", UploadPayloadBuilder.buildSavingPayload(driver.app, new TableSavingData(0, 1, 100, 0, start + 86400000L, start, false, planId)));
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(driver.app);
        // The local plan has the same server id under a new name and is "yet", so its upload
        // replaces the server's name.
        DbTableHelper.insertUserPlan(db, plan("新名字", false, planId));
        // 300 "yet" with a known id replaces the server's first saving of 100.
        DbTableHelper.insertSavingData(db, saving(300, start, changed, "yet", planId));
        // Marked "already", so its 500 is not sent and the server keeps 100.
        DbTableHelper.insertSavingData(db, saving(500, start + 86400000L, sent, "already", planId));
        // An id the server does not hold; the row is not uploaded and stays "yet".
        DbTableHelper.insertSavingData(db, saving(100, start + 2 * 86400000L, "99999999", "yet", planId));
        PrefsHelper.putBoolean(driver.app, "first_login", false);

        driver.launch();
        // Done once the changed saving is marked "already".
        waitFor(() -> SavingRepository.querySavings(driver.app, "extra_0 = ? and extra_1 = ?", new String[]{changed, "already"}).size() == 1);

        JSONArray plans = server("plan");
        assertEquals(1, plans.length());
        assertEquals("新名字", plans.getJSONObject(0).getString("tp_name"));
        JSONArray savings = server("record");
        assertEquals(2, savings.length());
        assertEquals(300, savings.getJSONObject(0).getInt("tsd_this_save"));
        assertEquals(100, savings.getJSONObject(1).getInt("tsd_this_save"));
        assertEquals("yet", SavingRepository.querySavings(driver.app, "extra_0 = ?", new String[]{"99999999"}).get(0).getExtra_1());
    }

    /**
     * Builds a plan row whose server id and "yet" status sit in its extra fields, with stopped as
     * the flag argument after finished.
     */
    private TablePlan plan(String name, boolean stopped, String serverId) {
        return new TablePlan(0, "op1", name, start, start + 90 * 86400000L, start, 100, 0, 3, 9000,
                100, 0, 0, 0, 0, 0, 0, false, stopped, serverId, "yet", "", "", "", "", "", "", "", "");
    }

    /**
     * The constructor's last argument is the plan id; the row's own server id and status are set
     * afterwards.
     */
    private TableSavingData saving(int amount, long day, String serverId, String status, String planId) {
        TableSavingData saving = new TableSavingData(0, 1, amount, 0, day, day, false, planId);
        saving.setExtra_0(serverId);
        saving.setExtra_1(status);
        return saving;
    }

    private void storePlanWithSavingAndLog(String name, String serverId, String status) {
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(driver.app);
        DbTableHelper.insertUserPlan(db, new TablePlan(0, "op1", name, start, start + 90 * 86400000L, start, 100, 0, 3, 9000,
                100, 0, 0, 0, 0, 0, 0, false, false, serverId, status, "", "", "", "", "", "", "", ""));
        TableSavingData saving = new TableSavingData(0, 1, 100, 0, start, start, false, serverId);
        saving.setExtra_1(status);
        DbTableHelper.insertSavingData(db, saving);
        // The log row is tied to the plan by the same server id.
        TimelineEntry log = new TimelineEntry(0, 1, serverId, "建立『" + name + "』", start);
        log.setExtra1(status);
        DbTableHelper.insertLog(db, log);
    }

    private boolean allMarked(String table) {
        ArrayList<String> open = new ArrayList<>();
        try (android.database.Cursor c = PiggybankDbHelper.getDatabase(driver.app).rawQuery(
                "SELECT extra_0, extra_1 FROM " + table, null)) {
            while (c.moveToNext()) {
                // A row is open while it has no server id or is not "already".
                if (c.getString(0).isEmpty() || !"already".equals(c.getString(1))) open.add(c.getString(0));
            }
            // An empty table counts as not marked, so a wait cannot pass before rows exist.
            return c.getCount() > 0 && open.isEmpty();
        }
    }

    /** Runs the app's looper and its replies until the condition holds, for at most about 20 s of app time. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // One last settle lets the screen catch up with the last reply before the check.
        driver.settle();
        assertTrue(done.getAsBoolean());
    }

    /** Stores a row at the stand-in for the signed-in member, as another install of the app did; gives its server id. */
    private String post(String table, String payload) throws Exception {
        okhttp3.Response reply = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("https://www.api-server.example/piggyapi/" + table + "?access_token="
                        + PrefsHelper.getString(driver.app, "user_token", ""))
                .post(okhttp3.RequestBody.create(payload, okhttp3.MediaType.get("application/json"))).build()).execute();
        // The server's reply gives the new row's server id.
        return new JSONObject(reply.body().string()).getString("server_id");
    }

    /** The rows the stand-in holds for the signed-in member, read as a client does. */
    private JSONArray server(String table) throws Exception {
        okhttp3.Response reply = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("https://www.api-server.example/piggyapi/" + table + "?access_token="
                        + PrefsHelper.getString(driver.app, "user_token", "")).build()).execute();
        // The member's rows come back as the reply's data array.
        return new JSONObject(reply.body().string()).getJSONArray("data");
    }
}
