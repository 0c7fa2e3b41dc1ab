/*
 * Turns each incoming FCM message into an app notification through NotificationHelper. The title
 * and body come from the message's notification part, falling back to fixed defaults. The v2 keys
 * of the data payload fill an ObjFCMKeyValue that is passed along with the notification.
 */
package money.com.piggybank.service;

import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import log.ErrorReporter;

import money.com.piggybank.helper.NotificationHelper;
import money.com.piggybank.model.ObjFCMKeyValue;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // These defaults are what a data-only message shows, because such a message has no
        // notification part.
        String notification_body = "body";
        String title = "存錢小豬公";
        ObjFCMKeyValue objFCMKeyValue = new ObjFCMKeyValue();
        if (remoteMessage.getNotification() != null) {
            notification_body = remoteMessage.getNotification().getBody();
            title = remoteMessage.getNotification().getTitle();
        }

        // An empty payload leaves the no-argument ObjFCMKeyValue. A key missing from a non-empty
        // payload comes through as null.
        if (remoteMessage.getData().size() > 0) {
            try {
                String url = remoteMessage.getData().get("url_v2");
                String webview_title = remoteMessage.getData().get("webview_title");
                String alert_title = remoteMessage.getData().get("alert_title_v2");
                String alert_msg = remoteMessage.getData().get("alert_msg_v2");
                String alert_confirm = remoteMessage.getData().get("alert_confirm_v2");
                String alert_cancel = remoteMessage.getData().get("alert_cancel_v2");
                objFCMKeyValue = new ObjFCMKeyValue(url, webview_title, alert_title, alert_msg, alert_confirm, alert_cancel);

            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
            }
        }

        // Below API 16 nothing is shown, although the message has already been parsed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String messageContent = notification_body;
            int id = 500;
            NotificationHelper.showFcmNotification(id, getApplicationContext(), title, messageContent, objFCMKeyValue);
        }
    }

}
