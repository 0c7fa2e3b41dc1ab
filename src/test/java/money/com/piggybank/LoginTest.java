/*
 * Drives the app's sign-in and sign-out paths under Robolectric against a backend started fresh
 * before each test. One test calls LoginTask directly and reads what its callback receives. The
 * others move through real screens with AppDriver, play the sign-in web page by posting its form,
 * and then check the saved preferences and the screen shown. They also ask the backend's user-last
 * endpoint whether the saved token belongs to a signed-in user. The sign-out test seeds a plan
 * first so it can prove the local plan table is emptied.
 */
package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import app.support.PrefsHelper;
import backend.BackendServer;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.version_3_0.helper.SubscribeHelper;
import money.com.piggybank.activity.WebActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** J3: sign in with a Money account and sign out, from the launcher. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        BackendServer.start();
        driver = new AppDriver();
        // Marks the first-run flow as already seen so launches skip it; the home sign-in test
        // turns it back on to walk through it.
        PrefsHelper.putBoolean(driver.app, "first_login", false);
    }

    /** The provider token exchange (Google, Facebook) of LoginActivity: a token, or the server's refusal text. */
    @Test
    public void loginTaskExchangesAProviderTokenOrPassesOnTheRefusal() throws Exception {
        // LoginTask is built on the current activity, so the app must be launched first.
        driver.launch();
        // Slots 0 and 1 receive the token and user id from onSuccess, slot 2 the message from
        // onFailure; the array lets the anonymous callback hand values back to the test.
        String[] result = new String[3];
        LoginTask.LoginCallback callback = new LoginTask.LoginCallback() {
            @Override
            public void onSuccess(String token, String userId) {
                result[0] = token;
                result[1] = userId;
            }

            @Override
            public void onFailure(String message) {
                result[2] = message;
            }
        };
        new LoginTask(driver.activity(), callback, false).execute("https://www.acme.example/a/auth?", "google-id-token", "client-1");
        // The task finishes asynchronously, so the test settles up to 40 times and stops as soon
        // as a token arrives.
        for (int i = 0; i < 40 && result[0] == null; i++) driver.settle();
        // Checks the returned token against the backend: its record must have status 1 and the
        // same user id the callback received.
        assertEquals(1, userLast(result[0]).optInt("status"));
        assertEquals(userLast(result[0]).optString("userid"), result[1]);

        // An empty provider token must fail; this time the wait is for the failure slot, and the
        // server's refusal text must arrive unchanged.
        new LoginTask(driver.activity(), callback, true).execute("https://www.acme.example/a/auth?", "", "client-1");
        for (int i = 0; i < 40 && result[2] == null; i++) driver.settle();
        assertEquals("登入資料不完整", result[2]);
    }

    @Test
    public void moneyAccountSignsInFromTheLoggedOutHome() throws Exception {
        // With the first-run flag on, launch shows the intro pages; the loop taps through them and
        // the final consent before the login screen appears.
        PrefsHelper.putBoolean(driver.app, "first_login", true);
        driver.launch();
        for (String text : new String[] {"每天存一點，夢想就會實現", "建立存錢計畫，記錄每一筆存款", "完成計畫，獲得獎勵", "開始使用", "同意"}) {
            driver.tap(text);
        }
        assertEquals("LoginActivity", driver.activity().getClass().getSimpleName());
        // Skipping login reaches home, but starting a new plan needs an account, so that tap leads
        // back to login.
        driver.tap("稍後再登入");
        assertEquals("CalendarActivity", driver.activity().getClass().getSimpleName());
        driver.tap("新增計畫");
        assertEquals("LoginActivity", driver.activity().getClass().getSimpleName());

        driver.tap("使用 Money 帳號登入");
        assertEquals("WebActivity", driver.activity().getClass().getSimpleName());
        submitWebLogin("saver@example.com");
        System.out.println(driver.screen());

        assertEquals("CalendarActivity", driver.activity().getClass().getSimpleName());
        String token = PrefsHelper.getString(driver.app, "user_token", "");
        assertEquals("saver@example.com", PrefsHelper.getString(driver.app, "email", ""));
        assertEquals(driver.app.getString(R.string.platform_money), PrefsHelper.getString(driver.app, "login_type", ""));
        JSONObject last = userLast(token);
        assertEquals(1, last.getInt("status"));
        assertEquals(last.getString("userid"), PrefsHelper.getString(driver.app, "user_id", ""));
    }

    @Test
    public void signOutInSettingsWipesTheAccountAndAsksForLoginAgain() {
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(driver.app);
        long start = DateHelper.clearTime(Calendar.getInstance()).getTimeInMillis();
        // A plan already on the device, so the zero row count at the end proves sign-out cleared
        // local plans.
        DbTableHelper.insertUserPlan(db, new TablePlan(0, "op1", "旅行基金", start, start + 90 * 86400000L, start, 0, 0, 0, 9000,
                100, 0, 0, 0, 0, 0, 0, false, false, "10000001", "already", "", "", "", "", "", "", "", ""));
        driver.signIn("reader@example.com");
        PrefsHelper.putString(driver.app, "email", "reader@example.com");
        // Settings open from the profile for subscribers only; a test alone sets one.
        SubscribeHelper.INSTANCE.setHasSecondarySerial(true);
        SubscribeHelper.INSTANCE.getSecondaryLiveData().setValue(true);
        // Profile tab, then the settings entry, which only opens because of the subscription set
        // just above.
        driver.launch().tap("個人").tap("#ll_setting");
        driver.tapRow("登出");
        driver.tap("確認");
        System.out.println(driver.screen());

        assertEquals("LoginActivity", driver.activity().getClass().getSimpleName());
        // Each getString here passes an empty default, so the check passes whether sign-out
        // blanked the key or removed it.
        assertEquals("", PrefsHelper.getString(driver.app, "user_token", ""));
        assertEquals("", PrefsHelper.getString(driver.app, "email", ""));
        assertEquals(0, DatabaseUtils.queryNumEntries(PiggybankDbHelper.getDatabase(driver.app), "user_plan"));

    }

    /** Plays the sign-in web page: submits the account and hands its redirect to the page's client. */
    private void submitWebLogin(String account) throws Exception {
        WebActivity web = (WebActivity) driver.activity();
        WebView view = web.binding.webView;
        // The page drops its intent once loaded; the driver finds the request code by that intent.
        web.setIntent(new Intent(driver.app, WebActivity.class));
        // The URL the web view last loaded is the sign-in page; posting the account to it plays
        // the user submitting the form.
        String page = shadowOf(view).getLastLoadedUrl();
        // Redirects are switched off so the reply keeps its Location header instead of OkHttp
        // following it.
        Response reply = new OkHttpClient.Builder().followRedirects(false).build().newCall(new Request.Builder()
                .url(page).post(new FormBody.Builder().add("account", account).build()).build()).execute();
        Uri next = Uri.parse(reply.header("Location"));
        // The redirect target goes to the web view's own client as a main-frame redirect without a
        // gesture, the way a page navigation arrives, so the app's URL handling decides what
        // happens next.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() { return next; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        driver.settle();
    }

    /**
     * Fetches the latest sign-in record for the token and parses the body as JSON; callers read
     * its status and userid fields.
     */
    private JSONObject userLast(String token) throws Exception {
        Response reply = new OkHttpClient().newCall(new Request.Builder()
                .url("https://www.acme.example/a/user-last?access_token=" + token).build()).execute();
        return new JSONObject(reply.body().string());
    }
}
