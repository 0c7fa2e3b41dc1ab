/*
 * Checks how the app opens web pages and deep links and how it paces and shows ads, with each test
 * starting signed in against a local backend. openLink opens links the way the system would: it
 * resolves a browsable VIEW intent to the single matching activity and starts it through
 * AppDriver's private start method. Link handling inside a web page is tested by calling the
 * page's WebViewClient directly, then reading what it loaded, started or stored in preferences.
 * The ad tests reset the interstitial helper's static last-shown time by reflection and wait for
 * the floating ad the server offers.
 */
package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import app.support.PrefsHelper;
import backend.BackendServer;
import money.com.piggybank.activity.WebActivity;
import money.com.piggybank.helper.InterstitialAdHelper;

/** J24 web pages and deep links, J26 ads. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WebLinksAdsTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        BackendServer.start();
        driver = new AppDriver();
        driver.signIn("reader@example.com");
        PrefsHelper.putBoolean(driver.app, "first_login", false);
    }

    /** Opens a link as the system does: the one activity whose filter takes it. */
    private void openLink(String link) throws Exception {
        // With BROWSABLE added, only filters that accept links from a browser match, as for a link
        // tapped in a real browser.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> found = driver.app.getPackageManager().queryIntentActivities(view, 0);
        // Exactly one activity must claim the link. The link itself is the failure message, so a
        // link claimed by none or by two is named in the report.
        assertEquals(link, 1, found.size());
        view.setComponent(new ComponentName(driver.app, found.get(0).activityInfo.name));
        // start is private to AppDriver, so it is called by reflection; settle then lets the
        // launched screen come up.
        Method start = AppDriver.class.getDeclaredMethod("start", Intent.class);
        start.setAccessible(true);
        start.invoke(driver, view);
        driver.settle();
    }

    private String name() {
        return driver.activity().getClass().getSimpleName();
    }

    @Test
    public void deepLinkToCreatePlanOpensPlanBuilding() throws Exception {
        openLink("https://app.example/open?op=createPlan");
        assertEquals("BuildChooseBankAct", name());
        driver.activity().onBackPressed();
        driver.settle();
        // Going back lands on the calendar instead of reopening plan building, which shows the
        // link is acted on only once.
        assertEquals("the link is acted on once", "CalendarActivity", name());
    }

    @Test
    public void deepLinkWithAUrlOpensTheWebPage() throws Exception {
        // The target URL is encoded so its own ?x=1 stays inside the url parameter instead of
        // splitting the link's query.
        openLink("piggybank://open?url=" + Uri.encode("https://www.pointmall.example/invoice/kuo?x=1"));
        assertEquals("WebActivity", name());
        WebView page = driver.activity().findViewById(R.id.web_view);
        assertEquals("https://www.pointmall.example/invoice/kuo?x=1", shadowOf(page).getLastLoadedUrl());
        assertTrue(driver.texts().contains("Money x 生活市集"));
    }

    @Test
    public void deepLinkWithAnotherSitesUrlOpensNoPage() throws Exception {
        // Launched first so a screen is already up. A url on a site the app does not accept leaves
        // the calendar showing.
        driver.launch();
        openLink("piggybank://open?url=" + Uri.encode("https://www.other.example/page"));
        assertEquals("CalendarActivity", name());
    }

    @Test
    public void webPageHandsOutsideLinksOnAndTakesTheLoginRedirect() {
        driver.launch().tap("個人").tap("常見問題");
        assertEquals("WebActivity", name());
        WebActivity web = (WebActivity) driver.activity();
        WebView page = web.findViewById(R.id.web_view);
        assertEquals("https://www.service.example/faqs/faq?agent=app", shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();

        // False for a link on the same FAQ site, so the WebView loads it in place.
        assertFalse(client.shouldOverrideUrlLoading(page, AppDriver.webRequest("https://www.service.example/faqs/2")));
        // The app takes a Play Store link (true) and hands it on as a new activity that carries
        // the URL as its data.
        assertTrue(client.shouldOverrideUrlLoading(page, AppDriver.webRequest("https://play.google.com/store/apps/details?id=x")));
        assertEquals("https://play.google.com/store/apps/details?id=x", shadowOf(web).getNextStartedActivity().getDataString());

        String login = "/sso/appLoginSuccess?access_token=tok9&username=amy@example.com&userid=77";
        // Only the sign-in site's redirect signs a member in; the FAQ site's page is just loaded.
        assertFalse(client.shouldOverrideUrlLoading(page, AppDriver.webRequest("https://www.service.example" + login)));
        // Checked as not equal because the member already holds a token from sign-in.
        assertFalse("tok9".equals(PrefsHelper.getString(driver.app, "user_token", "")));
        // On the sign-in site the app takes the same path itself and stores the token, user id and
        // email from its query.
        assertTrue(client.shouldOverrideUrlLoading(page, AppDriver.webRequest("https://www.acme.example" + login)));
        assertEquals("tok9", PrefsHelper.getString(driver.app, "user_token", ""));
        assertEquals("77", PrefsHelper.getString(driver.app, "user_id", ""));
        assertEquals("amy@example.com", PrefsHelper.getString(driver.app, "email", ""));
        // The page sets result code -201, and after settle the profile screen that opened it is on
        // top again.
        assertEquals(-201, shadowOf(web).getResultCode());
        driver.settle();
        assertEquals("ProfileActivity", name());
    }

    @Test
    public void webPageBackButtonCloses() {
        driver.launch().tap("個人").tap("常見問題");
        driver.tap("#btn_back");
        assertEquals("ProfileActivity", name());
    }

    @Test
    public void interstitialShowsAtMostOnceInTwoHours() throws Exception {
        // lastShownTime is static, so reflection reaches it with a null target; 0 puts the last
        // show long in the past.
        Field last = InterstitialAdHelper.class.getDeclaredField("lastShownTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        // The first check falls outside the cooldown, and the next call shows it also starts a new
        // cooldown from now.
        assertFalse(InterstitialAdHelper.INSTANCE.isWithinCooldown());
        assertTrue(InterstitialAdHelper.INSTANCE.isWithinCooldown());
        // 2 * 3600_000 is 7,200,000 ms, or two hours. Adding 60,000 puts the last show 1 h 59 min
        // ago, still inside the cooldown.
        last.setLong(null, System.currentTimeMillis() - 2 * 3600_000L + 60_000L);
        assertTrue(InterstitialAdHelper.INSTANCE.isWithinCooldown());
        // One second past two hours, the cooldown is over.
        last.setLong(null, System.currentTimeMillis() - 2 * 3600_000L - 1_000L);
        assertFalse(InterstitialAdHelper.INSTANCE.isWithinCooldown());
    }

    @Test
    public void floatingAdFromTheServerOpensItsPageAndHides() {
        driver.launch();
        View ad = driver.activity().findViewById(R.id.img_btn_floating_ad);
        // The ad appears only after the server answers, so settle is repeated up to 40 times until
        // it shows.
        for (int i = 0; i < 40 && ad.getVisibility() != View.VISIBLE; i++) driver.settle();
        assertEquals(View.VISIBLE, ad.getVisibility());

        driver.tap("#img_btn_floating_ad");
        // Tapping hides the ad and opens its page in a WebActivity.
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals("WebActivity", name());
        WebView page = driver.activity().findViewById(R.id.web_view);
        assertEquals("https://www.savings-portal.example/vip-article/index2", shadowOf(page).getLastLoadedUrl());
        assertTrue(driver.texts().contains("存錢小知識"));
    }
}
