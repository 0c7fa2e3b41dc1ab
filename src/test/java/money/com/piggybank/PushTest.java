/*
 * Exercises the three push paths: a new messaging token is uploaded to the backend and saved
 * locally, a data message becomes a notification that opens an in-app web page, and tray extras on
 * a LaunchActivity intent end up as a dialog on the home screen. The services are built with
 * Robolectric and their callbacks are called directly, with no real push. The backend handle is
 * kept so the token it stored for the member can be read back.
 */
package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.support.PrefsHelper;
import backend.BackendServer;
import money.com.piggybank.service.MyFirebaseInstanceIDService;
import money.com.piggybank.service.MyFirebaseMessagingService;
import money.com.piggybank.version_3_0.view.activity.LaunchActivity;

/** J14: push messages and the messaging token. */
@RunWith(AppTestRunner.class)
public class PushTest {

    private AppDriver driver;
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = BackendServer.start();
        driver = new AppDriver();
        driver.signIn("push@example.com");
        PrefsHelper.putBoolean(driver.app, "first_login", false);
    }

    @Test
    public void aNewTokenIsSentToTheServer() throws InterruptedException {
        // The upload happens off the calling thread, hence the polling below.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken("fcm-token-1");

        String userId = PrefsHelper.getString(driver.app, "user_id", "");
        // Polls up to 100 times 50 ms apart, about 5 s.
        for (int i = 0; i < 100 && !"fcm-token-1".equals(backend.routes.messagingTokenOf(userId)); i++) {
            Thread.sleep(50);
        }
        assertEquals("fcm-token-1", backend.routes.messagingTokenOf(userId));
        assertEquals("fcm-token-1", PrefsHelper.getString(driver.app, "pref_FCM_MSG_TOKEN", ""));
    }

    @Test
    public void aPushMessageBecomesANotificationThatOpensItsPage() throws Exception {
        Bundle message = new Bundle();
        // Keys with the gcm.n. prefix are the messaging library's notification fields; title and
        // body become the notification's title and text.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "新活動");
        message.putString("gcm.n.body", "點我看活動內容");
        // url_v2 and webview_title are the app's own data keys for the page to open and its title.
        message.putString("url_v2", "https://www.event.example/summer");
        message.putString("webview_title", "夏日活動");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));

        StatusBarNotification[] shown = driver.app.getSystemService(NotificationManager.class).getActiveNotifications();
        // Exactly one notification is posted for the message.
        assertEquals(1, shown.length);
        Notification notification = shown[0].getNotification();
        assertEquals("新活動", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("點我看活動內容", notification.extras.getString(Notification.EXTRA_TEXT));

        // Sending the content intent is what a tap on the notification does.
        notification.contentIntent.send();
        driver.settle();
        assertEquals("WebViewAct", driver.activity().getClass().getSimpleName());
        assertEquals("https://www.event.example/summer", driver.activity().getIntent().getStringExtra("url"));
        // Another site's page gets no access token.
        assertEquals("https://www.event.example/summer?agent=piggybank&os=35",
                shadowOf((WebView) driver.activity().findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(driver.texts().contains("夏日活動"));
    }

    @Test
    public void trayExtrasOfADialogMessageReachTheHomeScreen() {
        // Mimics a tap on a tray notification: the data arrives as plain intent extras, and url_v2
        // "dialog" asks for a dialog instead of a page.
        Intent tray = new Intent(driver.app, LaunchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("url_v2", "dialog").putExtra("alert_title_v2", "存錢挑戰開跑")
                .putExtra("alert_msg_v2", "連續存錢七天送點數").putExtra("alert_confirm_v2", "好")
                .putExtra("alert_cancel_v2", "再說");
        driver.app.startActivity(tray);
        driver.settle();

        assertEquals("CalendarActivity", driver.activity().getClass().getSimpleName());
        // LaunchActivity hands the four texts on to CalendarActivity, which shows them in its
        // dialog.
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("存錢挑戰開跑", "連續存錢七天送點數", "好", "再說")));
    }
}
