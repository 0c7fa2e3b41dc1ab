/*
 * Exercises the achievement, reward and points-mall screens through AppDriver against
 * BackendServer. Each test starts the backend, builds a new driver and clears first_login, then
 * signs in or seeds preferences and the plan database before launching home. Bonuses are earned on
 * the backend with earn, so the list and balance must come from what the app fetches rather than
 * from local saves. Web screens are checked by the last URL their WebView was given, and the
 * reward screen is also built directly with Robolectric to test the extras it reads.
 */
package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.support.PrefsHelper;
import backend.BackendServer;
import money.com.piggybank.activity.AchievementAct;
import money.com.piggybank.activity.MarketAct;
import money.com.piggybank.activity.RewardAct;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.HttpHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.model.TablePlan;

/** J12: achievements, points, reward screen, points mall and mission log, from the home bottom bar. */
@RunWith(AppTestRunner.class)
public class AchievementTest {

    /**
     * Rebuilt in setUp; activity, texts, find and tap all work on the screen at the top of the
     * back stack this driver follows.
     */
    private AppDriver driver;

    @Before
    public void setUp() {
        // The backend must run before signIn, earn or launch make their first request.
        BackendServer.start();
        driver = new AppDriver();
        // Written before any launch, since every test here expects to tap the home bar items
        // (#ll_item_0, #ll_item_1) right after launching.
        PrefsHelper.putBoolean(driver.app, "first_login", false);
    }

    /** Earns a bonus at the stand-in for the signed-in member, as a save on another phone would. */
    private void earn(String type) throws Exception {
        // Sends the token that signIn stored, so the bonus goes to the same member the app later
        // reads; with no sign-in the token is an empty string and the call still goes out.
        HttpHelper.postWithToken("https://api.service.example/a/gain-bonus-by-period?debug=true",
                PrefsHelper.getString(driver.app, "user_token", ""), "{\"type\":\"" + type + "\",\"period\":\"life\"}");
    }

    /**
     * Reads the URL last handed to the WebView with this id on the top screen; no page has to load
     * for it to be set.
     */
    private String loadedUrl(int webViewId) {
        return shadowOf((WebView) driver.activity().findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void achievementListPointsMallAndMissionLogFromTheStandIn() throws Exception {
        // Must come before earn, which reads the token this stores.
        driver.signIn("points@example.com");
        // Earned before launch, so the first fetch of the list already sees it as met.
        earn("SCVJ");
        driver.launch().tap("#ll_item_1");

        assertTrue(driver.activity() instanceof AchievementAct);
        List<String> texts = driver.texts();
        // Both the item still at 0 / 1 with +2 and the one met at 1 / 1 with +20 must show;
        // containsAll does not check their order.
        assertTrue(texts.containsAll(List.of("每日存一筆", "每天存一筆錢", "0 / 1 次", "+2", "建立第一筆計畫", "1 / 1 次", "+20")));
        // The achieved item goes to the end of the list.
        assertEquals("建立第一筆計畫", texts.get(texts.size() - 4));
        // The fetched list is also cached under achievement_content, the key the failed-request
        // test seeds to show a list without the server.
        assertTrue(PrefsHelper.getString(driver.app, "achievement_content", "").contains("\"id\":\"V3JX\""));

        driver.tap("任務歷程");
        assertEquals("任務歷程", ((android.widget.TextView) driver.find("#tv_title")).getText().toString());
        String token = PrefsHelper.getString(driver.app, "user_token", "");
        // The full string is compared, so both the current access token and the order of the query
        // parameters are fixed.
        assertEquals("https://www.savings-app.example/invoice/bouns-log?agent=piggybank&os=35&access_token=" + token,
                loadedUrl(R.id.webview));

        // Back returns to the list, and the 點數商城 label then leads to CalendarActivity, checked by
        // simple name; the mall itself opens from #ll_item_0 there.
        driver.tap("#iv_back").tap("點數商城");
        assertEquals("CalendarActivity", driver.activity().getClass().getSimpleName());

        driver.tap("#ll_item_0");
        assertTrue(driver.activity() instanceof MarketAct);
        // The balance of 20 matches the +20 of the item met above, shown on screen and stored in
        // the point preference.
        assertEquals("20", ((android.widget.TextView) driver.find("#tv_point")).getText().toString());
        assertEquals(20, (int) PrefsHelper.getInt(driver.app, "point", 0));
        // Only the start is compared, because the URL goes on after agent=piggybank/ with text
        // this test does not fix.
        assertTrue(loadedUrl(R.id.webview_market).startsWith("https://www.pointmall.example/invoice/mall?access_token=" + token + "&agent=piggybank/"));
    }

    @Test
    public void aSaveFromHomeOpensTheRewardScreenWithThePointsItEarned() {
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(driver.app);
        // Midnight today minus three days: 3 × 86400000 ms = 259200000 ms back, so the plan began
        // three days ago.
        long start = DateHelper.clearTime(Calendar.getInstance()).getTimeInMillis() - 3 * 86400000L;
        // Inserted before signIn and launch so home has a plan to save into; it ends 90 days after
        // its start.
        DbTableHelper.insertUserPlan(db, new TablePlan(0, "op1", "旅行基金", start, start + 90 * 86400000L, start, 0, 0, 0, 9000,
                100, 0, 0, 0, 0, 0, 0, false, false, "10000001", "already", "", "", "", "", "", "", "", ""));
        driver.signIn("saver@example.com");
        // Both preferences are written before launch, so the save flow reads them from its start.
        PrefsHelper.putString(driver.app, "skip_teach_save2", "skip");
        PrefsHelper.putBoolean(driver.app, "is_sound", false);

        // Saves from home: open the save flow, confirm with #txt_saveMoney_v3_enter, then tap 略過.
        driver.launch().tap("立即存錢").tap("#txt_saveMoney_v3_enter").tap("略過");
        // The reward screen opens after a delay, so the looper is advanced 500 ms a round for up
        // to 40 rounds (20 s of looper time), settling each round so the driver follows any new
        // screen.
        for (int i = 0; i < 40 && !(driver.activity() instanceof RewardAct); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            driver.settle();
        }
        assertTrue(driver.activity() instanceof RewardAct);
        // The daily item met by this save names itself and the 2 points shown as +2 in the list
        // test.
        assertTrue(driver.texts().contains("完成成就「每日存一筆」"));
        assertTrue(driver.texts().contains("恭喜獲得2點數"));

        driver.tap("領取獎勵");
        // Claiming waits 2 s of looper time before settling; the app must then be back on
        // CalendarActivity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        driver.settle();
        assertEquals("CalendarActivity", driver.activity().getClass().getSimpleName());
    }

    @Test
    public void rewardScreenSplicesEachSourcesPointsAndAsksALoggedOutUserToSignIn() {
        // Built outside the driver with the to_act_reward bundle a plan detail sends: 120 points
        // for the named achievement, and no signIn ran, so the user is logged out.
        Activity reward = org.robolectric.Robolectric.buildActivity(RewardAct.class, new Intent(driver.app, RewardAct.class)
                .putExtra("to_act_reward", bundle("source", "source_act_plan_detail", "key_ach_point", "120", "key_ach_name", "達成360天計畫")))
                .setup().get();
        // The point count and the achievement name from the bundle are spliced into fixed texts.
        assertEquals("恭喜獲得120點數", ((android.widget.TextView) reward.findViewById(R.id.txt_reward_point)).getText().toString());
        assertEquals("完成成就「達成360天計畫」", ((android.widget.TextView) reward.findViewById(R.id.txt_reward_ach)).getText().toString());
        android.widget.TextView hint = reward.findViewById(R.id.txt_with_no_login);
        assertEquals("登入後即可領取點數", hint.getText().toString());
        // The login hint finishes the screen with RESULT_CANCELED rather than claiming the points.
        hint.performClick();
        assertTrue(reward.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reward).getResultCode());
    }

    /**
     * Turns key, value pairs into string extras; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static android.os.Bundle bundle(String... pairs) {
        android.os.Bundle b = new android.os.Bundle();
        for (int i = 0; i < pairs.length; i += 2) b.putString(pairs[i], pairs[i + 1]);
        return b;
    }

    @Test
    public void aFailedRequestShowsTheCachedListAndLoggedOutUsersAreSentToSignIn() {
        // One cached item has status 1 and one status 0; only the first may show.
        PrefsHelper.putString(driver.app, "achievement_content",
                "[{\"id\":\"A\",\"title\":\"舊的成就\",\"status\":\"1\",\"used_times\":\"0\",\"person_use_times\":\"1\",\"point\":\"5\"},"
                        + "{\"id\":\"B\",\"title\":\"下架的成就\",\"status\":\"0\",\"used_times\":\"0\",\"person_use_times\":\"1\"}]");
        // No signIn gave this token, so the list fetch fails and the screen falls back to the
        // cache seeded above.
        PrefsHelper.putString(driver.app, "user_token", "expired-token");
        driver.launch().tap("#ll_item_1");
        assertTrue(driver.activity() instanceof AchievementAct);
        assertTrue(driver.texts().contains("舊的成就"));
        assertTrue(!driver.texts().contains("下架的成就"));

        driver.tap("返回");
        // An empty token counts as logged out, so the mall entry opens LoginActivity instead of
        // MarketAct.
        PrefsHelper.putString(driver.app, "user_token", "");
        driver.tap("#ll_item_0");
        assertEquals("LoginActivity", driver.activity().getClass().getSimpleName());
    }

    @Test
    public void mallLinksOpenTheAchievementsAndTurnTheBrightnessUp() {
        driver.signIn("mall@example.com");
        driver.launch().tap("#ll_item_0");
        MarketAct market = (MarketAct) driver.activity();
        WebView web = market.findViewById(R.id.webview_market);
        // MarketWebViewClient is an inner class, so it is created on this market; for an
        // achievements link it returns true, handling the URL itself by opening AchievementAct.
        assertTrue(market.new MarketWebViewClient().shouldOverrideUrlLoading(web, "https://www.pointmall.example/invoice/bouns-list"));
        driver.settle();
        assertTrue(driver.activity() instanceof AchievementAct);
        driver.tap("返回");

        // The return value is not checked here; the effect looked for is a started
        // BrightnessService with onClick true.
        market.new MarketWebViewClient().shouldOverrideUrlLoading(web, "https://www.pointmall.example/invoice/mall-detail?id=7&type=seven");
        driver.settle();
        Intent service = shadowOf(driver.app).getNextStartedService();
        assertEquals("money.com.piggybank.service.BrightnessService", service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("onClick", false));
    }
}
