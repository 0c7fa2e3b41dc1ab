/*
 * Caches the current user's referral data in preferences and builds a share message from it.
 * fetchReferrer gets the suggestion payload through ServerApi.fetchAboutMeSuggestion and stores
 * the code, the followed flag, the raw payload, the followers array and the follower count under
 * five keys. The getters read those keys back with the same defaults that resetReferrer writes, so
 * a reset state and a never-fetched state read the same. buildShareMessage and getLineShareLink
 * read getReferrerCode, so they embed an empty code until a fetch has succeeded.
 */
package money.com.piggybank.helper;

import android.content.Context;
import android.net.Uri;

import money.com.piggybank.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.support.PrefsHelper;

public class ReferrerHelper {
    /**
     * isSuccess is true only when the payload was fully parsed and stored; data is the payload, or
     * null when the request itself failed.
     */
    public interface ReferrerCallback{
        void onResult(boolean isSuccess, JSONObject data);
    }

    /**
     * Writes the same values the getters use as defaults, including the "[]" string for the
     * followers list.
     */
    public static void resetReferrer(Context context) {
        PrefsHelper.putString(context, "key_referrer_code", "");
        PrefsHelper.putBoolean(context, "key_referrer_is_followed", false);
        PrefsHelper.putString(context, "key_referrer_detail", "");
        PrefsHelper.putString(context, "key_referrer_followers", "[]");
        PrefsHelper.putInt(context, "key_referrer_followers_amount", 0);
    }

    public static String getReferrerCode(Context context) {
        return PrefsHelper.getString(context, "key_referrer_code", "");
    }

    public static int getFollowersAmount(Context context) {
        return PrefsHelper.getInt(context, "key_referrer_followers_amount", 0);
    }


    public static String getFollowers(Context context) {
        return PrefsHelper.getString(context, "key_referrer_followers", "[]");
    }

    public static boolean isReferrerFollowed(Context context){
        return PrefsHelper.getBoolean(context, "key_referrer_is_followed", false);
    }

    /**
     * The callback runs on the worker thread that fetchAboutMeSuggestion starts, not on the
     * caller's thread. A null callback is allowed, and the preferences are still written.
     */
    public static void fetchReferrer(Context context, String accessToken, ReferrerCallback callback){
        ServerApi.fetchAboutMeSuggestion(accessToken, new ServerApi.JsonCallback() {
            @Override
            public void onResult(boolean isSuccess, JSONObject suggestData) {
                if (isSuccess) {
                    try {
                        // The keys are written one at a time. A JSONException partway through,
                        // such as a missing followers array, leaves the earlier keys updated, and
                        // the callback still gets false together with the payload.
                        PrefsHelper.putString(context, "key_referrer_code", suggestData.getString("code"));
                        // Only the integer 1 maps to true; any other value stores false.
                        PrefsHelper.putBoolean(context, "key_referrer_is_followed", suggestData.getInt("is_followed") == 1 ? true : false);
                        PrefsHelper.putString(context, "key_referrer_detail", suggestData.toString());
                        PrefsHelper.putString(context, "key_referrer_followers", suggestData.getJSONArray("followers").toString());
                        // The count always matches the array stored just above; for example, a
                        // three-entry followers array stores 3.
                        PrefsHelper.putInt(context, "key_referrer_followers_amount", suggestData.getJSONArray("followers").length());

                        if(callback != null){
                            callback.onResult(true, suggestData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        if(callback != null){
                            callback.onResult(false, suggestData);
                        }
                    }
                }else{
                    // Any non-200 statusCode or transport error lands here and reports null, even
                    // when the server sent a body.
                    if(callback != null){
                        callback.onResult(false, null);
                    }
                }
            }
        });
    }

    public static String buildShareMessage(Context context) {
        StringBuffer message = new StringBuffer();
        message.append(context.getString(R.string.msg_lineShare_0));
        // The second resource string is a format string filled with the link, and a space is
        // appended before the code segment.
        message.append(String.format(context.getString(R.string.msg_lineShare_1) + " ", "http://short-link.example/app"));
        // The third segment is formatted with the cached referrer code, which is empty until
        // fetchReferrer has stored one.
        message.append(String.format(context.getString(R.string.msg_lineShare_2), getReferrerCode(context)));
        message.append(context.getString(R.string.msg_lineShare_3));

        return message.toString();
    }


    public static String getLineShareLink(Context context){
        return "line://msg/text/?" + Uri.encode(buildShareMessage(context));
    }
}
