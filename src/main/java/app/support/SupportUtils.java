/*
 * Static helpers shared across the app's screens: input checks, number and text formatting, device
 * and version details, toasts and snackbars, authenticated WebView loading, email intents and
 * database backup. Device details from Build and PackageManager feed two places: email bodies
 * through getAppInfoText, and Crashlytics keys and logs through getDeviceInfo and getMemoryInfo.
 * Values read through PrefsHelper are shared with authHeaders, reportUserInfo and logDeviceInfo;
 * these include the user token and the cached advertising id. Backup copies the database file with
 * copyFile on a worker thread and then hands a Uri to sendFeedbackEmail. Its failure paths cast
 * the Context to Activity to post toasts to the UI thread.
 */
package app.support;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import money.com.piggybank.R;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.lib.topsnackbar.TSnackbar;

public class SupportUtils {

    /**
     * Time in milliseconds of the latest isDoubleClick call. It is shared by every caller in the
     * process, so a tap on one view can mark a tap on another view as a double click.
     */
    public static long lastClickTime;

    /**
     * Null, empty and whitespace-only text give true, since trim strips leading and trailing
     * characters up to U+0020. For example, "  " gives true and " a " gives false. If trimming
     * throws, the error is logged and the text counts as not blank.
     */
    public static boolean isBlank(String string) {

        if (string == null) {
            return true;
        }
        try {
            return string.trim().length() <= 0;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
            return false;
        }
    }

    /**
     * Reports a call that comes within 300 ms of the previous call. lastClickTime is updated even
     * when the result is true, so taps at 0, 200 and 400 ms give false, true, true. The window
     * slides with the latest tap rather than the first.
     */
    public static boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        boolean b = time - lastClickTime < 300;
        lastClickTime = time;
        return b;
    }

    /**
     * A null context counts as offline. With no active network the result is false; otherwise the
     * network must be both connected and available.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        } else {
            return info.isAvailable();
        }
    }

    /**
     * Reads versionName from the app's own PackageInfo. If the lookup throws, the error is logged
     * and "" is returned.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        return versionName;
    }

    /**
     * Any link that does not begin with "http" gets the fixed host prepended, so "/news/1" becomes
     * the host followed by "/news/1". Both "http:" and "https:" links pass through unchanged. rel
     * must not be null.
     */
    public static String toAbsoluteUrl(String rel) {
        String absURL = rel; //因為rel有時會是 http 開頭的絕對網址
        String host = "https://www.budgetapp.example";
        if (!absURL.startsWith("http")) {
            absURL = host + rel;
        }
        return absURL;
    }

    /**
     * Builds the device summary used as the body of support emails, one field per line: OS API
     * level, app version, device, model, brand and manufacturer. If building it throws, "" is
     * returned.
     */
    public static String getAppInfoText(Context context) {

        String details = "";
        String appVersion = SupportUtils.getVersionName(context);
        try {
            int os = Build.VERSION.SDK_INT;
            details = "作業系統： Android " + os
                    + "\n應用程式版本："
                    + appVersion + "\n裝置：" + " " + Build.DEVICE
                    + "\n型號：" + " " + Build.MODEL
                    + "\n廠牌：" + " " + Build.BRAND
                    + "\n製造商：" + " " + Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

        return details;
    }

    /**
     * Builds the longer diagnostic block that reportUserInfo and logDeviceInfo send to
     * Crashlytics. The app version appears on both of the first two lines because both come from
     * getVersionName. On failure, the text built so far is logged and returned.
     */
    public static String getDeviceInfo(Context context) {

        String details = "";
        String appVersion = SupportUtils.getVersionName(context);
        try {
            details = "ver." + SupportUtils.getVersionName(context);
            details += "\n Constants, ver." + appVersion;
            int os = Build.VERSION.SDK_INT;
            details += "\n os：Android SDK " + os;
            details += "\n BRAND：" + Build.BRAND;
            details += "\n DEVICE：" + Build.DEVICE;
            details += "\n MODEL：" + Build.MODEL;
            details += "\n MANUFACTURER：" + Build.MANUFACTURER;
            details += "\n ID：" + Build.ID;
            details += "\n DISPLAY：" + Build.DISPLAY;
            details += "\n PRODUCT：" + Build.PRODUCT;
            details += "\n BOARD：" + Build.BOARD;
            details += "\n BOOTLOADER：" + Build.BOOTLOADER;
            details += "\n HARDWARE：" + Build.HARDWARE;
            details += "\n RELEASE：" + Build.VERSION.RELEASE;
            // Build.VERSION.BASE_OS exists only from API 23 (M), so older devices skip this line.
            if (os >= Build.VERSION_CODES.M) {
                details += "\n BASE_OS：" + Build.VERSION.BASE_OS;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
            FirebaseCrashlytics.getInstance().log(details);
        }

        return details;
    }

    /**
     * Asks Google Play services for the advertising id on the calling thread. The lookup blocks,
     * so it belongs off the main thread; getAdvertisingId is the non-blocking variant. If one of
     * the three handled exceptions is thrown, it is logged and "" is returned.
     */
    public static String getAdvertisingIdBlocking(Context context) {
        AdvertisingIdClient.Info Ainfo = null;

        try {
            Ainfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

        if (Ainfo != null) {
            return Ainfo.getId();
        } else {
            return "";
        }
    }


    /**
     * Reports this process's own memory. The totals from Debug.MemoryInfo are in kilobytes, so
     * dividing by 1024.0 gives megabytes: a total PSS of 51200 KB prints as 50.00. String.format
     * uses the default locale, so the decimal separator follows the device language.
     */
    public static String getMemoryInfo() {
        try {
            // 如果是要顯示自己 App 消耗的記憶體，可以用 android.os.Debug.MemoryInfo
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            android.os.Debug.getMemoryInfo(info);

            return String.format(
                    "Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB",
                    info.getTotalPss() / 1024.0,
                    info.getTotalPrivateDirty() / 1024.0,
                    info.getTotalSharedDirty() / 1024.0
            );
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure gives a fixed marker string instead of an exception, so log callers
            // always get text.
            return "Memory: crash";
        }
    }

    public static boolean isValidEmail(String email) {

        if (email == null) {
            return false;
        }

        String re = "^([\\w]+)(([-\\.][\\w]+)?)*@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        return email.matches(re);
    }

    /**
     * Counts calendar-day boundaries in the default time zone, not 24-hour spans: 23:59 yesterday
     * to 00:01 today gives 1. A timestamp later than now gives zero or a negative count.
     */
    public static int daysSince(long oldTimestamp) {
        long todayTimestamp = System.currentTimeMillis();

        Calendar todayCal = Calendar.getInstance();
        Calendar oldCal = Calendar.getInstance();
        todayCal.setTimeInMillis(todayTimestamp);
        oldCal.setTimeInMillis(oldTimestamp);

        int todayYear = todayCal.get(Calendar.YEAR);
        int oldYear = oldCal.get(Calendar.YEAR);
        int todayDay = todayCal.get(Calendar.DAY_OF_YEAR);
        int oldDay = oldCal.get(Calendar.DAY_OF_YEAR);

        // When the year differs, the length of every year from oldTimestamp's year up to the year
        // before today's is added. For example, day 365 of a 365-day year to day 1 of the next
        // gives 1 - 365 + 365 = 1.
        int diff = todayDay - oldDay;
        Calendar yearCal = Calendar.getInstance();
        // Clearing the calendar means each loop pass sets a plain January 1 of year y.
        // getActualMaximum then returns 365 or 366 for that year.
        yearCal.clear();
        if (todayYear - oldYear > 0) {
            for (int y = oldYear; y < todayYear; y++) {
                yearCal.set(y, Calendar.JANUARY, 1);
                diff += yearCal.getActualMaximum(Calendar.DAY_OF_YEAR);
            }
        } else if (todayYear - oldYear < 0) {
            // When the old timestamp is in a later year, the year lengths are subtracted instead.
            // Day 1 of today's 365-day year against day 1 of the next year gives 1 - 1 - 365 =
            // -365.
            for (int y = todayYear; y < oldYear; y++) {
                yearCal.set(y, Calendar.JANUARY, 1);
                diff -= yearCal.getActualMaximum(Calendar.DAY_OF_YEAR);
            }
        }

        return diff;
    }


    /**
     * 每三位數插入,字符
     * 123454321 -> 123,454,321
     * @return String the string with com (,)
     */
    public static String formatWithCommas(int num){
        // Values below 1000 are returned as they are, and that includes every negative number.
        if(num < 1000){
            return num + "";
        }

        int index = 0;
        // Holds the three-digit groups from lowest upward. An int needs at most three full groups
        // plus the leading part, for example 2,147,483,647, so ten slots are more than enough.
        String[] ss = new String[10]; //用來放每三位數字的變數
        while (num > 999) {
            // Each group is zero-padded to three digits so inner groups keep their width: 1005
            // yields the group "005" and a leading 1.
            int i = num % 1000;
            if (i == 0) {
                ss[index] = "000";
            } else if (i < 10) {
                ss[index] = "00" + i;
            } else if (i < 100) {
                ss[index] = "0" + i;
            } else {
                ss[index] = i + "";
            }
            index++;
            num = (num - i) / 1000; //下一次
        }
        ss[index] = num + ""; //最後一次

        StringBuilder strObj = new StringBuilder();
        // Each lower group is prepended in turn, lowest first, then the leading part goes in
        // front. For 1234567 the groups are "567" and "234" and num ends as 1, giving "1,234,567".
        for (int j = 0; j < index; j++) {
            strObj.insert(0, "," + ss[j]);
        }
        strObj.insert(0, num + "");
        return "" + strObj;
    }

    /**
     * Returns a map holding a single auth header built from the stored user token. With no token
     * saved, the value is "Bearer " followed by nothing.
     */
    public static Map<String, String> authHeaders(Context context) {
        Map<String, String> httpHeaders = new HashMap<>();

        String userToken = PrefsHelper.getString(context, "user_token", "");
        httpHeaders.put("X-MONEY", "Bearer " + userToken);

        return httpHeaders;
    }

    /**
     * Text longer than length is cut to length - 1 characters plus "...": truncate("abcdef", 4)
     * gives "abc...", six characters in all. When the text is longer, length must be at least 1 or
     * substring throws. Text no longer than length is returned unchanged.
     */
    public static String truncate(String text, int length) {
        if (text.length() > length) {
            return text.substring(0, length - 1) + "...";
        } else {
            return text;
        }
    }

    /**
     * 獲取廣告 id行為耗時，放於background Thread執行。
     */
    public static String getAdvertisingId(final Context context) {
        // Each call starts a new thread and a new lookup. A failed lookup leaves the previously
        // stored id in place.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    // The id is stored under "aaid" in preferences, where later calls read it.
                    PrefsHelper.putString(context, "aaid", id);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
            }
        });
        thread.start();

        // The lookup blocks and the caller runs on the main thread, so it is not waited for: the
        // id stored by an earlier lookup is returned, or "" until one has finished.
        return PrefsHelper.getString(context, "aaid", "");
    }

    /**
     * 取得 ANDROID_ID；取不到時改用存在 SharedPreferences 的隨機 UUID。
     */
    public static synchronized String getDeviceUniqueId(Context context) {
        String id;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
            id = null;
        }

        // Fallback path: a random UUID is created once and kept in its own preferences file. Later
        // calls return the same value until app data is cleared.
        if (id == null) {
            final String PREFS_FILE = "PREF_UNIQUE_ID";
            final String PREFS_DEVICE_ID = "PREF_UNIQUE_ID";

            final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
            id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id == null) {
                final UUID uuid = UUID.randomUUID();
                id = uuid.toString();
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString(PREFS_DEVICE_ID, id);
                // commit writes synchronously, so the new id is stored before this method returns
                // it.
                edit.commit(); //Save device's unique id
            }
        }
        return id;
    }

    /**
     * Shows a top snackbar over the activity's content view, with white text, up to eight lines
     * and the achievement background. The -1 passed to make is replaced by the 4000 ms set through
     * setDuration. A null activity does nothing.
     */
    public static void showSnackbar(Activity activity, String msg) {


        if (activity == null) { return; }

        TSnackbar snackbar = TSnackbar.make(activity.findViewById(android.R.id.content), msg, -1);
        snackbar.setTextColor(Color.WHITE);
        snackbar.setMaxLines(8);
        snackbar.setDuration(4 * 1000);
        final View view = snackbar.getView();
        view.setBackgroundResource(R.drawable.achievement_snackbar);
        TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        Button button = (Button) view.findViewById(R.id.snackbar_action);
        snackbar.show();

        // The click listener goes on the snackbar's own view, so tapping the snackbar dismisses it
        // early.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportUtils.dismissSnackbarIfShown(snackbar, view);
            }
        });
    }

    public static void dismissSnackbarIfShown(TSnackbar snackbar, View v) {
        // Dismisses only while the snackbar is still shown, so a tap after it has already gone
        // does nothing.
        if (snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    /**
     * Sets Crashlytics custom keys for the user id, a masked token marker, device details and
     * memory figures. The token is never stored: the key holds "***" when a token exists and ""
     * otherwise. Any exception is logged and not rethrown.
     */
    public static void reportUserInfo(Context context) {
        try {

            String userToken = PrefsHelper.getString(context, "user_token", "");
            FirebaseCrashlytics.getInstance().setCustomKey("user_id", PrefsHelper.getString(context, "user_id", ""));
            FirebaseCrashlytics.getInstance().setCustomKey("user_token", TextUtils.isEmpty(userToken) ? "" : "***");
            FirebaseCrashlytics.getInstance().setCustomKey("mobile_detail_info", SupportUtils.getDeviceInfo(context));
            FirebaseCrashlytics.getInstance().setCustomKey("memory_info", SupportUtils.getMemoryInfo());

            // The FCM token arrives later, and only on success. If the task fails, no FCMToken key
            // is set by this call.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(instanceIdResult ->
                SupportUtils.saveFcmToken(instanceIdResult)
            );
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Shows a long toast with the error's toString. Toasts need a Looper thread, so
     * sendFeedbackEmail posts this call to the UI thread.
     */
    public static void showRequestError(Context context, Throwable error) {
        Toast.makeText(context, "Request failed try again: " + error.toString(), Toast.LENGTH_LONG).show();
    }

    /**
     * Any failure in making or showing the toast is logged instead of reaching the caller, for
     * example when it is called from a thread without a Looper.
     */
    public static void showToastSafely(Activity activity, String msg) {
        try {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    public static void showToastOnUiThread(Activity activity, String msg) {
        // runOnUiThread runs the toast at once when already on the UI thread, and posts it
        // otherwise.
        activity.runOnUiThread(() -> showToast(activity, msg));
    }

    public static void showShortToast(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToastOnUiThread(Activity activity, String msg) {
        activity.runOnUiThread(() -> showShortToast(activity, msg));
    }

    /**
     * A null token is stored as "", so the FCMToken key always holds a string.
     */
    public static void saveFcmToken(String newToken){
        if(newToken == null) {
            FirebaseCrashlytics.getInstance().setCustomKey("FCMToken", "");
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey("FCMToken", newToken);
        }
    }

    /**
     * Only hosts equal to, or under, one of the three listed domains get the auth header; every
     * other URL loads without it, so the user token goes to those hosts alone. A URL with no host,
     * such as a relative one, loads without headers. Failures are logged, not thrown.
     */
    public static void loadUrlWithAuth(
            Context context, WebView webView, String url
            ) {
        try {
            String host = Uri.parse(url).getHost();
            if (host != null
                    && (isHostOf(host, "budgetapp.example")
                    || isHostOf(host, "ledgerweb.example")
                    || isHostOf(host, "coinportal.example"))) {
                Map<String, String> headers = SupportUtils.authHeaders(context);
                webView.loadUrl(url, headers);
            } else {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    // True when url's host is domain itself or one of its subdomains; a URL with no host is not.
    public static boolean isUrlOnDomain(String url, String domain) {
        String host = Uri.parse(url).getHost();
        return host != null && isHostOf(host, domain);
    }

    // 網域本身或其子網域才算符合
    private static boolean isHostOf(String host, String domain) {
        String lowerHost = host.toLowerCase(Locale.ROOT);
        return lowerHost.equals(domain) || lowerHost.endsWith("." + domain);
    }

    /**
     * Only a missing handler app is caught and recorded. Other exceptions from parsing the link or
     * starting the activity reach the caller.
     */
    public static void openUrlInBrowser(Activity activity, String link) {
        try {
            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Opens a mail chooser addressed to the support address. The subject is a fixed name, the app
     * version and a resource string; the body is getAppInfoText; blob is attached when it is not
     * null. On any failure the error is logged, an analytics event is sent and an error toast is
     * posted through runOnUiThread, which needs context to be an Activity.
     */
    public static void sendFeedbackEmail(Context context, Uri blob) {
        try {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/plain");
            email.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{context.getString(R.string.service_mail_address)});
            email.putExtra(Intent.EXTRA_SUBJECT,
                    "PiggyBank Android"
                            + SupportUtils.getVersionName(context)
                            + context.getString(R.string.msg_data_export));
            // 取得系統版本等資訊
            email.putExtra(Intent.EXTRA_TEXT, SupportUtils.getAppInfoText(context));
            if (blob != null) {
                email.putExtra(Intent.EXTRA_STREAM, blob); // 夾帶檔案
            }
            context.startActivity(Intent.createChooser(email, context.getString(R.string.msg_plzSelectMail)));
        } catch (final Throwable e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
            AnalyticsHelper.logEvent(context, "寄送Email失敗");
            ((Activity) context).runOnUiThread(() -> showRequestError(context, e));
        }
    }

    /**
     * Like sendFeedbackEmail, but the subject comes from the caller and nothing is attached.
     * Failures are only logged and sent to analytics, with no toast.
     */
    public static void sendContactEmail(Context context, String subject) {
        try {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/plain");
            email.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{context.getString(R.string.service_mail_address)});
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            // 取得系統版本等資訊
            email.putExtra(Intent.EXTRA_TEXT, SupportUtils.getAppInfoText(context));

            context.startActivity(Intent.createChooser(email, context.getString(R.string.msg_plzSelectMail)));
        } catch (Throwable e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
            AnalyticsHelper.logEvent(context, "聯絡我們失敗");
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes of sign. Any failure,
     * including a null sign, is logged and gives "".
     */
    public static String md5(final String sign) {

        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(sign.getBytes(Charset.forName("UTF-8")));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
            for (byte aMessageDigest : messageDigest) {
                // Masking maps the signed byte to 0..255. Values below 16 get a leading zero so
                // every byte prints as two digits: 0x0A becomes "0a", not "a".
                int h = aMessageDigest & 0xFF;
                if (h < 0x10) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(h));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        return "";
    }

    /* 製作備份檔，並以 Email 寄出 */
    public static void backupDatabase(final Context context) {

        if (Build.VERSION.SDK_INT >= 24) {
            backupToPrivateStorage(context);
        } else {
            backupToExternalStorage(context);
        }
    }

    /* 複製到內部 files 資料夾，API 24 以上使用，以 FileProvider 取得分享用的 Uri */
    public static void backupToPrivateStorage(final Context context) {
        Thread StaticDbThread = new Thread() {
            @Override
            public void run() {
                try {
                    String exportDir = "external_files";

                    //****** get internal files data path ******
                    File filesDataPath = context.getFilesDir();
                    // An unwritable files folder gets a toast posted to the UI thread and no
                    // backup; the cast needs an Activity context.
                    if (filesDataPath.canWrite() == false) {
                        // can't write -> go back to main thread then toast msg
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                showWriteFailToast((Activity) context, context);
                            }
                        });
                    } else {
                        //****** get database path ******
                        File srcFilePath = context.getDatabasePath("piggybank.sql");

                        // The name carries the app version, so a second backup from the same
                        // version replaces the earlier file.
                        String filename = "PiggyBank_BackupV" + SupportUtils.getVersionName(context) + ".iDB";
                        File sdD = new File(filesDataPath, exportDir);

                        File sddD = new File(sdD, filename);
                        // 連同目標路徑一併建立，copyFile 會先刪除再建立檔案
                        sddD.mkdirs();

                        //****** copy database to internal files data path ******
                        try {
                            copyFile(srcFilePath, sddD);

                            //****** create a Uri Paths with FileProvider ******
                            String authority = context.getPackageName() + ".fileprovider";
                            Uri fileUri = FileProvider.getUriForFile(context, authority, sddD);

                            // send email with fileUri
                            SupportUtils.sendFeedbackEmail(context, fileUri);

                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().log(e.toString());
                            // If the copy or the Uri step fails, the user still gets a contact
                            // email, with no attachment.
                            SupportUtils.sendContactEmail(context, "database 備份失敗");
                        }
                    }
                } catch (SecurityException se) {
                    se.printStackTrace();
                    FirebaseCrashlytics.getInstance().log(se.toString());
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            showWriteErrorToast((Activity) context);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
            } // end run
        };
        StaticDbThread.start();
    }

    /* 備份到外部儲存空間，API 24 以下使用 */
    public static void backupToExternalStorage(final Context context) {
        Thread StaticDbThread = new Thread() {
            @Override
            public void run() {
                try {
                    File sdPath = Environment.getExternalStorageDirectory();

                    // An unwritable external storage root gets a toast on the UI thread and no
                    // backup.
                    if (sdPath.canWrite() == false) {
                        // 不能寫入,則會發出Toast通知
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                showWriteFailToast((Activity) context, context);
                            }
                        });
                    } else {
                        String filename = "PiggyBank_BackupV" + SupportUtils.getVersionName(context) + ".iDB";
                        File srcFilePath = context.getDatabasePath("piggybank.sql");
                        File sdD = new File(sdPath + "/PiggyBank/backup/");
                        // Creates the backup folder before copying. mkdirs returns false when the
                        // folder already exists, and that result is ignored.
                        sdD.mkdirs();
                        File sddD = new File(sdPath + "/PiggyBank/backup/" + filename);

                        try {
                            copyFile(srcFilePath, sddD);

                            SupportUtils.sendFeedbackEmail(context, Uri.parse("file://" + sddD.getPath()));

                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().log(e.toString());
                            SupportUtils.sendFeedbackEmail(context, Uri.parse("file://" + srcFilePath.getPath()));
                        }
                    }
                } catch (SecurityException se) {
                    se.printStackTrace();
                    FirebaseCrashlytics.getInstance().log(se.toString());
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            showWriteErrorToast((Activity) context, context);
                        }
                    });
                }
            }
        };
        StaticDbThread.start();
    }

    private static void showWriteFailToast(Activity activity, Context context){
        SupportUtils.showToastSafely(activity, context.getString(R.string.msg_writeToMemory_fail));
    }

    private static void showWriteErrorToast(Activity activity, Context context){
        SupportUtils.showToastSafely(activity, context.getString(R.string.msg_writeError_checkPms));
    }
    /**
     * Same message as the two-argument form, read from the activity's own resources.
     */
    private static void showWriteErrorToast(Activity activity){
        SupportUtils.showToastSafely(activity, activity.getString(R.string.msg_writeError_checkPms));
    }

    /**
     * Below API 23, writing system settings needs no runtime grant, so the result is true. From 23
     * the context must be an Activity or a RuntimeException is thrown; after that,
     * Settings.System.canWrite decides.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (!(context instanceof Activity)) {
            throw new RuntimeException("context is net a mActivity or fragment");
        }
        Activity activity = (Activity) context;
        return Settings.System.canWrite(activity);
    }

    /**
     * Replaces dst with a copy of src made with FileChannel.transferTo. Both streams close through
     * try-with-resources.
     */
    public static void copyFile(File src, File dst) {
        try {
            // Deleting first also removes an empty folder at dst, like the one
            // backupToPrivateStorage creates with mkdirs, so createNewFile can then make a plain
            // file there.
            if (dst.exists()) dst.delete();
            dst.createNewFile();

            try (FileInputStream srcFile = new FileInputStream(src);
                 FileOutputStream dstFile = new FileOutputStream(dst)) {
                FileChannel inC = srcFile.getChannel();
                FileChannel outC = dstFile.getChannel();
                inC.transferTo(0, inC.size(), outC);
            }
        } catch (Exception e) {
            // Errors are logged and rethrown unchecked, so callers can tell that the copy
            // failed.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * Short toast with no catch; it must be called on a Looper thread such as the UI thread.
     */
    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Centers the toast vertically, then shifts it down by five twelfths of the display height.
     * Integer division comes first, so a 2400-pixel display gives 2400 / 12 * 5 = 1000 pixels.
     */
    public static void showToastCentered(Activity activity, String message) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        // gravity, x, y

        toast.setGravity(Gravity.CENTER_VERTICAL, 0, activity.getWindowManager().getDefaultDisplay().getHeight() / 12 * 5);
        toast.show();
    }

    /**
     * Sets the same key as saveFcmToken and also writes the token, or "null", to the Crashlytics
     * log.
     */
    public static void saveFcmTokenAndLog(String token) {
        if(token == null){
            FirebaseCrashlytics.getInstance().setCustomKey("FCMToken", "");
            FirebaseCrashlytics.getInstance().log("FCMToken: null");
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey("FCMToken", token);
            FirebaseCrashlytics.getInstance().log("FCMToken: " + token);
        }
    }

    /**
     * Writes one snapshot to the Crashlytics log: the saved email, a masked token marker, the
     * device id, the advertising id, device and memory details, and the FCM token once it arrives.
     * The advertising id logged is the value stored before this call, because getAdvertisingId's
     * new lookup runs on another thread. getDeviceUniqueId may write preferences synchronously
     * here.
     */
    public static void logDeviceInfo(Context context) {
        try {
            String email = PrefsHelper.getString(context, "email", "");
            FirebaseCrashlytics.getInstance().log("Email: " + email);

            String accessToken = PrefsHelper.getString(context, "user_token", "");
            FirebaseCrashlytics.getInstance().log("AccessToken: " + (TextUtils.isEmpty(accessToken) ? "" : "***"));

            String uuid = SupportUtils.getDeviceUniqueId(context);
            String aaid = SupportUtils.getAdvertisingId(context);
            FirebaseCrashlytics.getInstance().log("UUID: " + uuid);
            FirebaseCrashlytics.getInstance().log("AAID: " + aaid);

            String MobileDetailInfo = SupportUtils.getDeviceInfo(context);
            String MemoryInfo = SupportUtils.getMemoryInfo();
            FirebaseCrashlytics.getInstance().log("MobileDetailInfo: " + MobileDetailInfo);
            FirebaseCrashlytics.getInstance().log("MemoryInfo: " + MemoryInfo);

            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(instanceIdResult ->
                SupportUtils.saveFcmTokenAndLog(instanceIdResult)
            );
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

}
