/*
 * Keeps failed bonus claims in a JSON array stored as text under one preference key and sends them
 * again later. addToRetryQueue appends an entry, and startRetry runs one background pass over a
 * snapshot of the queue. In that pass, retryPendingRequests posts each entry in turn, removes it
 * once the server gives a final status, and broadcasts the reward for each success. Adds and
 * removes each read the stored array again and are synchronized, so a change made during a pass is
 * not overwritten. The file also holds the top snackbar and the reward-screen launcher used by
 * PlanApiHelper.
 */
package money.com.piggybank.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Iterator;

import bonus.BonusParam;
import bonus.BonusPostData;

import money.com.piggybank.R;
import money.com.piggybank.activity.RewardAct;
import money.com.piggybank.lib.topsnackbar.TSnackbar;

import org.json.JSONObject;

import app.support.PrefsHelper;
import app.support.SupportUtils;

import log.ErrorReporter;

public class RetryQueueHelper {

    /**
     * startRetry sets this and the end of retryPendingRequests clears it, so a call made during a
     * pass returns at once.
     */
    public static boolean retrying = false;

    /**
     * Does the same read as readRetryQueue.
     */
    public static JsonArray getRetryQueue(Context p_context) {
        JsonArray queue = null;
        String sResendQueue = "";
        sResendQueue = PrefsHelper.getString(p_context, "ach_resend_queue", "");
        queue = parseRetryQueue(sResendQueue);
        return queue;
    }

    /**
     * Does nothing unless the user is logged in, the stored queue text is non-blank and no pass is
     * running.
     */
    public static void startRetry(final Context p_context) {
        //检查条件

        if(!MemberHelper.isLoggedIn(p_context)) {
            return;
        }

        //1 检查队列是否为空
        String sResendQueue = "";
        sResendQueue = PrefsHelper.getString(p_context, "ach_resend_queue", "");
        if(SupportUtils.isBlank(sResendQueue)) {
            return;
        }

        //2 检查是否已经run
        if(retrying) {
            return;
        }

        retrying = true;

        //开始resend
        //逐一取出资料拼出request
        final JsonArray queue = getRetryQueue(p_context);
        final Gson g = new Gson();
        final String token = MemberHelper.getUserToken(p_context);

        // The posts inside are blocking, so they run on this new thread rather than the caller's.
        Thread t = new Thread( () -> {
            retryPendingRequests(queue, g, token, p_context);
        });

        t.start();
    }

    /**
     * Synchronized with removeFromRetryQueue on the class, so the read, append and save of one
     * call cannot interleave with another.
     */
    public static synchronized void addToRetryQueue(Context p_context, BonusParam p_param) {
        //1 取出执重试资讯
        JsonArray queue = readRetryQueue(p_context);
        //2 增加list
        queue.add(new Gson().toJsonTree(p_param));
        //3 存储retry
        saveRetryQueue(p_context, queue);
    }

    /**
     * Processes entries one at a time and in order. An entry is dropped from storage by matching
     * equal JSON, so each removal takes out one stored copy.
     */
    public static void retryPendingRequests(JsonArray queue, Gson g, String token, Context context) {
        JsonElement jerun;
        BonusParam aParam;
        BonusPostData postdata;
        String apiRet = "";
        for(Iterator<JsonElement> i = queue.iterator(); i.hasNext(); ) {
            jerun = i.next();
            aParam = g.fromJson(jerun, BonusParam.class);
            // For example, an entry with type 4BRN sends its period as the control type, while one
            // with type QRPH sends "life".
            String controlType = (aParam.type.equals("4BRN") || aParam.type.equals("SXZ7"))? aParam.period: "life";

            postdata = new BonusPostData("piggybank", aParam.type, controlType, aParam.dataId);
            try {

                // A thrown exception or a reply that is not a JSON object leaves the entry queued
                // for a later pass.
                apiRet = HttpHelper.postWithToken("https://www.bank-app.example/a/gain-bonus-by-period?debug=true", token, postdata.toBody());
                JSONObject ja = new JSONObject(apiRet);

                int statusCode = ja.optInt("statusCode");
                // 200 removes the entry and broadcasts the reward. 400, 403 and 404 remove it with
                // no broadcast. Any other status, or a missing one read as 0, keeps it.
                switch (statusCode) {
                    case 200: {
                        //移出queue
                        JsonArray tmpQueue = new JsonArray();
                        tmpQueue.add(jerun);
                        // The entry is removed before the reward is read, so a 200 reply without a
                        // "bouns" object still drops it.
                        removeFromRetryQueue(context, tmpQueue);
                        //触发api回传
                        JSONObject jb = ja.getJSONObject("bouns");
                        int point = jb.optInt("point");
                        int usedTime = jb.optInt("used_times");
                        String title = jb.optString("title");
                        String msg = jb.optString("message");
                        Bundle bd = new Bundle();
                        // The broadcast carries the token along with the point count, title, used
                        // times and message, all as strings.
                        bd.putString("access_token", token);
                        bd.putString("point", String.valueOf(point));
                        bd.putString("title", title);
                        bd.putString("used_times", String.valueOf(usedTime));
                        bd.putString("msg", msg);
                        broadcastRetryResult(context, bd);

                        break;
                    }
                    case 400: {
                        //移出queue
                        JsonArray tmpQueue = new JsonArray();
                        tmpQueue.add(jerun);
                        removeFromRetryQueue(context, tmpQueue);
                        break;
                    }
                    case 403: {
                        //移出queue
                        JsonArray tmpQueue = new JsonArray();
                        tmpQueue.add(jerun);
                        removeFromRetryQueue(context, tmpQueue);
                        break;
                    }
                    case 404: {
                        //移出queue
                        JsonArray tmpQueue = new JsonArray();
                        tmpQueue.add(jerun);
                        removeFromRetryQueue(context, tmpQueue);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
            }

            try {
                // A 3-second pause follows every entry, the last included, so a pass over n
                // entries takes at least 3n seconds.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
            }

        }

        //resend 结束
        retrying = false;
    }

    public static JsonArray readRetryQueue(Context p_context) {
        JsonArray queue = null;
        String sResendQueue = "";
        sResendQueue = PrefsHelper.getString(p_context, "ach_resend_queue", "");
        queue = parseRetryQueue(sResendQueue);
        return queue;
    }

    /**
     * Reads storage again instead of using the pass's snapshot, so entries added in the meantime
     * are kept. JsonArray.remove drops the first element equal to each given one and ignores
     * elements not present.
     */
    public static synchronized void removeFromRetryQueue(Context p_context, JsonArray p_array) {
        //1 取出执重试资讯
        JsonArray queue = readRetryQueue(p_context);
        //2 remove list
        for(JsonElement je : p_array) {
            queue.remove(je);
        }
        //3 存储retry
        saveRetryQueue(p_context, queue);
    }

    /**
     * setPackage limits delivery to receivers inside this app's package.
     */
    public static void broadcastRetryResult(Context context, Bundle bd) {
        Intent intent = new Intent("money.com.piggybank.broadcast01.action.RetryApiReceiver");
        intent.setPackage(context.getPackageName());
        intent.putExtras(bd);
        context.sendBroadcast(intent);
    }

    /**
     * Shows the message at the top of the activity's content view. The length passed to make is
     * replaced by the 4000 ms set just after, and tapping the bar dismisses it.
     */
    public static void showSnackbar(final Activity activity, final String msg) {
        if(activity == null) {
            return;
        }
        int snackbarDuration = 4000;

        final TSnackbar snackbar = TSnackbar.make(activity.findViewById(android.R.id.content), msg,
                -1);
        snackbar.setTextColor(Color.WHITE);
        snackbar.setMaxLines(8);
        snackbar.setDuration(snackbarDuration);

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundResource(R.drawable.achievement_snackbar);
        // The text view's colour is set directly as well as through setTextColor.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();

        snackbarView.setOnClickListener(v -> dismissSnackbar(snackbar, v));
    }

    public static void dismissSnackbar(TSnackbar snackbar, View view) {
        if(snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    /**
     * Text that does not parse to a JSON array, blank text included, gives a new empty array after
     * the exception is recorded, so callers get an array rather than null.
     */
    public static JsonArray parseRetryQueue(String p_json) {
        JsonArray queue = null;
        JsonParser jp = new JsonParser();

        try {
            JsonElement je = jp.parse(p_json);
            queue = je.getAsJsonArray();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().recordException(e);
            queue = new JsonArray();
        }

        return queue;
    }

    public static void saveRetryQueue(Context context, JsonArray queue) {
        String sResendQueue = queue.toString();
        PrefsHelper.putString(context, "ach_resend_queue", sResendQueue);
    }

    /**
     * Blank text counts as an empty queue: startRetry returns early and parseRetryQueue turns it
     * into an empty array.
     */
    public static void clearRetryQueue(Context context) {
        PrefsHelper.putString(context, "ach_resend_queue", "");
    }

    /**
     * A null bundle is replaced by a new one, and the source tag overwrites any source already in
     * it. The result returns to p_activity with request code 701.
     */
    public static void openRewardScreen(Activity p_activity, Bundle p_bd) {
        if(p_bd == null) {
            p_bd = new Bundle();
        }

        p_bd.putString("source", "source_retry_api");
        Intent intent = new Intent();
        intent.putExtra("to_act_reward", p_bd);
        intent.setClass(p_activity, RewardAct.class);
        p_activity.startActivityForResult(intent, 701);
        p_activity.overridePendingTransition(R.anim.fade_in, R.anim.still_300);
    }
}
