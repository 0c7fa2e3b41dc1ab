package flags;

import com.facebook.FacebookSdk;

/**
 * Switches for the ANR report upload.
 */
public class FeatureFlags {

    /** True when the app limits event and data usage in the Facebook SDK; nothing is sent then. */
    public static boolean isRestricted() {
        return FacebookSdk.getLimitEventAndDataUsage(FacebookSdk.getApplicationContext());
    }
}
