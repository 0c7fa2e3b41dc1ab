/*
 * Drives the friend-invite flows against the backend that BackendServer starts. Other members are
 * signed in directly over HTTP to get a token and share code. The app's own member signs in
 * through AppDriver and reaches the friend screen from the profile grid. Tests submit codes, read
 * the share count and referee list, fire the share button and send install-referrer broadcasts.
 * Results are checked on screen, in prefs, and in the backend's own view of followers. setUp must
 * run before each test: it starts the backend and sets first_login to false before any launch.
 */
package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.support.PrefsHelper;
import backend.BackendServer;
import money.com.piggybank.activity.FriendAct;
import money.com.piggybank.activity.HintLoginAct;
import money.com.piggybank.activity.PersonalAct;
import money.com.piggybank.activity.RefereeAct;
import util.HttpUtil;

/** J19: invite friends with the share code, take a friend's code, the referee list, the install referrer. */
@RunWith(AppTestRunner.class)
public class FriendTest {

    /**
     * Replaced in setUp, so each test starts with its own driver.
     */
    private AppDriver driver;

    @Before
    public void setUp() {
        BackendServer.start();
        driver = new AppDriver();
        // Must be set before the first launch; LaunchTest shows that, with the key unset, a launch
        // opens the introduction instead of home.
        PrefsHelper.putBoolean(driver.app, "first_login", false);
    }

    /** Signs another member in at the stand-in and gives {token, share code}. */
    private static String[] otherMember(String account) throws Exception {
        // The account string is sent as auth_token, and the reply's "id" field is used as that
        // member's access token.
        okhttp3.FormBody form = new okhttp3.FormBody.Builder().add("auth_token", account).add("app_id", "test").build();
        okhttp3.Response reply = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("https://www.acme.example/a/auth?").post(form).build()).execute();
        String token = new JSONObject(reply.body().string()).getString("id");
        // The share code is only reachable with the token, so the auth call has to come first.
        return new String[] {token, aboutMe(token).getString("code")};
    }

    private static JSONObject aboutMe(String token) throws Exception {
        // Any HTTP or JSON failure is thrown to the calling test rather than caught here.
        return new JSONObject(HttpUtil.get("https://api.service.example/a/suggest-aboutme?access_token=" + token));
    }

    /** The v2 profile screen, where the invite grid item is. */
    private void openFriendScreen() {
        driver.launch();
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, so it is
        // added here.
        driver.app.startActivity(new Intent(driver.app, PersonalAct.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        driver.settle();
        AdapterView<?> grid = driver.activity().findViewById(R.id.gv_activity);
        // The invite item is found by its text rather than by a fixed position. If no visible
        // child matches, nothing is clicked and only later assertions will fail.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (hasText(grid.getChildAt(i), "邀請好友")) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
            }
        }
        // The share code arrives after a request, so the wait also covers the field being filled,
        // not just FriendAct being shown.
        waitFor(() -> driver.activity() instanceof FriendAct && !text(R.id.txt_act_nf_dscp_shareCode).isEmpty());
    }

    /**
     * Depth-first search that needs the whole text of a single TextView to match. A leaf that is
     * not a TextView counts as no match.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Throws if the id is missing from the current activity or is not a TextView.
     */
    private String text(int id) {
        return ((TextView) driver.activity().findViewById(id)).getText().toString();
    }

    /**
     * Runs at most 60 rounds of 200 ms, about 12 s of looper time. It does not fail on timeout, so
     * callers assert the condition again themselves.
     */
    private void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            driver.settle();
        }
    }

    /**
     * The text goes into the input first and the image button then sends it, so an empty string
     * tests the no-input case.
     */
    private void submit(String code) {
        ((EditText) driver.activity().findViewById(R.id.edtxt_act_nf_dscp_input)).setText(code);
        driver.tap("#img_act_nf_dscp_input");
    }

    @Test
    public void acceptingAFriendsCodeCreditsTheFriendAndHidesTheInput() throws Exception {
        // The friend is created outside the app so that its token can later query the friend's
        // followers.
        String[] friend = otherMember("friend@example.com");
        driver.signIn("me@example.com");
        openFriendScreen();
        String myCode = text(R.id.txt_act_nf_dscp_shareCode);
        // The code on screen must match the one kept under key_referrer_code.
        assertEquals(PrefsHelper.getString(driver.app, "key_referrer_code", ""), myCode);

        submit(friend[1]);
        waitFor(() -> driver.activity() instanceof HintLoginAct);
        assertTrue(driver.activity() instanceof HintLoginAct);
        JSONObject friendSide = aboutMe(friend[0]);
        // Accepting the code adds exactly one follower on the friend's side.
        assertEquals(1, friendSide.getJSONArray("followers").length());
        assertEquals(1, aboutMe(PrefsHelper.getString(driver.app, "user_token", "")).getInt("is_followed"));
    }

    @Test
    public void emptyAndOwnCodesAreRefusedWithTheirMessages() {
        driver.signIn("self@example.com");
        openFriendScreen();
        String myCode = text(R.id.txt_act_nf_dscp_shareCode);

        submit("");
        assertTrue(driver.activity() instanceof FriendAct);
        // Compared against null so that a failure prints "progress shown". No progress dialog
        // means the empty code never reached a request.
        assertEquals(null, driver.dialog() instanceof android.app.ProgressDialog ? "progress shown" : null);

        submit(myCode);
        waitFor(() -> driver.texts().contains("不能輸入自己的推薦碼"));
        assertTrue(driver.texts().contains("不能輸入自己的推薦碼"));
        // Unlike an accepted code, a refused one leaves the input row visible.
        assertEquals(View.VISIBLE, driver.activity().findViewById(R.id.ll_act_nf_dscp_input).getVisibility());
    }

    @Test
    public void theRefereeListAndTheShareLinkCarryTheCode() throws Exception {
        driver.signIn("host@example.com");
        String myCode = aboutMe(PrefsHelper.getString(driver.app, "user_token", "")).getString("code");
        String[] guest = otherMember("guest@example.com");
        // The guest accepts the host's code over HTTP, so the host already has one referee when
        // the friend screen loads.
        HttpUtil.get("https://api.service.example/a/suggest-accept?access_token=" + guest[0] + "&code=" + myCode + "&uuid=guest-phone");

        openFriendScreen();
        assertEquals(myCode, text(R.id.txt_act_nf_dscp_shareCode));
        assertEquals("已邀請 1 位好友", text(R.id.txt_act_nf_dscp_shareCount));
        // The followers list is kept in prefs as JSON, and each referee carries 50 points.
        assertTrue(PrefsHelper.getString(driver.app, "key_referrer_followers", "").contains("\"point_user\":\"50\""));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        driver.activity().findViewById(R.id.ll_act_nf_dscp_sharebtn).performClick();
        // Returns the intent the click started without running it, so the share URL can be
        // inspected.
        Intent share = shadowOf(driver.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertTrue(share.getDataString().startsWith("line://msg/text/?"));
        assertTrue(share.getDataString().contains(myCode));
        driver.settle();

        driver.tap("#rl_act_nf_dscp_shareCount");
        assertTrue(driver.activity() instanceof RefereeAct);
        assertTrue(driver.texts().contains("+50"));
        // Same as asserting that at least one text starts with "member".
        assertFalse(driver.texts().stream().noneMatch(t -> t.startsWith("member")));
    }

    @Test
    public void theInstallReferrerIsStoredUnderItsSource() {
        // Each case pairs a URL-encoded referrer extra with the pref value it should produce. A
        // null extra means the broadcast carries no referrer at all.
        String[][] cases = {
                {"utm_source%3Dline_ad%26utm_medium%3Dcpc", "安裝(line_ad)"},
                {"campaignid%3D77", "安裝(AdWords)"},
                {null, "安裝(一般)"},
        };
        for (String[] c : cases) {
            Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(driver.app.getPackageName());
            if (c[0] != null) intent.putExtra("referrer", c[0]);
            driver.app.sendBroadcast(intent);
            // Runs the receiver. Each case overwrites the same "referrer" pref, so it is checked
            // right after its own broadcast.
            ShadowLooper.idleMainLooper();
            assertEquals(c[1], PrefsHelper.getString(driver.app, "referrer", ""));
        }
    }
}
