package sdk;

import android.content.Context;

import com.facebook.FacebookSdk;

/**
 * Context and settings of the Facebook SDK the ANR reporter runs on.
 */
public class SdkContext {

    public static Context getContext() {
        return FacebookSdk.getApplicationContext();
    }

    /** Stored reports are uploaded only while automatic app-event logging is on. */
    public static boolean isReportingEnabled() {
        return FacebookSdk.getAutoLogAppEventsEnabled();
    }
}
