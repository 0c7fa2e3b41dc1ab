package navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import extras.IntentExtras;
import money.com.piggybank.R;

/**
 * Starts the app's screens.
 *
 * Two forms are in use. The named form (key, bundle) puts the bundle under that key, e.g.
 * "to_act_edit", as the v2 screens read it with getBundleExtra(key). The v3 form (bundle, code)
 * puts a copy of the bundle under {@link IntentExtras#EXTRA_KEY}, together with the request code
 * and the simple name of the starting screen, as IntentExtras reads them. Both forms also put the
 * request code in the intent extra "ex_key_req_code".
 */
public class ActivityNavigator {

    public static final String EXTRA_REQUEST_CODE = "ex_key_req_code";

    // region named form

    /** Starts without a result. */
    public static void navigate(Activity activity, Class<?> target, String key, Bundle bundle) {
        activity.startActivity(buildNamedIntent(activity, target, key, bundle, -1));
    }

    public static void navigate(Activity activity, Class<?> target, String key, Bundle bundle, int requestCode) {
        activity.startActivityForResult(buildNamedIntent(activity, target, key, bundle, requestCode), requestCode);
    }

    /** Like navigate with a request code, with the fade-in used when opening detail pages. */
    public static void startForResultWithTransition(Activity activity, Class<?> target, String key, Bundle bundle, int requestCode) {
        navigate(activity, target, key, bundle, requestCode);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.still_300);
    }

    public static Intent buildNamedIntent(Context context, Class<?> target, String key, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, target);
        intent.putExtra(key, bundle);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        return intent;
    }

    // endregion

    // region v3 form

    public static Intent buildIntent(Activity activity, Class<?> target, Bundle bundle, int requestCode) {
        Bundle extras = bundle == null ? new Bundle() : new Bundle(bundle);
        extras.putInt(IntentExtras.KEY_REQUEST_CODE, requestCode);
        extras.putString(IntentExtras.KEY_SOURCE, activity.getClass().getSimpleName());
        Intent intent = new Intent(activity, target);
        intent.putExtra(IntentExtras.EXTRA_KEY, extras);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        return intent;
    }

    public static void navigate(Activity activity, Class<?> target, Bundle bundle, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, target, bundle, requestCode), requestCode);
    }

    // endregion
}
