/*
 * Turns an install referrer broadcast into a stored channel label and referral analytics events.
 * onReceive URL-decodes the referrer extra, parses it into key/value pairs, picks a label of the
 * form 安裝(...) and saves it under the referrer preference, then calls recordReferral.
 * recordReferral reads that preference back and logs two events. The preference must be written
 * before recordReferral runs, because that method gets the channel only from storage.
 */
package money.com.piggybank.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import money.com.piggybank.helper.AnalyticsHelper;

import app.support.PrefsHelper;

public class InstallListener extends BroadcastReceiver {

    /**
     * Logs nothing unless the stored referrer preference is non-empty. When it is set, logs one
     * event for the stored channel with the given referrer, and one for the install total.
     */
    public static void recordReferral(Context context, String referrer) {

        String channel = "";
        if(!PrefsHelper.getString(context, "referrer", "").isEmpty()) {
           channel = PrefsHelper.getString(context, "referrer", "");
        }

        if (!channel.isEmpty()) {
            AnalyticsHelper.logReferralEvent(context, channel, referrer);
            AnalyticsHelper.logReferralEvent(context, "總安裝數", "總安裝數");
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            try {
                String referrerString = URLDecoder.decode(referrer, "UTF-8");

                HashMap<String, String> referrerMap = new HashMap<>();
                // Empty pieces, such as those from a doubled && or a trailing &, are skipped.
                for (String param : referrerString.split("&")) {
                    if (!TextUtils.isEmpty(param)) {
                        // pairs are split on '=', or on '-' when only '-' is present
                        String[] result;
                        if (param.contains("=")) {
                            result = param.split("=");
                        }else if (param.contains("-")) {
                            result = param.split("-");
                        }else {
                            result = param.split("=");
                        }

                        // Only the first two pieces are used: a=b=c stores a mapped to b. A piece
                        // with no separator splits into one piece and is dropped.
                        if (result.length > 1) {
                            // Keys and values are decoded a second time, so double-encoded text
                            // ends up fully decoded. A repeated key keeps its last value.
                            referrerMap.put(URLDecoder.decode(result[0], "UTF-8"), URLDecoder.decode(result[1], "UTF-8"));
                        }
                    }
                }

                // Label choice: utm_source=x gives 安裝(x), any campaignid key gives 安裝(AdWords),
                // and otherwise the whole decoded string is wrapped.
                if (referrerMap.containsKey("utm_source")) {
                    PrefsHelper.putString(context, "referrer", "安裝(" + referrerMap.get("utm_source") + ")");

                } else if (referrerMap.containsKey("campaignid")) {
                    PrefsHelper.putString(context, "referrer", "安裝(AdWords)");

                } else {
                    PrefsHelper.putString(context, "referrer", "安裝(" + referrerString + ")");

                }
                recordReferral(context, referrerString);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                PrefsHelper.putString(context, "referrer", "安裝(" + referrer + ")");
                recordReferral(context, referrer);
            }

        } else {
            // A broadcast with no referrer extra stores the 安裝(一般) label and reports the
            // placeholder referrer "no url".
            PrefsHelper.putString(context, "referrer", "安裝(一般)");
            recordReferral(context, "no url");
        }

    }
}
