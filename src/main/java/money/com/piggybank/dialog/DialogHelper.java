/*
 * Builds and shows the app's custom dialogs from inflated layouts with transparent window
 * backgrounds, and reports the user's choice through the single-method ResultCallback. Two static
 * flags, agreeService and skipDeepLink, carry checkbox state from a dialog's toggle listener to
 * its confirm handler, and the two checkbox dialogs reset their flag before building the view.
 * showPlanSuccess either routes through showOnMainThread to PlanDialogs on the UI thread or sends
 * a plan request. forceLogout wipes stored session data and then uses showOneOptionDialog to offer
 * a route back to login.
 */
package money.com.piggybank.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.log.PlanRepository;

import java.util.List;

import log.ErrorReporter;

import money.com.piggybank.R;
import money.com.piggybank.activity.MenuAct;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.PlanApiHelper;
import money.com.piggybank.helper.ReferrerHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.UserPrefs;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

import app.support.PrefsHelper;
import app.support.SupportUtils;

import callback.DialogCallback2;

public class DialogHelper {

    /**
     * Checkbox state for the service-terms dialog. Each showBankServiceDialog call resets it to
     * true, and the check icon flips it; being static, it is shared by every open instance.
     */
    public static Boolean agreeService = Boolean.TRUE;
    /**
     * Checkbox state for showTwoOptionDialog. It is written to the skip_deep_link preference only
     * when OK is pressed.
     */
    public static Boolean skipDeepLink = Boolean.FALSE;

    /**
     * Receives a dialog's outcome: true for confirm, and false for decline or cancel in the
     * dialogs that report those.
     */
    public interface ResultCallback {
        void onResult(boolean result);
    }

    /**
     * Asks the user to confirm, with a toggle that stops the question next time. OK saves the
     * toggle and reports true, while Cancel only dismisses and makes no callback.
     */
    public static void showTwoOptionDialog(final Activity activity, String title, String msg, String cancelBtnName, String okBtnName, final ResultCallback callback) {
        // The user chose earlier not to be asked again
        if (PrefsHelper.getBoolean(activity, "skip_deep_link", false)) {
            // Reports true at once without showing anything, so a saved skip behaves the same as
            // pressing OK.
            callback.onResult(true);
            return;
        }
        // Each shown dialog starts with the toggle off, so the icon branch just below begins in
        // the unchecked state.
        DialogHelper.skipDeepLink = false;
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(activity.getLayoutInflater().inflate(R.layout.dialog_bank_two_option, null));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        TextView title_tv = (TextView) dialog.findViewById(R.id.tv_title);
        TextView msg_tv = (TextView) dialog.findViewById(R.id.tv_msg);
        TextView cancel_btn = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView ok_btn = (TextView) dialog.findViewById(R.id.tv_ok);
        ImageView iv_check = (ImageView) dialog.findViewById(R.id.iv_check);
        ImageView iv_check_no = (ImageView) dialog.findViewById(R.id.iv_no_check);

        title_tv.setText(title);
        msg_tv.setText(msg);
        ok_btn.setText(okBtnName);
        cancel_btn.setText(cancelBtnName);

        if (skipDeepLink) {
            iv_check.setVisibility(View.VISIBLE);
            iv_check_no.setVisibility(View.INVISIBLE);
        } else {
            iv_check.setVisibility(View.INVISIBLE);
            iv_check_no.setVisibility(View.VISIBLE);
        }
        // The check icon and the message text share this listener, so tapping either one flips the
        // flag and swaps which of the two icons is visible.
        View.OnClickListener onToggle = v -> {
            skipDeepLink = !skipDeepLink;
            if (skipDeepLink) {
                iv_check.setVisibility(View.VISIBLE);
                iv_check_no.setVisibility(View.INVISIBLE);
            } else {
                iv_check.setVisibility(View.INVISIBLE);
                iv_check_no.setVisibility(View.VISIBLE);
            }
        };
        iv_check.setOnClickListener(onToggle);
        msg_tv.setOnClickListener(onToggle);

        cancel_btn.setOnClickListener(v -> dialog.dismiss());
        ok_btn.setOnClickListener(v -> {
            // Saves the toggle before calling back. A checked box therefore makes later calls
            // return true at the top without showing a dialog.
            PrefsHelper.putBoolean(activity, "skip_deep_link", skipDeepLink);
            callback.onResult(true);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Shows the terms-of-service confirmation, with title and message text taken from string
     * resources. ruleTitle and ruleMsg fill the rule dialog opened by tapping the message. OK
     * reports true only while the agree box is checked, and Cancel dismisses with no callback.
     */
    public static void showBankServiceDialog(final Activity activity, String title, String ruleTitle, String ruleMsg, final DialogHelper.ResultCallback callback) {
        // Each call starts with the box checked, whatever value the previous dialog left in the
        // static flag.
        agreeService = true;
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(activity.getLayoutInflater().inflate(R.layout.dialog_bank_two_option, null));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title_tv = (TextView) dialog.findViewById(R.id.tv_title);
        TextView msg_tv = (TextView) dialog.findViewById(R.id.tv_msg);
        TextView cancel_btn = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView ok_btn = (TextView) dialog.findViewById(R.id.tv_ok);
        ImageView iv_check = (ImageView) dialog.findViewById(R.id.iv_check);
        ImageView iv_check_no = (ImageView) dialog.findViewById(R.id.iv_no_check);

        title_tv.setText(activity.getResources().getText(R.string.dlg_msg_iLeo_goBank_build));
        String txt_rule = activity.getResources().getString(R.string.txt_msg_iLeo_rule);
        // The span covers the four characters that end one before the last. For a 20-character
        // string that is indexes 15 to 18. A string shorter than five characters gives a negative
        // start, which setSpan rejects.
        SpannableStringBuilder builder = new SpannableStringBuilder(txt_rule);
        // Underline the clickable rule name near the end of the message
        builder.setSpan(new UnderlineSpan(), txt_rule.length() - 5, txt_rule.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msg_tv.setText(builder);

        if (agreeService) {
            iv_check.setVisibility(View.VISIBLE);
            iv_check_no.setVisibility(View.INVISIBLE);
        } else {
            iv_check.setVisibility(View.INVISIBLE);
            iv_check_no.setVisibility(View.VISIBLE);
        }

        iv_check.setOnClickListener(v -> {
            agreeService = !agreeService;
            if (agreeService) {
                iv_check.setVisibility(View.VISIBLE);
                iv_check_no.setVisibility(View.INVISIBLE);
            } else {
                iv_check.setVisibility(View.INVISIBLE);
                iv_check_no.setVisibility(View.VISIBLE);
            }
        });
        // Here a tap on the message opens the rule text in a second dialog on top of this one.
        // Only the check icon toggles the box.
        msg_tv.setOnClickListener(v -> showRuleDialog(activity, ruleTitle, ruleMsg, v));

        cancel_btn.setOnClickListener(v -> dialog.dismiss());

        ok_btn.setOnClickListener(v -> {
            // While the box is unchecked, this shows a toast and keeps the dialog open, so the
            // callback fires only after agreement.
            if (!agreeService) {
                SupportUtils.showToastSafely(activity, "請閱讀並勾選同意服務條款！");
                return;
            }
            callback.onResult(true);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Shows ruleTitle and ruleMsg in a full-screen dialog that the ll_btn layout closes. Any
     * exception while building it is printed and passed to ErrorReporter instead of escaping into
     * the click handler.
     */
    private static void showRuleDialog(Activity act, String ruleTitle, String ruleMsg, View v) {
        try {
            Dialog rule_dialog = new Dialog(act);
            rule_dialog.setContentView(act.getLayoutInflater().inflate(R.layout.dialog_bank_service_rule, null));
            rule_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Runs after the content is set and stretches the window to full width and height
            // instead of the dialog's default size.
            rule_dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            TextView tv_rule_msg = (TextView) rule_dialog.findViewById(R.id.tv_rule_msg);
            TextView tv_title = (TextView) rule_dialog.findViewById(R.id.tv_rule_title);
            LinearLayout btn = (LinearLayout) rule_dialog.findViewById(R.id.ll_btn);

            tv_title.setText(ruleTitle);
            tv_rule_msg.setText(ruleMsg);
            btn.setOnClickListener(v2 -> rule_dialog.dismiss());

            rule_dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().logError(e.toString());
        }
    }


    /**
     * Formats the success message from planName and the ntf_clock preference. For an existing plan
     * it shows that message on the UI thread. Otherwise it looks up the plan's server id and sends
     * a request with it, and on that path no dialog is shown from here.
     */
    public static void showPlanSuccess(Activity activity, final String planName, final String planList, final boolean isPlanExist, final ResultCallback callback) {
        String title = activity.getString(R.string.msg_buildPlanSuccess);
        // Falls back to 21 when the preference is unset, and the number is inserted as text in the
        // second format slot.
        String time = String.valueOf(PrefsHelper.getInt(activity, "ntf_clock", 21));
        String msg = String.format(activity.getString(R.string.msg_planBuildSuccess), planName, time);
        final Spannable spannable = new SpannableString(msg);

        if (isPlanExist) {
            showOnMainThread(activity, title, spannable, callback);
        } else {
            List<TablePlan> myPlans = PlanRepository.getAllPlans(activity);
            String id = "";
            // The loop keeps scanning after a match, so with duplicate names the last matching
            // plan's server id is used. With no match, id stays an empty string.
            for (TablePlan plan : myPlans) {
                if (plan.getName().equals(planName)) {
                    id = plan.getServerId();
                }
            }
            // Both handlers are empty, so the outcome of the request is not passed on to the
            // caller.
            PlanApiHelper.sendRequestWithCodes(activity, "SCVJ", id, "", new DialogCallback2() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    /**
     * Clears user prefs, the referrer, subscription data, all cookies and the local tables, then
     * shows a one-button notice whose OK leads to navigateToLogin. The clearing happens before the
     * dialog appears, so it takes effect even if the user never taps OK.
     */
    public static void forceLogout(Activity activity) {
        UserPrefs.clear(activity);
        ReferrerHelper.resetReferrer(activity);
        MemberHelper.clearSubscribeData(activity);
        // The sync manager is created before the removals and synced after them, so the emptied
        // cookie store is flushed. CookieManager performs the removals.
        CookieSyncManager cookies = CookieSyncManager.createInstance(activity);
        CookieManager cookie = CookieManager.getInstance();
        cookie.setAcceptCookie(true);
        cookie.removeSessionCookie();
        cookie.removeAllCookie();
        cookies.sync();
        PiggybankDbHelper.recreateTables(PiggybankDbHelper.getDatabase(activity));
        DialogHelper.showOneOptionDialog(activity, activity.getResources().getString(R.string.msg_cell_msgAdp_title), activity.getResources().getString(R.string.dlg_msg_duplicate_login),
                activity.getResources().getString(R.string.dlg_msg_duplicate_login_btn), result -> navigateToLogin(activity, result));
    }

    /**
     * The result flag is not read. MenuAct opens only when MemberHelper reports no login. The
     * extra under the key source is a nested Bundle whose own source entry is source_must_login,
     * not a plain string.
     */
    private static void navigateToLogin(Activity activity, boolean result) {
        if (!MemberHelper.isLoggedIn(activity)) {
            Intent it = new Intent(activity, MenuAct.class);
            Bundle bundle = new Bundle();
            bundle.putString("source", "source_must_login");
            it.putExtra("source", bundle);
            activity.startActivity(it);
        }
    }

    /**
     * Shows the rating prompt, tinting the title and rate label backgrounds by theme. Confirmation
     * comes from txt_enter, which calls back with true and dismisses; callback may be null.
     */
    public static void showRateDialog(final Activity activity, String appName, ResultCallback callback) {
        Dialog rate_dialog = new Dialog(activity);
        rate_dialog.setContentView(activity.getLayoutInflater().inflate(R.layout.dialog_rate_one_option, null));
        rate_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rate_dialog.setCancelable(true);

        TextView txt_title = (TextView) rate_dialog.findViewById(R.id.txt_dialog_msg_title);
        TextView txt_msg = (TextView) rate_dialog.findViewById(R.id.txt_dialog_msg_description);
        TextView txt_enter = (TextView) rate_dialog.findViewById(R.id.txt_dialog_msg_enter);
        TextView btn_rate = (TextView) rate_dialog.findViewById(R.id.tv_rate);

        TopicStyleHelper.TOPIC topic = TopicStyleHelper.loadTopicStyle(activity);
        // Only the Default and Darker cases set colours, and any other topic leaves the layout's
        // own backgrounds.
        switch (topic) {
            case Default:
                txt_title.setBackgroundColor(activity.getResources().getColor(R.color.style_default_calendar_red_light_0));
                btn_rate.setBackgroundColor(activity.getResources().getColor(R.color.style_default_calendar_red_light_0));
                break;
            case Darker:
                txt_title.setBackgroundColor(activity.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                btn_rate.setBackgroundColor(activity.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                break;
        }

        txt_title.setText(activity.getResources().getString(R.string.txt_title_dlg_rate));
        txt_msg.setText(activity.getResources().getString(R.string.txt_msg_dlg_rate));
        // The rate label is the resource string formatted with appName.
        btn_rate.setText(String.format(activity.getResources().getString(R.string.txt_msg_iLeo_rate), appName));

        txt_enter.setOnClickListener(v -> onRateConfirm(callback, rate_dialog, v));

        rate_dialog.show();
    }

    /**
     * Calls back before dismissing. The null check lets showRateDialog run without a callback.
     */
    private static void onRateConfirm(ResultCallback callback, Dialog dialog, View v) {
        if (callback != null) {
            callback.onResult(true);
        }
        dialog.dismiss();
    }

    /**
     * Shows a one-button notice from any Context, inflating through LayoutInflater.from so it does
     * not need an Activity. An empty title or message hides its view, and OK reports true.
     */
    public static void showOneOptionDialog(Context context, String title, CharSequence msg, String okBtnName, ResultCallback callback) {
        Dialog one_options_dialog = new Dialog(context);
        one_options_dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_one_option, null));
        one_options_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        one_options_dialog.setCancelable(true);

        TextView txt_title = (TextView) one_options_dialog.findViewById(R.id.txt_dialog_msg_title);
        TextView txt_msg = (TextView) one_options_dialog.findViewById(R.id.txt_dialog_msg_description);
        TextView txt_enter = (TextView) one_options_dialog.findViewById(R.id.txt_dialog_msg_enter);

        TopicStyleHelper.TOPIC topic = TopicStyleHelper.loadTopicStyle(context);
        switch (topic) {
            case Default:
                txt_title.setTextColor(context.getResources().getColor(R.color.style_default_calendar_red_light_0));
                break;
            case Darker:
                txt_title.setTextColor(context.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                break;
        }

        // Compared with equals, so title must not be null. An empty title hides the header view
        // instead of leaving it blank.
        if (title.equals("")) {
            txt_title.setVisibility(View.GONE);
        } else {
            txt_title.setText(title);
        }

        // A plain String of length zero hides the message view. Otherwise msg is set as-is, which
        // keeps any spans.
        if (msg.equals("")) {
            txt_msg.setVisibility(View.GONE);
        } else {
            txt_msg.setText(msg);
        }

        // Styled messages may contain links, so make them clickable
        if (msg instanceof Spanned) {
            txt_msg.setMovementMethod(LinkMovementMethod.getInstance());
            txt_msg.setAutoLinkMask(Linkify.WEB_URLS);
        }

        txt_enter.setText(okBtnName);
        // The OK handler dismisses before calling back, the reverse of the order in onRateConfirm.
        txt_enter.setOnClickListener(v -> onOkClick(one_options_dialog, callback, v));

        one_options_dialog.show();
    }

    private static void onOkClick(Dialog one_options_dialog, ResultCallback callback, View v) {
        one_options_dialog.dismiss();
        if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Shows a two-button alert built by AlertDialog around an inflated layout. OK reports true.
     * Cancel, a back press or an outside touch reports false.
     */
    public static void showTwoOptionAlert(Activity act, String title, String msg, String negName, String posName,
                                          final ResultCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        LayoutInflater inflater = act.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_two_option, null);
        builder.setView(dialogLayout);
        AlertDialog dialog = builder.create();
        // getWindow is available once create has run, so the transparent background is applied
        // before show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        RelativeLayout rl_dlg = (RelativeLayout) dialogLayout.findViewById(R.id.rl_dlg);
        TextView tv_title = (TextView) dialogLayout.findViewById(R.id.tv_title);
        TextView tv_msg = (TextView) dialogLayout.findViewById(R.id.tv_msg);
        TextView tv_ok = (TextView) dialogLayout.findViewById(R.id.tv_ok);
        TextView tv_cancel = (TextView) dialogLayout.findViewById(R.id.tv_cancel);

        if (title.equals("")) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(title);
        }

        // A zero-length msg hides the message view. The text set here is replaced just below by a
        // spannable copy of msg.
        if (msg.equals("")) {
            tv_msg.setVisibility(View.GONE);
        } else {
            tv_msg.setText(msg);
        }

        Spannable spannable = new SpannableStringBuilder(msg);
        tv_msg.setText(spannable);

        tv_cancel.setText(negName);
        tv_ok.setText(posName);

        // A back press or outside touch goes through cancel and reports false. The button handlers
        // call dismiss, which does not trigger this listener, so Cancel reports false only once.
        dialog.setOnCancelListener(dialog2 -> onCancelled(callback, dialog2));
        tv_cancel.setOnClickListener(v -> onNegativeClick(callback, dialog, v));

        tv_ok.setOnClickListener(v -> onPositiveClick(callback, dialog, v));
        dialog.show();
    }

    private static void onPositiveClick(ResultCallback callback, AlertDialog dialog, View v) {
        // Drops a tap that SupportUtils treats as a double click. The dialog stays open and no
        // callback is made.
        if (SupportUtils.isDoubleClick()) {
            return;
        }
        if (callback != null) {
            callback.onResult(true);
        }
        dialog.dismiss();
    }


    private static void onNegativeClick(ResultCallback callback, AlertDialog dialog, View v) {
        if (SupportUtils.isDoubleClick()) {
            return;
        }
        if (callback != null) {
            callback.onResult(false);
        }
        dialog.dismiss();
    }

    /**
     * Only reports false, because the cancel has already closed the dialog.
     */
    private static void onCancelled(ResultCallback callback, DialogInterface dialog) {
        if (callback != null) {
            callback.onResult(false);
        }
    }


    /**
     * Posts the dialog with runOnUiThread, which runs at once when already on the UI thread. This
     * lets it be called from background callbacks.
     */
    public static void showOnMainThread(Activity activity, String title, Spannable msg,
                                        final DialogHelper.ResultCallback callback) {
        activity.runOnUiThread(() -> showSpannableDialog(activity, title, msg, callback));
    }

    private static void showSpannableDialog(Activity activity, String title, Spannable msg,
                                            final DialogHelper.ResultCallback callback) {
        // Wraps callback in DialogCallbackAdapter, so success and failure from PlanDialogs reach
        // the caller as true and false.
        PlanDialogs.showNewPlanDialog(activity, title, msg, new DialogCallbackAdapter(callback));
    }
}
