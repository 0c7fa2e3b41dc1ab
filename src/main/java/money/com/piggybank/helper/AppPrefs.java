/*
 * Holds the app's default SharedPreferences and its version name in one shared instance that
 * getInstance creates on first use. The version name is read once, in the constructor.
 * setShowAppRating stores the rating flag together with that cached version.
 */
package money.com.piggybank.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import log.ErrorReporter;

public class AppPrefs {

    /**
     * Volatile, so the unlocked null check in getInstance sees a fully built object once another
     * thread has published it.
     */
    public static volatile AppPrefs instance;
    public static final Object lock = new Object();
    public final SharedPreferences prefs;
    public final String versionName;


    public AppPrefs(Context context) {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        versionName = readVersionName(context);

    }

    /**
     * Only the first caller's context builds the instance, and contexts passed on later calls are
     * ignored. The second null check inside the lock stops two threads that both saw null from
     * each building one.
     */
    public static AppPrefs getInstance(Context context) {
        if(instance == null) {
            synchronized (lock) {
                if(instance == null) {
                    instance = new AppPrefs(context);
                }
            }
        }
        return instance;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Returns "" when the package lookup throws, after printing and reporting the exception, so
     * the caller still gets a string.
     */
    public String readVersionName(Context context) {
        //for application's versionName
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
            versionName = "";
        }
        return versionName;
    }

    public void setShowAppRating(boolean isShow) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_show_app_rating", isShow);
        // The version stored with the flag is the one cached at construction, not read again here.
        editor.putString("pref_version_shown_app_rating", getVersionName());
        // apply updates memory at once and writes to disk in the background, so nothing reports
        // whether the write succeeded.
        editor.apply();
    }
}
