/*
 * Drives the VIP screens end to end against a local backend, with a signed-in member and no
 * reachable store. Each test starts from setUp, which boots the backend, builds a fresh AppDriver
 * and signs in. The tests then tap through the app by label or #id. Asynchronous outcomes are
 * awaited with waitFor, which advances the main looper and lets the driver settle between checks.
 * Together the tests cover what an unpaid member sees, a purchase that fails server verification
 * and so grants nothing and is not acknowledged, and how the VIP article page builds its URL and
 * routes its links.
 */
package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.support.PrefsHelper;
import backend.BackendServer;
import money.com.piggybank.activity.WebActivity;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.VipBillingHelper;
import money.com.piggybank.version_3_0.billing.config.InAppBillingHelper;
import money.com.piggybank.version_3_0.helper.SubscribeHelper;
import money.com.piggybank.version_3_0.view.activity.VipArticleWebActivity;
import money.com.piggybank.version_3_0.view.activity.VipDescriptionActivity;

/** J20, J21: the VIP offer, buying and restoring while unpaid, a test-paid purchase, the VIP articles. */
@RunWith(AppTestRunner.class)
public class VipTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        // Started first so the backend is up before the driver signs in below.
        BackendServer.start();
        driver = new AppDriver();
        // Written after the driver is built because it needs the driver's application context, and
        // before any test launches the app.
        PrefsHelper.putBoolean(driver.app, "first_login", false);
        driver.signIn("vip@example.com");
    }

    /**
     * Polls done up to 60 times, each round idling the main looper by 200 ms and settling the
     * driver, so at most 12 s of looper time pass. On timeout it returns quietly and leaves the
     * failure to the assertion that follows.
     */
    private void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            driver.settle();
        }
    }

    @Test
    public void unpaidUserSeesTheOfferAndRestoreFindsNoPurchase() {
        driver.launch().tap("#ll_item_3").tap("VIP特權");
        assertTrue(driver.activity() instanceof VipDescriptionActivity);
        assertTrue(driver.texts().containsAll(java.util.List.of("升級 VIP，存錢更有動力", "立即訂閱", "恢復購買")));
        assertFalse(driver.texts().contains("您已是 VIP 會員"));

        driver.tap("恢復購買");
        // The restore lookup answers asynchronously, so its result dialog is awaited before its
        // text is read.
        waitFor(() -> driver.dialog() != null);
        assertTrue(driver.texts().contains("查無購買紀錄"));
        driver.tap("取消");
        // The store is out of reach, so no product details come: the buy button ends in the code's throw.
        assertThrows(IllegalStateException.class, () -> driver.tap("立即訂閱"));

        // After a restore that finds nothing, the stored subscription data is an empty JSON array,
        // not the "" default for a missing key.
        assertEquals("[]", PrefsHelper.getString(driver.app, "subscribe_datas", ""));
        assertFalse(MemberHelper.hasPlan(driver.app));
        assertFalse(SubscribeHelper.INSTANCE.isSecondarySerialActive());
        AtomicReference<String> status = new AtomicReference<>();
        // The status arrives through a callback, so it is held in an AtomicReference that the
        // lambda can write and waitFor can poll; null means no answer yet.
        VipBillingHelper.checkVipStatus(driver.activity(), false, (result, shown) -> status.set(result));
        waitFor(() -> status.get() != null);
        assertEquals("notVip", status.get());
    }

    @Test
    public void aPurchaseTheTestMarksPaidIsRefusedByThePurchaseCheckAndGivesNoVip() throws Exception {
        driver.launch().tap("#ll_item_3").tap("VIP特權");
        // A purchased-state (0) order for the monthly product with an empty signature, built by
        // hand because no store is reachable.
        Purchase paid = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"money.com.piggybank\",\"productId\":\"piggybank_vip_monthly_90\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"test-token\",\"acknowledged\":false}", "");
        // The listener is a private field of the billing singleton, so reflection hands it the
        // purchase as if the store had just reported an OK update.
        Field listener = InAppBillingHelper.class.getDeclaredField("purchasesUpdatedListener");
        listener.setAccessible(true);
        ((PurchasesUpdatedListener) listener.get(InAppBillingHelper.INSTANCE)).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(paid));
        // Waits until the helper logs that server verification failed; the test watches the log
        // because the outcome is not returned to the caller.
        waitFor(() -> ShadowLog.getLogsForTag("InAppBillingHelper").stream().anyMatch(l -> l.msg.startsWith("MoneyApi verifyPurchase isSuccess: false")));
        // No acknowledgePurchase log line means the refused purchase was never acknowledged with
        // the store.
        assertFalse(ShadowLog.getLogsForTag("InAppBillingHelper").stream().anyMatch(l -> l.msg.startsWith("acknowledgePurchase")));
        assertFalse(SubscribeHelper.INSTANCE.isSecondarySerialActive());
    }

    @Test
    public void articlesOpenWithTheNonVipUrlAndTheirPurchaseLinkOpensTheOffer() {
        driver.launch().tap("#ll_item_2");
        assertTrue(driver.activity() instanceof VipArticleWebActivity);
        WebView web = driver.activity().findViewById(R.id.web_view);
        // For this unpaid member the article URL carries isAgentVIP=false, and it ends with the
        // token stored at sign-in.
        assertEquals("https://www.savings-portal.example/vip-article/index2?agent=piggybank&background=off&style=css-light&isAgentVIP=false&access_token="
                + PrefsHelper.getString(driver.app, "user_token", ""), shadowOf(web).getLastLoadedUrl());

        // Captured before the redirect so the check below can show that the stored token is
        // unchanged.
        String token = PrefsHelper.getString(driver.app, "user_token", "");
        // A login redirect off the sign-in site is loaded as a page and keeps the member.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        // False lets the WebView load the redirect itself instead of the app acting on it.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppDriver.webRequest("https://www.savings-portal.example/appLoginSuccess?access_token=tok9&userid=77")));
        assertEquals(token, PrefsHelper.getString(driver.app, "user_token", ""));
        // True means the app takes the purchase link itself; settle then lets the offer screen it
        // starts come up.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppDriver.webRequest("https://www.vendor-site.example/vip-article/start-purchase")));
        driver.settle();
        assertTrue(driver.activity() instanceof VipDescriptionActivity);

        // Leaves the offer screen, then the article screen, then opens the top-right item, which
        // starts a plain WebActivity.
        driver.tap("返回").tap("#btn_back").tap("#ll_top_right_item");
        assertTrue(driver.activity() instanceof WebActivity);
    }
}
