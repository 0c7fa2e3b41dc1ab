package extras;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Reads the extras that navigation.ActivityNavigator puts on a v3 intent: a bundle under
 * {@link #EXTRA_KEY} holding the caller's values, the request code and the simple name of the
 * screen that sent it. A missing bundle is logged under the reader's tag and returned as null.
 */
public class IntentExtras {

    public static final String EXTRA_KEY = "extra_key";
    public static final String KEY_REQUEST_CODE = "request_code";
    public static final String KEY_SOURCE = "request_source";

    public static Bundle getBundle(Intent intent, String tag) {
        Bundle bundle = intent == null ? null : intent.getBundleExtra(EXTRA_KEY);
        if (bundle == null) {
            Log.d(tag, "no \"" + EXTRA_KEY + "\" bundle in the intent");
        }
        return bundle;
    }

    /** The request code the sender started with, or -1. */
    public static int getRequestCode(Bundle bundle) {
        return bundle.getInt(KEY_REQUEST_CODE, -1);
    }

    /** Simple class name of the sending screen, e.g. "CalendarActivity". */
    public static String getSource(Bundle bundle) {
        return bundle.getString(KEY_SOURCE);
    }

    /** Logs the keys of the bundle. */
    public static void checkBundle(Bundle bundle) {
        if (bundle != null) {
            Log.d(IntentExtras.class.getSimpleName(), "bundle keys: " + bundle.keySet());
        }
    }

    /** Logs every extra of the intent under the caller's tag. */
    public static void logExtras(Intent intent, String tag) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            Log.d(tag, "intent has no extras");
            return;
        }
        for (String key : extras.keySet()) {
            Log.d(tag, "extra " + key + " = " + extras.get(key));
        }
    }
}
