package app.support;

import android.content.Context;
import android.net.Uri;

import kotlin.Pair;

import money.com.piggybank.helper.MemberHelper;

public class UrlUtils {

    /**
     * True when the query holds the pair's name with exactly the pair's value.
     */
    public static boolean hasQueryParam(Uri uri, Pair<String, String> param) {
        String value = uri.getQueryParameter(param.getFirst());
        return value != null && value.equals(param.getSecond());
    }

    public static class UrlTokenAppender {

        /**
         * Returns the uri with access_token (when logged in) and agent set to this app's values.
         * Older values of those two are dropped; every other parameter is kept in order.
         */
        public static Uri appendTokenAndAgent(Context context, Uri uri) {
            Uri.Builder builder = uri.buildUpon().clearQuery();
            for (String name : uri.getQueryParameterNames()) {
                if (name.equals("access_token") || name.equals("agent")) continue;
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
            String token = MemberHelper.getUserToken(context);
            if (!SupportUtils.isBlank(token)) {
                builder.appendQueryParameter("access_token", token);
            }
            builder.appendQueryParameter("agent", "piggybank/" + SupportUtils.getVersionName(context));
            return builder.build();
        }
    }
}
