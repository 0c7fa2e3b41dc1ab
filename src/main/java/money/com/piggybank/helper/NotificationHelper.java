/*
 * Posts local notifications under a caller-chosen id, so posting again with the same id replaces
 * the earlier notification. Each method builds its content and then takes one of two paths. Below
 * Android O it uses NotificationCompat with default priority and the default notification sound.
 * From O on it registers a high-importance channel and posts through Notification.Builder on that
 * channel. The menu, FCM and share-code notifications open MenuAct through a one-shot
 * PendingIntent whose extras carry a Bundle, while the beta-test notification has no tap action.
 */
package money.com.piggybank.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import app.log.PlanRepository;

import money.com.piggybank.R;
import money.com.piggybank.activity.MenuAct;
import money.com.piggybank.model.ObjFCMKeyValue;

import androidx.core.app.TaskStackBuilder;

public class NotificationHelper {

    /**
     * p_id is passed straight to notify, so a menu notification posted with the id of any earlier
     * one from this app replaces it.
     */
    public static void showMenuNotification(int p_id, Context p_context, String p_title, String p_msg) {

        int notificationId = p_id;
        String notificationTitle = p_title;
        String notificationMsg = p_msg;

        //加上点开行为
        PendingIntent resultPendingIntent;

        // The ringtone URI is used only on the pre-O path. From O on, the sound comes from the
        // channel.
        Uri alarmRingUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bundle bd = new Bundle();
        bd.putString("source", "source_notification_job_scheduler");
        // The flag is true when countPlans returns 0 or less and false otherwise. For example, 0
        // plans gives true and 3 plans give false.
        bd.putBoolean("key_bundle_first_build", (PlanRepository.countPlans(p_context) > 0)? false: true);

        Intent intent = new Intent(p_context, MenuAct.class);
        // The data is nested as a Bundle under one extra, so the receiving activity reads it with
        // getBundleExtra rather than as individual extras.
        intent.putExtra("to_act_menu", bd);

        TaskStackBuilder b = TaskStackBuilder.create(p_context);
        b.addNextIntentWithParentStack(intent);

        // With CLEAR_TOP, a MenuAct already in the task is brought forward and the activities
        // above it are finished, instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_VIEW);

        // Request code 0 without FLAG_UPDATE_CURRENT means a matching PendingIntent that already
        // exists is reused with its old extras, since extras do not count when intents are
        // matched. FLAG_ONE_SHOT cancels it after its first use. FLAG_IMMUTABLE stops the receiver
        // of the PendingIntent from altering the intent.
        resultPendingIntent = PendingIntent.getActivity(p_context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

        // Notification channels exist only from API 26 (O), so older devices take the compat
        // builder and its per-notification sound and priority.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(p_context);

            // Priority 0 and badge type 1 are NotificationCompat's PRIORITY_DEFAULT and
            // BADGE_ICON_SMALL, matching the badge used on the O+ path.
            builder
                    .setPriority(0)
                    .setSmallIcon(R.mipmap.ic_launcher_pig)
                    .setBadgeIconType(1)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationMsg)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .setSound(alarmRingUri)
                    .setContentInfo("Info");

            NotificationManager nm = (NotificationManager)
                    p_context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(notificationId, builder.build());

        } else {

            String id = "noti_ch_id_1";
            String name = "Noti-Channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // This channel id is shared with FCM notifications. Creating a channel whose id
            // already exists does not add a second one, and the app cannot change the importance
            // of an existing channel, so editing these values later does not affect installs that
            // already have it.
            NotificationChannel nc = new NotificationChannel(id, name, importance);
            nc.setDescription(p_context.getString(R.string.msg_notif_local_channel));
            nc.enableLights(true);
            nc.enableVibration(true);

            // No sound is set here. On O+ the channel's settings decide the sound, lights and
            // vibration.
            Notification.Builder nb = new Notification.Builder(p_context, id)
                    .setSmallIcon(R.mipmap.ic_launcher_pig)
                    .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationMsg)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent);

            NotificationManager nm = (NotificationManager)
                    p_context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(nc);
            nm.notify(notificationId, nb.build());
        }
    }

    /**
     * Works like showMenuNotification but carries p_obj for MenuAct, under a different extra key
     * and request code.
     */
    public static void showFcmNotification(int p_id, Context p_context, String p_title, String p_msg, ObjFCMKeyValue p_obj) {

        int notificationId = p_id;
        String notificationTitle = p_title;
        String notificationMsg = p_msg;

        //加上点开行为
        PendingIntent resultPendingIntent;

        Uri alarmRingUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bundle bd = new Bundle();
        bd.putString("source", "source_notification_job_scheduler");
        // p_obj is stored with putSerializable, so ObjFCMKeyValue has to stay Serializable for
        // this extra to be written.
        bd.putSerializable("key_fcm_bundle_req_obj", p_obj);

        Intent intent = new Intent(p_context, MenuAct.class);
        // The bundle sits under its own extra key, apart from the "to_act_menu" key the other
        // notifications use.
        intent.putExtra("bdl_key_fcm", bd);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Intent.ACTION_VIEW);

            // Request code 8000 keeps this PendingIntent from matching the menu (0) and share-code
            // (6503) ones. FLAG_UPDATE_CURRENT swaps the extras of a matching existing
            // PendingIntent, so a tap delivers the latest p_obj.
            resultPendingIntent = PendingIntent.getActivity(p_context, 8000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(p_context);
            builder
                .setPriority(0)
                .setSmallIcon(R.mipmap.ic_launcher_pig)
                .setBadgeIconType(1)
                .setContentTitle(notificationTitle)
                .setContentText(notificationMsg)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setSound(alarmRingUri)
                .setContentInfo("Info");

            NotificationManager nm = (NotificationManager)
                    p_context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(notificationId, builder.build());

        } else {

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Intent.ACTION_VIEW);

            // Built the same way as in the pre-O branch, with the same request code and flags.
            resultPendingIntent = PendingIntent.getActivity(p_context, 8000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

            // Uses the same channel as the menu notification, so both obey the user's settings for
            // that one channel.
            String id = "noti_ch_id_1";
            String name = "Noti-Channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel nc = new NotificationChannel(id, name, importance);

            nc.setDescription(p_context.getString(R.string.msg_notif_local_channel));
            nc.enableLights(true);
            nc.enableVibration(true);
            Notification.Builder nb = new Notification.Builder(p_context, id)
                    .setSmallIcon(R.mipmap.ic_launcher_pig)
                    .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationMsg)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent);
            NotificationManager nm = (NotificationManager)
                    p_context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(nc);
            nm.notify(notificationId, nb.build());
        }
    }

    /**
     * Sets no content intent, so tapping the notification opens no activity; auto-cancel still
     * removes it when tapped.
     */
    public static void showBetaTestNotification(int p_id, Context p_context, String p_title, String p_msg) {

        int notificationId = p_id;
        String notificationTitle = p_title;
        String notificationMsg = p_msg;
        Uri alarmRingUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(p_context);

            builder.setPriority(0)
                    .setSmallIcon(R.mipmap.ic_launcher_pig)
                    .setBadgeIconType(1)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationMsg)
                    .setAutoCancel(true)
                    .setSound(alarmRingUri)
                    .setContentInfo("Info");

            NotificationManager nm = (NotificationManager)
                    p_context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(notificationId, builder.build());

        } else {

            // A separate channel id lets this channel's settings be changed apart from the general
            // one.
            String id = "noti_ch_id_beta_test";
            String name = "Noti-Channel notifyMsgBetaTest";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel nc = new NotificationChannel(id, name, importance);
            nc.setDescription(p_context.getString(R.string.msg_notif_local_channel) + "notifyMsgBetaTest");
            nc.enableLights(true);
            nc.enableVibration(true);
            Notification.Builder nb = new Notification.Builder(p_context, id)
                    .setSmallIcon(R.mipmap.ic_launcher_pig)
                    .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationMsg)
                    .setAutoCancel(true);

            NotificationManager nm = (NotificationManager)
                    p_context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(nc);
            nm.notify(notificationId, nb.build());
        }
    }

    /**
     * Opens MenuAct under the "to_act_menu" key with its own source tag. The fixed accent colour
     * is applied on both paths.
     */
    public static void showShareCodeNotification(int notifyId, Context context, String title, String text) {

        Uri alarmRingUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bundle bd = new Bundle();
        bd.putString("source", "source_notif_finish_share_code");

        Intent intent = new Intent(context, MenuAct.class);
        intent.putExtra("to_act_menu", bd);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_VIEW);
        // Request code 6503 keeps this PendingIntent apart from the menu and FCM ones. Without
        // FLAG_UPDATE_CURRENT, an existing match keeps its first extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 6503, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context);

            builder
                    .setPriority(0)
                    .setSmallIcon(R.mipmap.ic_launcher_pig)
                    .setBadgeIconType(1)
                    .setContentTitle(title)
                    .setColorized(true)
                    .setColor(Color.parseColor("#ffff5151"))
                    .setContentText(text)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .setSound(alarmRingUri)
                    .setContentInfo("Info");


            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.notify(notifyId, builder.build());

        } else {

            // This channel id is used only by share-code notifications.
            String id = "noti_ch_id_finish_share_code";
            String name = "Noti-Channel notifyFinishShareCode";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel nc = new NotificationChannel(id, name, importance);
            nc.setDescription(context.getString(R.string.msg_notif_local_channel) + "notifyFinishShareCode");
            nc.enableLights(true);
            nc.enableVibration(true);

            Notification.Builder nb = new Notification.Builder(context, id)
                    .setSmallIcon(R.mipmap.ic_launcher_pig)
                    .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                    .setContentTitle(title)
                    .setColorized(true)
                    .setColor(Color.parseColor("#ffff5151"))
                    .setContentText(text)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true);

            NotificationManager nm = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(nc);
            nm.notify(notifyId, nb.build());

        }
    }
}
