/*
 * Decides whether to prompt for a newer app version and which dialog to use. checkUpdate asks
 * ServerApi.checkAppVersion. onUpdateCheckResult reads the "isNeedUpdate" flag, filters it against
 * stored state and hands it to handleUpdateFlag on the UI thread, which maps it to one of two
 * dialogs. The shared state is a preference keyed by the current version name: it holds the last
 * flag, or "-1" once the user acts on the skippable dialog, and shouldShowUpdate treats "-1" as do
 * not prompt again. When the check fails, the last stored flag is replayed instead.
 */
package money.com.piggybank.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import money.com.piggybank.R;

import org.json.JSONObject;

import log.ErrorReporter;
import app.support.PrefsHelper;
import app.support.SupportUtils;

public class UpdateHelper {

    /**
     * Non-cancelable dialog whose only button opens the store listing, so back cannot dismiss it;
     * it is shown only while the activity is not finishing.
     */
    public static void showUpdateDialog(Activity activity) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
        dlg.setTitle(R.string.title_new_version);
        dlg.setMessage(R.string.msg_new_version_update);
        dlg.setPositiveButton(R.string.dlg_ok, (dialog, paramInt) -> openMarket(activity, dialog, paramInt));
        dlg.setCancelable(false);
        Dialog alertDialog = dlg.create();
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Skippable dialog: both buttons store "-1" for this version, so shouldShowUpdate then returns
     * false and only flags 2 to 5 can bring a dialog back after a successful check.
     */
    public static void showNewVersionDialog(Activity activity) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
        dlg.setTitle(R.string.title_new_version);
        dlg.setMessage(R.string.msg_new_version);
        dlg.setPositiveButton(R.string.btn_goto_now, (dialog, paramInt) -> dismissUpdateAndOpenMarket(activity, dialog, paramInt));
        dlg.setNegativeButton(R.string.btn_pass, (dialog, paramInt) -> dismissUpdate(activity, dialog, paramInt));
        Dialog alertDialog = dlg.create();
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
    }

    public static void handleUpdateOnUiThread(Activity activity, String isUpdateFlag) {
        activity.runOnUiThread(() -> handleUpdateFlag(isUpdateFlag, activity));
    }

    public static void checkUpdate(Activity activity) {
        ServerApi.checkAppVersion(activity,(result, response) -> onUpdateCheckResult(activity, result, response));
    }

    /**
     * True unless the stored value for this version equals "-1" ignoring case; with nothing
     * stored, the default "0" makes it true.
     */
    public static boolean shouldShowUpdate(Context ctx) {
        String lastChecked = PrefsHelper.getString(ctx, SupportUtils.getVersionName(ctx), "0");
        return lastChecked == null || !lastChecked.equalsIgnoreCase("-1");
    }

    /**
     * Stores the current time per version on first use, then returns true and rewrites the
     * timestamp whenever SupportUtils.daysSince reports a non-zero count, so each true result
     * restarts the interval.
     */
    public static boolean isUpdateHintDue(Context ctx) {
        String key = "key_update_hint_time" + SupportUtils.getVersionName(ctx);
        long prefTS = PrefsHelper.getLong(ctx, key, 0);
        if (prefTS == 0) {
            PrefsHelper.putLong(ctx, key, System.currentTimeMillis());
        }
        // prefTS is the value read before any write above, so on the first call daysSince receives
        // 0.
        long daysFromLast = SupportUtils.daysSince(prefTS);
        boolean condition = false;
        if (daysFromLast != 0) {
            PrefsHelper.putLong(ctx, key, System.currentTimeMillis());
            condition = true;
        }
        return condition;
    }

    // ---- Dialog actions (lambda targets) ----
    public static void openMarket(Activity activity, DialogInterface dialog, int paramInt) {
        // A missing store app raises ActivityNotFoundException, which is only logged; the dialog
        // is cancelled either way.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName().toString())));
        } catch (ActivityNotFoundException e) {
            ErrorReporter.getInstance().log(e.toString());
        }
        dialog.cancel();
    }
    public static void dismissUpdateAndOpenMarket(Activity activity, DialogInterface dialog, int paramInt) {
        // The "-1" mark is written before launching the store, so it holds even if the launch
        // fails.
        PrefsHelper.putString(activity, SupportUtils.getVersionName(activity), "-1");
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName().toString())));
        } catch (ActivityNotFoundException e) {
            ErrorReporter.getInstance().log(e.toString());
        }
    }
    public static void dismissUpdate(Activity activity, DialogInterface dialog, int paramInt) {
        PrefsHelper.putString(activity, SupportUtils.getVersionName(activity), "-1");
        dialog.cancel();
    }

    public static void handleUpdateFlag(String isUpdateFlag, Activity activity) {
        // Null or blank flags leave the stored value untouched; any other flag, including "0", is
        // stored for this version before dispatch.
        if (isUpdateFlag == null || SupportUtils.isBlank(isUpdateFlag)) return;

        PrefsHelper.putString(activity, SupportUtils.getVersionName(activity), isUpdateFlag);
        if (isUpdateFlag.equalsIgnoreCase("0")) return;

        // Mapping: 1 and 4 show the skippable dialog; 2 shows the forced one; 3 shows the forced
        // one for logged-in members and the skippable one otherwise; 5 shows the skippable one to
        // members only; other values show nothing.
        if (isUpdateFlag.equalsIgnoreCase("1")) {
            showNewVersionDialog(activity);
        } else if (isUpdateFlag.equalsIgnoreCase("2")) {
            showUpdateDialog(activity);
        } else if (isUpdateFlag.equalsIgnoreCase("3")) {
            if (MemberHelper.isLoggedIn(activity)) {
                showUpdateDialog(activity);
            } else {
                showNewVersionDialog(activity);
            }
        } else if (isUpdateFlag.equalsIgnoreCase("4")) {
            showNewVersionDialog(activity);
        } else if (isUpdateFlag.equalsIgnoreCase("5")) {
            if (MemberHelper.isLoggedIn(activity)) {
                showNewVersionDialog(activity);
            }
        }
    }
    public static void runUpdateFlag(Activity activity, String isUpdateFlag) {
        handleUpdateOnUiThread(activity, isUpdateFlag);
    }

    public static void onUpdateCheckResult(Activity activity, boolean result, JSONObject response) {
        if (result) {
            try {
                String isUpdateFlag = response.getString("isNeedUpdate");
                if (!SupportUtils.isBlank(isUpdateFlag)) {
                    // Short-circuit order matters because isUpdateHintDue rewrites its timestamp
                    // when it returns true, so it runs only when the earlier terms are false.
                    // Example: flag "4" with "-1" stored depends only on the hint interval, while
                    // flag "2" always passes.
                    boolean need = shouldShowUpdate(activity)
                            || isUpdateFlag.equalsIgnoreCase("2")
                            || (isUpdateFlag.equalsIgnoreCase("3") && MemberHelper.isLoggedIn(activity))
                            || (isUpdateFlag.equalsIgnoreCase("4") && isUpdateHintDue(activity))
                            || (isUpdateFlag.equalsIgnoreCase("5") && isUpdateHintDue(activity) && MemberHelper.isLoggedIn(activity));
                    if (need) {
                        PrefsHelper.putString(activity, SupportUtils.getVersionName(activity), isUpdateFlag);
                        handleUpdateOnUiThread(activity, isUpdateFlag);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
            }
        } else {
            // A failed check replays the last stored flag (default "0") unless it is "-1".
            String isUpdateFlag = PrefsHelper.getString(activity, SupportUtils.getVersionName(activity), "0");
            try {
                if (!shouldShowUpdate(activity)) return;
                activity.runOnUiThread(() -> runUpdateFlag(activity, isUpdateFlag));
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
            }
        }
    }
}
