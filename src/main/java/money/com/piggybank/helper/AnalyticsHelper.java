package money.com.piggybank.helper;

import android.content.Context;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import money.com.piggybank.R;

public class AnalyticsHelper {

    public static boolean initialized = false;

    /**
     * The FlurryAgent setup runs only on the first call. Later calls just keep the flag set to true.
     */
    public static void initTracking(Context context){
        if(!initialized){
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .build(context, "YOUR_API_KEY");
        }

        initialized = true;
    }


    /**
     * A null context or event is ignored. The event string is sent to Firebase as both item_id and
     * item name under the fixed event name "event". It also goes to FlurryAgent together with the caller's
     * class name.
     */
    public static void logEvent(Context context, String event) {
        if (context == null || event == null) {
            return;
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("item_id", event);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, event);
        firebaseAnalytics.logEvent("event", params);

        Map<String, String> extParamsForEventTracker = new HashMap<String, String>();
        extParamsForEventTracker.put("Event", event);
        extParamsForEventTracker.put("ClassName", context.getClass().getSimpleName());
        FlurryAgent.logEvent("Event", extParamsForEventTracker);
    }


    /**
     * referrer tracking
     */
    public static void logReferralEvent(Context context, String txnName, String linkUrl){
        // Unlike logEvent, there is no null check here. initTracking is called before FlurryAgent.logEvent here,
        // but logEvent and logScreenView do not call it.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("content_type", "referrer");
        params.putString("item_id", txnName);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, txnName);
        params.putString("referrer_url", linkUrl);
        firebaseAnalytics.logEvent("referrer", params);

        initTracking(context);
        Map<String, String> extParamsForEventTracker = new HashMap<>();
        extParamsForEventTracker.put("referralEvent", txnName);
        extParamsForEventTracker.put("referrer_url", linkUrl);
        FlurryAgent.logEvent("ReferralEvent", extParamsForEventTracker);
    }

    public static void logScreenView(Context context, String screenName) {
        if (context == null || screenName == null) {
            return;
        }

        // The tracker is built from R.xml.global_tracker on every call.
        com.google.android.gms.analytics.Tracker tracker = GoogleAnalytics.getInstance(context)
                .newTracker(R.xml.global_tracker);

        tracker.setScreenName(screenName);

        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("item_id", screenName);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        // content_type holds the calling class's simple name, for example "MenuAct".
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, context.getClass().getSimpleName());
        firebaseAnalytics.logEvent("view", params);

        Map<String, String> extParamsForEventTracker = new HashMap<String, String>();
        extParamsForEventTracker.put("Screen", screenName);
        extParamsForEventTracker.put("className", context.getClass().getSimpleName());
        FlurryAgent.logEvent("Screen", extParamsForEventTracker);
    }

}
