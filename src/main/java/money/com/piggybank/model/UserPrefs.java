/*
 * Snapshot of the signed-in user's stored details, read from the app's default SharedPreferences.
 * load copies each stored string into a new instance, using an empty string for any missing key,
 * and derives the tag and client id from the login type. clear overwrites the same six keys with
 * empty strings, so a later load returns a blank snapshot. Nothing writes fields back, so changing
 * one affects only that object.
 */
package money.com.piggybank.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import money.com.piggybank.R;

public class UserPrefs {

    public String name = "";
    public String email = "";
    public String userToken = "";
    public String loginTypeTag = "";
    public String loginType = "";
    public String clientId = "";
    public String avatarUrl = "";
    public String userId = "";

    public static UserPrefs load(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        UserPrefs userPrefs = new UserPrefs();
        userPrefs.userId = prefs.getString("user_id", "");
        userPrefs.name = prefs.getString("name", "");
        userPrefs.email = prefs.getString("email", "");
        userPrefs.userToken = prefs.getString("user_token", "");
        userPrefs.loginType = prefs.getString("login_type", "");
        // The tag is the login type with an id_ prefix: a stored type X gives id_X, and a missing
        // type gives just id_.
        userPrefs.loginTypeTag = "id_" + prefs.getString("login_type", "");
        // The platform_gp and platform_fb resource strings select their matching ids. Any other
        // value, including the empty type left by clear, falls back to money_acc_app_id.
        if (userPrefs.loginType.equals(context.getString(R.string.platform_gp))) {
            userPrefs.clientId = context.getString(R.string.server_client_id);
        } else if (userPrefs.loginType.equals(context.getString(R.string.platform_fb))) {
            userPrefs.clientId = context.getString(R.string.facebook_app_id);
        } else {
            userPrefs.clientId = context.getString(R.string.money_acc_app_id);
        }
        userPrefs.avatarUrl = prefs.getString("avatar", "");
        return userPrefs;

    }

    public static void clear(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("user_id", "");
        editor.putString("name", "");
        editor.putString("email", "");
        editor.putString("user_token", "");
        editor.putString("login_type", "");
        editor.putString("avatar", "");

        // commit writes synchronously, so a load right after clear sees the blank values.
        editor.commit();
    }

}
