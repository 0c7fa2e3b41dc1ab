/*
 * Handles the app's FCM registration token and incoming push messages. A new token, whether pushed
 * through onNewToken or fetched through requestToken, is first saved under pref_FCM_MSG_TOKEN. It
 * is then sent to the server with the stored aaid and user token, but only when a member is logged
 * in and the token is not blank. The server's reply is only logged. Messages that carry a
 * notification part become a local notification that opens MenuAct with the data payload as a
 * Bundle extra, with a big picture added when picture_url points to a downloadable image.
 */
package money.com.piggybank.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import app.support.PrefsHelper;
import app.support.SupportUtils;

import log.ErrorReporter;

import money.com.piggybank.R;
import money.com.piggybank.activity.MenuAct;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.ServerApi;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {    // FCM

    public static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();
    /**
     * Seeded from the clock when the service is created. It supplies both the PendingIntent
     * request codes and the notification ids, so a new notification normally does not replace an
     * earlier one.
     */
    public final Random random = new Random(System.currentTimeMillis());


    public static void uploadRegistration(Context context, String token) {
        boolean isMemberActive = MemberHelper.isLoggedIn(context);
        boolean isClientHasToken = !SupportUtils.isBlank(token);
        // If either check fails, nothing is sent and nothing here retries. The token has still
        // been saved by the caller beforehand.
        if (isMemberActive && isClientHasToken) {
            String aaId = PrefsHelper.getString(context, "pref_aaid", "");
            String authToken = PrefsHelper.getString(context, "user_token", "");
            // The callback ignores the success flag and the response body; onUploadResult only
            // logs the token.
            ServerApi.JsonCallback postListener = (b, jsonObject) -> onUploadResult(token, b, jsonObject);
            ServerApi.registerMessagingToken(token, aaId, authToken, postListener);
        }
    }

    public static void saveFcmToken(Context cxt, String token) {
        PrefsHelper.putString(cxt, "pref_FCM_MSG_TOKEN", token);
    }

    /**
     * The listener is bound to the activity, so it is removed once the activity stops and a late
     * result is then not saved or uploaded.
     */
    public static void requestToken(Activity activity) {
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(activity, newToken -> onTokenReceived(activity, newToken));
    }
    public static void onTokenReceived(Activity activity, String newToken){
        saveFcmToken(activity, newToken);
        uploadRegistration(activity, newToken);
    }
    public static void onUploadResult(String token, boolean isSuccess, JSONObject jsonObject) {
        ErrorReporter.getInstance().log(token);
    }
    @Override
    public void onNewToken(String s) {
        saveFcmToken(this, s);
        uploadRegistration(this, s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        RemoteMessage.Notification message = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();
        // Data-only messages produce no notification here.
        if (message != null) {
            showNotification(message, data);
        }

    }
    public final void showNotification(@NonNull RemoteMessage.Notification message, Map<String, String> data) {
        Bitmap notifLargeIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The payload is copied into a Bundle so that MenuAct receives it under
        // key_fcm_bundle_req_obj.
        Bundle data_bundle = toBundle(data);

        Intent mintent = new Intent(this, MenuAct.class);
        mintent.putExtra("key_fcm_bundle_req_obj", data_bundle);
        mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A random request code makes each PendingIntent distinct, so each one keeps its own
        // extras instead of matching an earlier one. FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, nextNotificationId() /* Request code */, mintent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        //You should use an actual ID instead
        String channelId = "channel_id";


        // The channelId here must match the channel created below, because on API 26 and higher a
        // notification posted to an unknown channel is not shown.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setContentTitle(message.getTitle())
                        .setContentText(message.getBody())
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)
                        .setContentInfo(message.getTitle())
                        .setLargeIcon(notifLargeIconBitmap)
                        .setColor(Color.RED)
                        .setLights(Color.RED, 1000, 300)
                        .setDefaults(2)
                        .setSmallIcon(R.drawable.op0_pig);


        // The picture is downloaded synchronously within message handling. If the URL is missing,
        // empty or fails, the notification is still posted, just without the picture.
        String pictureUrl = data.get("picture_url");
        try {
            if(pictureUrl != null && !"".equals(pictureUrl)){
                URL url = new URL(pictureUrl);
                URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // Try-with-resources closes the stream even if decoding throws. If the data is not
                // an image, decodeStream returns null.
                try (InputStream address = urlConnection.getInputStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(address);
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap).setSummaryText(message.getBody());
                    notificationBuilder.setStyle(bigPictureStyle);
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }

        Notification notification = notificationBuilder.build();


        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every message. Recreating an existing id does not reset the
        // settings the user has chosen for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "channel_name";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription("channel description");
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500 });
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // This is a second random draw, independent of the request code drawn earlier.
        int id = nextNotificationId();
        mNotificationManager.notify(id, notification);

    }
    public final int nextNotificationId() {
        return this.random.nextInt();
    }
    @NonNull
    public final Bundle toBundle(@NonNull Map<String, String> data) {
        Bundle bundle = new Bundle();
        // The early return only skips the loop. An empty map would yield the same empty Bundle
        // either way.
        if (data.isEmpty()) {
            return bundle;
        }

        Set<Map.Entry<String, String>> entrySet = data.entrySet();

        for (Map.Entry<String, String> entry : entrySet) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

}
