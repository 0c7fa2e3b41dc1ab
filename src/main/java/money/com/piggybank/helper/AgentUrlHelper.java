/*
 * Adds app and OS identification, plus the member's access token when there is one, as query
 * parameters to URLs on one fixed portal origin; every other URL, including null, is returned as
 * given.
 */
package money.com.piggybank.helper;

import android.content.Context;
import android.os.Build;

import app.support.SupportUtils;

public class AgentUrlHelper {

    public static String buildAgentUrl(Context context, String url) {
        String rtn = url;
        if (url != null && isPortalUrl(url)) {
            if (!url.contains("agent=LedgerApp")) {
                String token = MemberHelper.getUserToken(context);
                String agent = String.format("agent=piggybank/%s&os=Android/%s%s",
                        SupportUtils.getVersionName(context),
                        Build.VERSION.RELEASE,
                        SupportUtils.isBlank(token)?"":String.format("&access_token=%s", token)
                );
                // Picks the separator: a ? past index 0 means a query exists, so & is added unless
                // the URL already ends with one; otherwise ? starts the query.
                if (url.indexOf("?") > 0) {
                    if (url.endsWith("&")) {
                        rtn = String.format("%s%s", url, agent);
                    } else {
                        rtn = String.format("%s&%s", url, agent);
                    }
                } else {
                    rtn = String.format("%s?%s", url, agent);
                }
            }
        }
        return rtn;
    }

    private static boolean isPortalUrl(String url) {
        String base = "https://www.saving-portal.example";
        if (!url.startsWith(base)) {
            return false;
        }
        if (url.length() == base.length()) {
            return true;
        }
        // Checking the character after the prefix keeps a host that only starts with the same
        // text, such as the base followed by .other, from matching.
        char next = url.charAt(base.length());
        return next == '/' || next == '?' || next == '#';
    }

}
