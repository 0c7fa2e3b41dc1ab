/*
 * Sends JSON bodies to the upload server. The path comes from UploadTable through getAffix, and
 * the HTTP verb depends on the method: POST or PUT through HttpHelper. Both methods reduce the
 * outcome to a StringCallback. The result is true only when HttpHelper reports success and the
 * body's "statusCode" field is 200; otherwise it is false, with the raw body or a localized error
 * message. A blank token or null callback returns at once without calling back.
 */
package money.com.piggybank.helper.upload_db;

import android.content.Context;

import money.com.piggybank.R;
import money.com.piggybank.helper.HttpHelper;
import money.com.piggybank.helper.ServerApi;

import org.json.JSONObject;

import log.ErrorReporter;
import app.support.SupportUtils;

public class UploadDBApi {

    @SuppressWarnings("unused")
    public enum RestfulMethod {
        CREATE, READ, UPDATE, DELETE
    }

    /**
     * Each value maps to a path segment in getAffix.
     */
    public enum UploadTable {
        PLAN, RECORD, LOG, PREF
    }

    public static void postRequest(Context ctx, UploadTable type, String userToken, String dataPack, final ServerApi.StringCallback cb) {
        // Callers get no callback at all in this case, so they must not wait on one.
        if (SupportUtils.isBlank(userToken) || cb == null) return;

        String affix = getAffix(type);
        try {
            // Example: PLAN gives
            // .../piggyapi/plan?os=android&access_token=<token>&agent=piggybank/<versionName>; the
            // token is also passed to HttpHelper separately.
            String url = String.format("https://www.api-server.example/piggyapi" + affix + "?os=%s&access_token=%s&agent=%s",
                    "android", userToken, "piggybank/" + SupportUtils.getVersionName(ctx));

            HttpHelper.postJson(url, userToken, dataPack, new HttpHelper.HttpCallback() {
                @Override
                public void onSuccess(int code, String resp) {
                    try {
                        // A non-JSON body or a missing statusCode throws; this is logged and
                        // reported as false with the raw body.
                        JSONObject json = new JSONObject(resp);
                        int status = json.getInt("statusCode");
                        if (status == 200) {
                            cb.onResult(true, resp);
                        } else {
                            cb.onResult(false, resp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.getInstance().log(e.toString());
                        cb.onResult(false, resp);
                    }
                }
                @Override
                public void onFailure(int code, String resp) {
                    cb.onResult(false, resp);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // An exception while building the URL or starting the request reports the generic
            // localized API error instead of a response body.
            cb.onResult(false, ctx.getString(R.string.msg_err_api_request));
        }
    }

    /**
     * Same as postRequest except it uses HttpHelper.putJson; UploadSyncManager uses it to resend
     * records that already carry a server_id.
     */
    public static void putRequest(final Context ctx, UploadTable type, String userToken, String dataPack, final ServerApi.StringCallback cb) {
        if (SupportUtils.isBlank(userToken) || cb == null) return;

        String affix = getAffix(type);
        try {
            String url = String.format("https://www.api-server.example/piggyapi" + affix + "?os=%s&access_token=%s&agent=%s",
                    "android", userToken, "piggybank/" + SupportUtils.getVersionName(ctx));

            HttpHelper.putJson(url, userToken, dataPack, new HttpHelper.HttpCallback() {
                @Override
                public void onSuccess(int code, String resp) {
                    try {
                        JSONObject json = new JSONObject(resp);
                        int status = json.getInt("statusCode");
                        if (status == 200) {
                            cb.onResult(true, resp);
                        } else {
                            cb.onResult(false, resp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.getInstance().log(e.toString());
                        cb.onResult(false, resp);
                    }
                }
                @Override
                public void onFailure(int code, String resp) {
                    cb.onResult(false, resp);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            cb.onResult(false, ctx.getString(R.string.msg_err_api_request));
        }
    }

    /**
     * Maps each UploadTable to its URL path segment, e.g. LOG to "/log"; a null type throws
     * NullPointerException from the enum switch.
     */
    public static String getAffix(UploadTable type) {
        String affix;
        switch (type) {
            case PLAN:   affix = "/plan";   break;
            case RECORD: affix = "/record"; break;
            case LOG:    affix = "/log";    break;
            case PREF:   affix = "/pref";   break;
            default:     affix = "";
        }
        return affix;
    }

}
