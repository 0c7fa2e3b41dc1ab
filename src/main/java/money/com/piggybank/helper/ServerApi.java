/*
 * Wraps the backend's HTTP endpoints as static methods that report through small callback
 * interfaces. Two transport styles coexist. Some methods hand the request to HttpHelper or
 * HttpHelper2 along with a callback. Others start their own Thread and call the blocking HttpUtil,
 * so their callbacks fire on that new thread. Many methods parse the body as JSON and branch on
 * its statusCode field rather than the HTTP code, and several store results through PrefsHelper or
 * MemberHelper. Argument guards vary: some methods return silently on a blank token or a null
 * callback, while others throw IllegalArgumentException.
 */
package money.com.piggybank.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import bonus.BonusPlan;
import bonus.BonusRequest;

import money.com.piggybank.R;
import money.com.piggybank.model.AnalyticsParams;
import money.com.piggybank.model.response.HomeFloatingAdResponse;
import money.com.piggybank.version_3_0.helper.SubscribeHelper;

import util.HttpUtil;
import util.JsonUtils;
import app.support.PrefsHelper;
import app.support.SupportUtils;

import log.ErrorReporter;

import reflect.TypeReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {


    /**
     * For the threaded fetches, isSuccess follows the body's statusCode. On failure, jsonObj may
     * be the parsed body, null, or an empty object, depending on the method.
     */
    public interface JsonCallback{
        void onResult(boolean isSuccess, JSONObject jsonObj);
    }

    /**
     * Posts messagingToken and aaid with fixed agent and os form fields; the access token goes in
     * the query string. The raw response is handed to handleMessagingTokenResult.
     */
    public static void registerMessagingToken(String messagingToken , String aaid, String accessToken, final JsonCallback callback) {

        String api = "https://api.service.example/a/messagingtoken?access_token=" + accessToken;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", messagingToken);
        params.put("agent", "piggybank");
        params.put("os", "Android");
        params.put("aaid" , aaid);

        HttpHelper2.postForm(api, params, (isSuccess, result) -> handleMessagingTokenResult(callback, isSuccess, result));


    }

    /**
     * Calls back only when the transport succeeded and the body parsed. A statusCode of 200 gives
     * true and any other value gives false, both with the parsed object. A transport failure, or a
     * body without an integer statusCode, produces no callback at all; the parse error is only
     * sent to ErrorReporter.
     */
    public static void handleMessagingTokenResult(JsonCallback callback , boolean isSuccess , String result){
        if (isSuccess) {
            try {
                JSONObject response = new JSONObject(result);
                int statusCode = response.getInt("statusCode");

                if (statusCode == 200) {
                    callback.onResult(true, response);
                } else {
                    callback.onResult(false , response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorReporter.getInstance().recordException(e);
            }
        }
    }



    /**
     * Depending on the method, responseBody carries the raw body, a message extracted from it, the
     * transport error text, or the localized msg_err_api_request string.
     */
    public interface StringCallback{
        void onResult(boolean isSuccess, String responseBody);
    }

    public interface VersionCallback{
        void onResult(boolean isSuccess, JSONObject response);
    }

    /**
     * Starts a new thread that issues HttpHelper.get with the package name and version name in the
     * query. Every outcome ends in exactly one callback: true with the body only when its
     * statusCode is 200.
     */
    public static void checkAppVersion(Context context, VersionCallback callback) {


        Thread httpThread = new Thread() {
            public void run() {
                try {
                    String api = "https://api.service.example/a/version?os=android&package=" + context.getPackageName() + "&ver=" + SupportUtils.getVersionName(context);
                    HttpHelper.get(api, new HttpHelper.HttpCallback() {
                        @Override
                        public void onSuccess(int code, String result) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                int statusCode = resultJson.getInt("statusCode");
                                // The statusCode field in the body decides success, not the HTTP
                                // code.
                                if (statusCode == 200) {
                                    callback.onResult(true, resultJson);

                                } else {
                                    // If the error object or its message is absent, the
                                    // JSONException is caught below, and the caller gets (false,
                                    // null) instead of the body.
                                    JSONObject errorJson = resultJson.getJSONObject("error");
                                    String errorMessage = errorJson.getString("message");
                                    callback.onResult(false, resultJson);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ErrorReporter.getInstance().logError(e.toString());
                                callback.onResult(false, null);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String errString) {
                            callback.onResult(false, null);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(false, null);
                }
            }
        };

        httpThread.start();
    }

    /**
     * Used by methods that parse the body into a typed response; data is null whenever isSuccess
     * is false.
     */
    public interface ResultCallback<T>{
        void onResult(boolean isSuccess, T data);
    }

    /**
     * Unlike most methods here, a blank token or a null callback throws IllegalArgumentException
     * instead of returning silently. Success needs HTTP 200 and a body that JsonUtils can parse
     * into SubscribeInfoResponse. A parse that yields null reports false with null.
     */
    public static void fetchSubscription(String accessToken, ResultCallback<SubscribeHelper.SubscribeInfoResponse> callback) {

        if (SupportUtils.isBlank(accessToken) || callback == null) {
            throw new IllegalArgumentException("token and callback can't be null.");
        }

        String api = "https://api.service.example/a/subscribe?access_token=" + accessToken;

        HttpHelper.get(api, new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(int code, String result) {
                if (code == 200){
                    SubscribeHelper.SubscribeInfoResponse response = JsonUtils.parse(result, new TypeReference<SubscribeHelper.SubscribeInfoResponse>(){}, null);
                    callback.onResult(response != null? true:false, response);
                }else{
                    callback.onResult(false,null);
                }
            }

            @Override
            public void onFailure(int code, String errString) {
                callback.onResult(false,null);
            }
        });

    }

    /**
     * Only the callback is checked; params are passed to postForm as given. The raw body reaches
     * the callback with true only on HTTP 200. Otherwise the callback gets false with the body, or
     * with the transport error text.
     */
    public static void checkAppBuy(HashMap<String, String> params, StringCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("token and callback can't be null.");
        }

        String api = "https://api.service.example/app-buy/appbuycheck";

        HttpHelper.postForm(api, params, new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(int code, String result) {
                if (code == 200) {
                    callback.onResult(true, result);
                } else {
                    callback.onResult(false, result);
                }
            }

            @Override
            public void onFailure(int code, String errString) {
                callback.onResult(false, errString);
            }
        });

    }

    /**
     * The blocking HttpUtil.get runs on its own thread, so the callback fires on that thread. On
     * failure, the callback gets an empty JSONObject rather than null, so callers can read it
     * without a null check.
     */
    public static void fetchWallet(String accessToken, JsonCallback callback) {
        Thread httpThread = new Thread() {
            public void run() {
                try {
                    String WalletURL = "https://api.service.example/a/wallet?access_token=" + accessToken;

                    String result = HttpUtil.get(WalletURL);
                    JSONObject responseBody = new JSONObject(result);

                    // Android's org.json getString coerces a numeric statusCode to text, so both
                    // 200 and "200" match here; the comparison also ignores case.
                    if (responseBody.getString("statusCode").equalsIgnoreCase("200")) {
                        callback.onResult(true, responseBody);
                    } else {
                        callback.onResult(false, responseBody);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(false, new JSONObject());
                }
            }
        };
        httpThread.start();
    }



    /**
     * Runs the blocking request on a new thread. An empty token leaves out the access_token
     * parameter. A null token throws inside run and ends in (false, null).
     */
    public static void fetchBonusList(String accessToken, JsonCallback callback) {

        Thread httpThread = new Thread() {
            public void run() {
                try {
                    String BONUS_LIST_URL = "https://api.service.example/a/bouns-list?os=android&agent=piggybank";

                    String token = "";
                    // Appending with "&" relies on the base URL already having a query string.
                    if (!accessToken.isEmpty()) {
                        token = "&access_token=" + accessToken;
                    }
                    BONUS_LIST_URL = BONUS_LIST_URL + token;
                    String result = HttpUtil.get(BONUS_LIST_URL);

                    JSONObject responseBody = new JSONObject(result);

                    // An exact string comparison on statusCode; a missing field throws, and the
                    // catch reports (false, null).
                    if (responseBody.getString("statusCode").equals("200")) {
                        callback.onResult(true, responseBody);
                    } else {
                        callback.onResult(false, responseBody);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(false, null);
                }
            }
        };

        httpThread.start();

    }

    /**
     * On success, data is the four-element array built in requestBonusPeriod, and message is the
     * bonus message; on failure, data is null.
     */
    public interface BonusCallback{
        void onResult(boolean isSuccess, String message, String[] data);
    }

    /**
     * Returns without ever calling back when no network is available. Otherwise requestBonusPeriod
     * runs on a new thread; the success path needs context to be an Activity.
     */
    public static void gainBonus(Context context, String accessToken, BonusPlan plan, boolean DreamBonusState, BonusCallback callback) {
        if (!SupportUtils.isNetworkAvailable(context)) {
            return;
        }
        Thread httpThread = new Thread(() -> requestBonusPeriod(plan, DreamBonusState, accessToken, context, callback));
        httpThread.start();
    }

    /**
     * Builds a BonusRequest from the plan's ids and token plus a period string, posts it, and maps
     * the body's statusCode to an outcome. 200 delivers the bonus fields on the UI thread. 401
     * queues the plan for retry and reports failure. Any other code reports failure with the
     * server message. Failure callbacks run on the calling worker thread.
     */
    public static void requestBonusPeriod(BonusPlan plan, boolean DreamBonusState, String accessToken, Context context, BonusCallback callback){

        String GAIN_BONUS_URL = "https://api.service.example/a/gain-bonus-by-period?debug=true";

        try {
            //create JSON body
            JsonObject params = new JsonObject();
            params.addProperty("plan_id", plan.planId);
            params.addProperty("record_id", plan.recordId);
            // The date is formatted in the device's default time zone; the locale only affects
            // formatting symbols.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);

            // When DreamBonusState is true, the fixed period "life" is sent. Otherwise
            // plan.startTime, a millisecond epoch, is reduced to its yyyy-MM-dd day, so any two
            // start times on the same local day give the same period.
            String datePeriodString = DreamBonusState ? "life" : dateFormat.format(new Date(plan.startTime));

            BonusRequest request = new BonusRequest("piggybank", plan.token, datePeriodString, params);

            String result = HttpUtil.post(GAIN_BONUS_URL, accessToken, request.build());

            JSONObject response = new JSONObject(result);

            // A missing or non-numeric statusCode becomes 599 and falls to the default branch; a
            // missing message becomes an empty string.
            int code = response.optInt("statusCode", 599);
            String message = response.optString("message", "");


            switch (code) {
                case 200:
                    JSONObject bonusItem = response.getJSONObject("bouns");
                    // The array order is fixed and read by position: point, title, used_times,
                    // message. A missing field throws into the catch, which queues a retry. The
                    // callback is then posted to the UI thread through the Activity cast.
                    String[] resultItem = new String[] {
                            bonusItem.getString("point"),
                            bonusItem.getString("title"),
                            bonusItem.getString("used_times"),
                            bonusItem.getString("message")
                    };

                    ((Activity) context).runOnUiThread(() -> notifyBonusResult(response, callback, resultItem));
                    break;
                case 401:
                    // A 401 both queues the plan for retry and, by falling through, reports
                    // (false, message, null).
                    RetryQueueHelper.addToRetryQueue(context, plan);
                    // falls through to report the failure
                default:
                    callback.onResult(false, message, null);
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.getInstance().recordException(ex);
            // Any exception, including a failed Activity cast or a parse error, queues the plan
            // for retry and reports the literal text "null" as the message.
            RetryQueueHelper.addToRetryQueue(context, plan);
            callback.onResult(false, "null", null);
        }

    }

    /**
     * Reads bouns.message from the response again for the message argument. If that read fails,
     * the callback is never invoked and the error is only logged.
     */
    public static void notifyBonusResult(JSONObject response, BonusCallback callback, String[] item) {
        try {
            String message = response.getJSONObject("bouns").getString("message");
            callback.onResult(true, message , item);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.getInstance().logError(e.toString());
        }
    }

    /**
     * There is no argument check. The callback gets true only for HTTP 200 with a body that parses
     * into HomeFloatingAdResponse; every other case gives (false, null).
     */
    public static void fetchHomeFloatingAd(ResultCallback<HomeFloatingAdResponse> callback) {
        String api = "https://api.service.example/piggybank-home-floating-ad";

        HttpHelper.get(api, new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(int code, String result) {
                if (code == 200){
                    HomeFloatingAdResponse response = JsonUtils.parse(result, new TypeReference<HomeFloatingAdResponse>(){}, null);
                    callback.onResult(response != null? true:false, response);
                }else{
                    callback.onResult(false,null);
                }
            }

            @Override
            public void onFailure(int code, String errString) {
                callback.onResult(false,null);
            }
        });

    }

    /**
     * Returns silently on a blank token or a null callback. On HTTP 200 the body goes to
     * MemberHelper.saveSubscribeData, and the callback gets true only when that returns true. When
     * it returns false or throws, no callback is made. Non-200 responses and transport failures
     * report the generic request-error string.
     */
    @Deprecated
    public static void checkSubscribeStatus(Context context, String accessToken, StringCallback callback){
        if (SupportUtils.isBlank(accessToken) || callback == null) {
            return;
        }

        String api = "https://api.service.example/a/subscribe?access_token=" + accessToken;

        try {
            HttpHelper.get(api, new HttpHelper.HttpCallback() {
                @Override
                public void onSuccess(int code, String result) {
                    if (code == 200){
                        try {
                            boolean isDreamValid = MemberHelper.saveSubscribeData(context, result);
                            if (isDreamValid) {
                                callback.onResult(true, result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.getInstance().logError(e.toString());
                        }
                    }else{
                        callback.onResult(false, context.getString(R.string.msg_err_api_request));
                    }
                }

                @Override
                public void onFailure(int code, String errString) {
                    callback.onResult(false, context.getString(R.string.msg_err_api_request));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().logError(e.toString());
            callback.onResult(false , context.getString(R.string.msg_err_api_request));
        }

    }

    /**
     * Uses the same thread, token handling and statusCode check as fetchBonusList, but also logs
     * exceptions through ErrorReporter. Its result feeds ReferrerHelper.fetchReferrer.
     */
    public static void fetchAboutMeSuggestion(String accessToken, JsonCallback callback) {
        Thread httpThread = new Thread() {
            public void run() {
                try {
                    String SUGGEST_ABOUT_ME_URL = "https://api.service.example/a/suggest-aboutme?os=android&agent=piggybank";

                    String token = "";
                    if (!accessToken.isEmpty()) {
                        token = "&access_token=" + accessToken;
                    }
                    SUGGEST_ABOUT_ME_URL = SUGGEST_ABOUT_ME_URL + token;

                    String result = HttpUtil.get(SUGGEST_ABOUT_ME_URL);

                    JSONObject responseBody = new JSONObject(result);
                    if (responseBody.getString("statusCode").equals("200")) {
                        callback.onResult(true , responseBody);
                    } else {
                        callback.onResult(false , responseBody);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.getInstance().logError(e.toString());
                    callback.onResult(false , null);
                }
            }
        };

        httpThread.start();
    }

    /**
     * The token comes from MemberHelper, not from a parameter. The callback gets true with the
     * body for anything HttpHelper treats as success, with no further status check, and false with
     * the transport error text otherwise.
     */
    public static void fetchUserLastInfo(Context context, StringCallback callback){
        String api = "https://api.service.example/a/user-last?agent=piggybank&access_token=" + MemberHelper.getUserToken(context);
        try {
            HttpHelper.get(api, new HttpHelper.HttpCallback() {
                @Override
                public void onSuccess(int code, String result) {
                    callback.onResult(true, result);
                }

                @Override
                public void onFailure(int code, String errString) {
                    callback.onResult(false, errString);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false, context.getString(R.string.msg_err_api_request));
        }
    }

    /**
     * accessToken only decides whether the call is made; the request URL does not carry it.
     */
    public static void fetchPiggyConfig(Context context, String accessToken, StringCallback callback){
        if (SupportUtils.isBlank(accessToken) || callback == null) {
            return;
        }
        String api = "https://api.service.example/piggyconfig";

        try {
            HttpHelper.get(api, new HttpHelper.HttpCallback() {
                @Override
                public void onSuccess(int code, String result) {
                    try {
                        // All six fields are read before any preference is written, so a missing
                        // or mistyped field reports failure and leaves the stored config
                        // unchanged.
                        JSONObject resultObj = new JSONObject(result);
                        int activitySwitch = resultObj.getInt("activity_share_code");
                        String wording1 = resultObj.getString("wording1");
                        String wording2 = resultObj.getString("wording2");
                        String wording3 = resultObj.getString("wording3");
                        String wording_ntf = resultObj.getString("wording_ntf");
                        String wording_bar = resultObj.getString("wording_bar");
                        // Stores activity_share_code as an int switch and the five wording strings
                        // under their own preference keys, then returns the raw body.
                        PrefsHelper.putInt(context, "pref_act_share_code_switch", activitySwitch);
                        PrefsHelper.putString(context, "pref_wording_1", wording1);
                        PrefsHelper.putString(context, "pref_wording_2", wording2);
                        PrefsHelper.putString(context, "pref_wording_3", wording3);
                        PrefsHelper.putString(context, "pref_wording_ntf", wording_ntf);
                        PrefsHelper.putString(context, "pref_wording_bar", wording_bar);

                        callback.onResult(true, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onResult(false, context.getString(R.string.msg_err_api_request));
                    }
                }

                @Override
                public void onFailure(int code, String errString) {
                    callback.onResult(false, context.getString(R.string.msg_err_api_request));
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onResult(false, context.getString(R.string.msg_err_api_request));
        }

    }
    /**
     * Returns silently when there is no stored token or no callback. Posts notifiId as a form
     * field. Success reads the top-level massage string, and the error branch reads error.massage.
     * A missing key lands in the catch and reports the generic request-error string.
     */
    public static void cancelExpiringNotification(Context context, String notifiId , StringCallback callback){
        String accessToken = MemberHelper.getUserToken(context);
        if (SupportUtils.isBlank(accessToken) || callback == null ) {
            return;
        }

        String api = "https://api.service.example/piggyapi/cancel-noti-plan-expiring?os=android&access_token=" + accessToken;


        try {
            HashMap<String, String> bodyParams = new HashMap<>();
            bodyParams.put("notifiId", notifiId);
            HttpHelper.postForm(api, bodyParams, new HttpHelper.HttpCallback() {
                @Override
                public void onSuccess(int code, String result) {
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        int statusCode = resultObj.getInt("statusCode");
                        if (statusCode == 200){
                            String message = resultObj.getString("massage");
                            callback.onResult(true, message);
                        }else{
                            String errMsg = resultObj.getJSONObject("error")
                                    .getString("massage");

                            callback.onResult(false, errMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onResult(false , context.getString(R.string.msg_err_api_request));
                    }
                }

                @Override
                public void onFailure(int code, String errString) {
                    callback.onResult(false, context.getString(R.string.msg_err_api_request));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false , context.getString(R.string.msg_err_api_request));
        }

    }
    /**
     * Posts an empty form; the token in the query string alone identifies the request. Here both
     * success and error read the message key; a missing key reports the generic request-error
     * string.
     */
    public static void cancelYetNotification(Context context, StringCallback callback){
        String accessToken = MemberHelper.getUserToken(context);
        if (SupportUtils.isBlank(accessToken) || callback == null) {
            return;
        }

        String api = "https://api.service.example/piggyapi/cancel-noti-plan-yet?os=android&access_token=" + accessToken;

        try {
            HttpHelper.postForm(api, new HashMap<>(), new HttpHelper.HttpCallback() {
                @Override
                public void onSuccess(int code, String result) {
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        int statusCode = resultObj.getInt("statusCode");
                        if (statusCode == 200){
                            String message = resultObj.getString("message");
                            callback.onResult(true , message);
                        }else{
                            String errMsg = resultObj.getJSONObject("error")
                                    .getString("message");

                            callback.onResult(false, errMsg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onResult(false , context.getString(R.string.msg_err_api_request));
                    }
                }

                @Override
                public void onFailure(int code, String errString) {
                    callback.onResult(false, context.getString(R.string.msg_err_api_request));

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false , context.getString(R.string.msg_err_api_request));
        }

    }


    /**
     * Posts the coupon code as a form field. A 200 statusCode returns the server's message, and
     * any other code returns error.message.
     */
    public static void redeemCoupon(Context context, String accessToken, String code, StringCallback callback){
        if (SupportUtils.isBlank(accessToken) || callback == null) {
            return;
        }

        String api = "https://api.service.example/a/coupon?access_token=" + accessToken;

        try {
            HashMap<String, String> bodyParams = new HashMap<>();
            bodyParams.put("code", code);
            HttpHelper.postForm(api, bodyParams, new HttpHelper.HttpCallback() {
                @Override
                public void onSuccess(int code, String result) {

                    try {
                        JSONObject resultObj = new JSONObject(result);
                        int statusCode = resultObj.getInt("statusCode");
                        if (statusCode == 200){
                            String message = resultObj.getString("message");
                            callback.onResult(true, message);
                        }else{
                            String errMsg = resultObj.getJSONObject("error")
                                    .getString("message");

                            callback.onResult(false, errMsg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onResult(false , context.getString(R.string.msg_err_api_request));
                    }

                }

                @Override
                public void onFailure(int code, String errString) {
                    callback.onResult(false, context.getString(R.string.msg_err_api_request));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().logError(e.toString());
            callback.onResult(false , context.getString(R.string.msg_err_api_request));
        }

    }

    /**
     * Posts the dream id and channel. Any response HttpHelper treats as success passes through
     * unparsed, and failures are replaced by the generic request-error string.
     */
    public static void fetchDreamDetail(Context context, String dreamId, String channel, StringCallback callback){
        try {
            HashMap<String, String> bodyParams = new HashMap<>();
            bodyParams.put("DreamId", dreamId);
            bodyParams.put(AnalyticsParams.channelKey, channel);

            HttpHelper.postForm("https://api.service.example/dream-account/dream-detail", bodyParams, new HttpHelper.HttpCallback() {
                @Override
                public void onSuccess(int code, String result) {
                    callback.onResult(true, result);
                }

                @Override
                public void onFailure(int code, String errString) {
                    callback.onResult(false, context.getString(R.string.msg_err_api_request));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false , context.getString(R.string.msg_err_api_request));
        }
    }

    /**
     * The user id comes from MemberHelper rather than a parameter; the body is passed through
     * unparsed, as in fetchDreamDetail.
     */
    public static void fetchDreamStatus(Context context, String channel, StringCallback callback){
        try {
            HashMap<String, String> bodyParams = new HashMap<>();
            bodyParams.put(AnalyticsParams.userIdKey, MemberHelper.getUserId(context));
            bodyParams.put(AnalyticsParams.channelKey, channel);

            HttpHelper.postForm("https://api.service.example/dream-account/dream-status", bodyParams, new HttpHelper.HttpCallback() {
                @Override
                public void onSuccess(int code, String result) {
                    callback.onResult(true, result);
                }

                @Override
                public void onFailure(int code, String errString) {
                    callback.onResult(false, context.getString(R.string.msg_err_api_request));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false , context.getString(R.string.msg_err_api_request));
        }
    }

    /**
     * Posts notifiId and a schedule time in seconds. The token comes from MemberHelper, and the
     * call returns silently when the token is blank or the callback is null.
     */
    public static void scheduleExpiringNotification(Context context, String notifiId, long timestamp, StringCallback callback){

        String accessToken = MemberHelper.getUserToken(context);
        if (SupportUtils.isBlank(accessToken) || callback == null) {
            return;
        }

        String api = "https://api.service.example/piggyapi/noti-plan-expiring?os=android&access_token=" + accessToken;

        long newTimestamp = timestamp;
        String tempTimestamp = String.valueOf(timestamp);
        // A value longer than 10 digits is treated as milliseconds and cut to seconds. For
        // example, 1234567890123 (13 digits) becomes 1234567890, while 1234567890 is sent
        // unchanged.
        if (tempTimestamp.length() > 10) {
            newTimestamp = timestamp / 1000;
        }

        try {
            HashMap<String, String> bodyParams = new HashMap<>();
            bodyParams.put("notifiId", notifiId);
            bodyParams.put("scheduleTime", String.valueOf(newTimestamp));
            HttpHelper.postForm(api, bodyParams, new HttpHelper.HttpCallback() {
                @Override
                public void onSuccess(int code, String result) {
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        int statusCode = resultObj.getInt("statusCode");
                        // The success text comes from the massage key, while the error branch
                        // below reads error.message.
                        if (statusCode == 200){
                            String message = resultObj.getString("massage");
                            callback.onResult(true, message);
                        }else{
                            String errMsg = resultObj.getJSONObject("error")
                                    .getString("message");

                            callback.onResult(false, errMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onResult(false , context.getString(R.string.msg_err_api_request));
                    }
                }

                @Override
                public void onFailure(int code, String errString) {
                    callback.onResult(false, context.getString(R.string.msg_err_api_request));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false , context.getString(R.string.msg_err_api_request));
        }

    }
    /**
     * Uses the same token guard and milliseconds-to-seconds conversion as
     * scheduleExpiringNotification, without a notifiId. Both branches read massage keys.
     */
    public static void scheduleYetNotification(Context context, long timestamp , StringCallback callback){
        String accessToken = MemberHelper.getUserToken(context);
        if (SupportUtils.isBlank(accessToken) || callback == null) {
            return;
        }

        String api = "https://api.service.example/piggyapi/noti-plan-yet?os=android&access_token=" + accessToken;
        long newTimestamp = timestamp;
        String tempTimestamp = String.valueOf(timestamp);
        if (tempTimestamp.length() > 10) {
            newTimestamp = timestamp / 1000;
        }
        try {
            HashMap<String, String> bodyParams = new HashMap<>();
            bodyParams.put("scheduleTime", String.valueOf(newTimestamp));
            HttpHelper.postForm(api, bodyParams, new HttpHelper.HttpCallback() {
                @Override
                public void onSuccess(int code, String result) {

                    try {
                        JSONObject resultObj = new JSONObject(result);
                        int statusCode = resultObj.getInt("statusCode");
                        if (statusCode == 200){
                            String message = resultObj.getString("massage");
                            callback.onResult(true, message);
                        }else{
                            String errMsg = resultObj.getJSONObject("error")
                                    .getString("massage");

                            callback.onResult(false, errMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onResult(false , context.getString(R.string.msg_err_api_request));
                    }
                }

                @Override
                public void onFailure(int code, String errString) {
                    callback.onResult(false, context.getString(R.string.msg_err_api_request));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false , context.getString(R.string.msg_err_api_request));
        }

    }

    /**
     * Posts day and amount under the AnalyticsParams keys as given, with no validation. The
     * callback gets the raw body on success and the generic request-error string on failure.
     */
    public static void updateDreamRate(Context context, String day, String amount , StringCallback callback){
        try {
            HashMap<String, String> bodyParams = new HashMap<>();
            bodyParams.put(AnalyticsParams.dayKey, day);
            bodyParams.put(AnalyticsParams.amountKey, amount);

            HttpHelper.postForm("https://api.service.example/dream-account/dream-rate", bodyParams, new HttpHelper.HttpCallback() {
                @Override
                public void onSuccess(int code, String result) {
                    callback.onResult(true , result);
                }

                @Override
                public void onFailure(int code, String errString) {
                    callback.onResult(false, context.getString(R.string.msg_err_api_request));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false , context.getString(R.string.msg_err_api_request));
        }
    }

    /**
     * Runs a blocking GET on a new thread, so the callback fires there. The query carries the
     * token, the code, the device unique id and the SDK level. os appears twice: os=android, then
     * os=Android/<level>, for example os=Android/34 on SDK 34.
     */
    public static void acceptSuggestion(Context context, String accessToken, String code, JsonCallback callback) {
        Thread httpThread = new Thread() {
            public void run() {
                try {
                    String SUGGEST_ACCEPT_URL = "https://api.service.example/a/suggest-accept?os=android&access_token=" + accessToken +
                            "&code=" + code + "&uuid=" + SupportUtils.getDeviceUniqueId(context) + "&agent=piggybank&os=Android/" + Integer.valueOf(Build.VERSION.SDK_INT);

                    String result = HttpUtil.get(SUGGEST_ACCEPT_URL);
                    JSONObject responseBody = new JSONObject(result);
                    // The check is the same statusCode string comparison as in fetchBonusList;
                    // exceptions report (false, null).
                    if (responseBody.getString("statusCode").equals("200")) {
                        callback.onResult(true, responseBody);
                    } else {
                        callback.onResult(false, responseBody);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(false, null);
                }

            }
        };
        httpThread.start();
    }

    /**
     * Posts the user id from MemberHelper, the channel, the dream id, and the new name and class
     * text. The raw body is passed through on success.
     */
    public static void updateDream( Context context, String channel, String dreamId, String DreamNameText , String DreamClassText , StringCallback callback){
        try {
            HashMap<String, String> bodyParams = new HashMap<>();
            bodyParams.put(AnalyticsParams.userIdKey, MemberHelper.getUserId(context));
            bodyParams.put(AnalyticsParams.channelKey, channel);
            bodyParams.put("DreamId", dreamId);
            bodyParams.put(AnalyticsParams.dreamNameKey, DreamNameText);
            bodyParams.put(AnalyticsParams.dreamClassKey, DreamClassText);
            HttpHelper.postForm("https://api.service.example/dream-account/update-dream", bodyParams, new HttpHelper.HttpCallback() {
                @Override
                public void onSuccess(int code, String result) {
                    callback.onResult(true, result);
                }

                @Override
                public void onFailure(int code, String errString) {
                    callback.onResult(false, context.getString(R.string.msg_err_api_request));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false , context.getString(R.string.msg_err_api_request));
        }
    }



}
