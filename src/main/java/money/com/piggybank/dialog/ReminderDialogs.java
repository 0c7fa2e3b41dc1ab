/*
 * Builds two themed popup dialogs: one picks a daily reminder hour and turns reminders on or off,
 * and the other takes a six-character coupon code. Each show method inflates a layout, colours it
 * by the stored topic style and wires listeners that call the public static handlers below,
 * passing in the views and dialog they need. The reminder hour lives in a one-element array shared
 * by the minus, plus, enable and disable handlers, so the hour set with the arrows is the hour the
 * buttons later save. Enable and disable store the choice in preferences, upload it for logged-in
 * members, dismiss the dialog and then call the callback.
 */
package money.com.piggybank.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.support.PrefsHelper;
import app.support.SupportUtils;

import callback.AlarmDialogCallback;
import callback.CouponCallback;

import money.com.piggybank.R;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.upload_db.UploadDBApi;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

import org.json.JSONException;
import org.json.JSONObject;

import log.ErrorReporter;

public class ReminderDialogs {
    public static final String TAG = "p2";

    public static void showNotificationDialog(Activity activity, AlarmDialogCallback alarmDialogCallback) {
        // The translucent, title-less theme together with the transparent window background set
        // below lets the inflated layout supply the whole visible frame.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Translucent_NoTitleBar));
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogContent = inflater.inflate(R.layout.dialog_noti, null);

        builder.setView(dialogContent);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true); //點擊視窗以外的地方可以關閉視窗

        //setting
        final int[] hour = {PrefsHelper.getInt(activity, "ntf_clock", 21)};
        ImageView imageViewMinus = (ImageView) dialogContent.findViewById(R.id.img_dialog_noti_minus);
        ImageView imageViewPlus = (ImageView) dialogContent.findViewById(R.id.img_dialog_noti_plus);
        TextView textViewTitle = (TextView) dialogContent.findViewById(R.id.txt_dialog_noti_title);
        TextView textViewTime = (TextView) dialogContent.findViewById(R.id.txt_dialog_noti_time);
        LinearLayout enter = (LinearLayout) dialogContent.findViewById(R.id.ll_enter);
        TextView enterTxt = (TextView) dialogContent.findViewById(R.id.tv_enter);
        LinearLayout off = (LinearLayout) dialogContent.findViewById(R.id.ll_off);
        TextView offTxt = (TextView) dialogContent.findViewById(R.id.tv_off);
        // Shows the stored hour, or 21 when ntf_clock was never set, as e.g. "21：00". The arrow
        // handlers rewrite the label in the same format.
        textViewTime.setText(hour[0] + "：00");

        // Only Default and Darker are styled here; any other topic value keeps the layout's own
        // colours and backgrounds.
        switch (TopicStyleHelper.loadTopicStyle(activity)) {
            case Default:
                //title
                textViewTitle.setTextColor(activity.getResources().getColor(R.color.style_default_calendar_red_light_0));
                //time
                textViewTime.setTextColor(activity.getResources().getColor(R.color.style_default_calendar_red_light_0));
                //enter
                enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default);
                enterTxt.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                //off
                off.setBackgroundResource(R.drawable.dialog_btn_empty_border_default);
                offTxt.setTextColor(activity.getResources().getColor(R.color.style_default_calendar_red_light_0));
                break;
            case Darker:
                //title
                textViewTitle.setTextColor(activity.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                //time
                textViewTime.setTextColor(activity.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                //enter
                enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker);
                enterTxt.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                //off
                off.setBackgroundResource(R.drawable.dialog_btn_empty_border_darker);
                offTxt.setTextColor(activity.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                break;
        }

        //listener
        dialog.setOnCancelListener(dialog1 -> notifyCancel(alarmDialogCallback, dialog1));
        // The same hour array goes to every handler, which lets the lambdas share a value they can
        // change even though they capture only effectively final locals.
        imageViewMinus.setOnClickListener(v -> decrementHour(hour, textViewTime, v));
        imageViewPlus.setOnClickListener(v -> incrementHour(hour, textViewTime, v));
        enter.setOnClickListener(v -> onEnableClick(activity, hour, dialog, alarmDialogCallback, v));
        off.setOnClickListener(v -> onDisableClick(activity, hour, dialog, alarmDialogCallback, v));

        //show the dialog
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Forwards a cancel to the callback's onCancel; the DialogInterface argument is ignored.
     */
    public static void notifyCancel(AlarmDialogCallback alarmDialogCallback, DialogInterface dialog1) {
        alarmDialogCallback.onCancel();
    }

    /**
     * Steps the hour down one with wrap-around: 0 and -1 both go to 23, and any other value drops
     * by one, e.g. 5 becomes 4 and the label reads "4：00".
     */
    public static void decrementHour(int[] hour, TextView textViewTime, View view) {
        if (hour[0] == -1 || hour[0] == 0)
            hour[0] = 23;
        else
            hour[0]--;
        textViewTime.setText(hour[0] + "：00");
    }

    /**
     * Steps the hour up one with wrap-around: 23 and -1 both go to 0, and any other value rises by
     * one, e.g. 22 becomes 23.
     */
    public static void incrementHour(int[] hour, TextView textViewTime, View view) {
        if (hour[0] == -1 || hour[0] == 23)
            hour[0] = 0;
        else
            hour[0]++;
        textViewTime.setText(hour[0] + "：00");
    }

    /**
     * Turns the reminder on at the chosen hour. Preferences are written before the upload and
     * before the dialog closes, so the local setting is kept even when the member is not logged
     * in.
     */
    public static void onEnableClick(Activity activity, int[] hour, AlertDialog dialog, AlarmDialogCallback alarmDialogCallback, View view) {
        // A rapid second tap is dropped, so the preference writes and the upload are not repeated.
        if (SupportUtils.isDoubleClick())
            return;

        PrefsHelper.putInt(activity, "ntf_switch", 1);
        PrefsHelper.putInt(activity, "ntf_clock", hour[0]);

        if (MemberHelper.isLoggedIn(activity)) {
            // The JSON carries switch 1 and the hour. If a put throws, the error is logged and the
            // keys already added are still sent.
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("server_push_switch", 1);
                jobj.put("up_ntf", hour[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
            }

            // Nothing after this call depends on the upload result.
            UploadDBApi.postRequest(activity, UploadDBApi.UploadTable.PREF,
                    MemberHelper.getUserToken(activity), jobj.toString(), (isSuccess, msg) -> {
                        if (isSuccess)
                            new StringBuilder().append("putDBJSONAtServer: put: onPostResult: isSuccess, msg: ").append(msg);
                        else
                            new StringBuilder().append("putDBJSONAtServer: put: onPostResult: fail, msg: ").append(msg);
                    });
        }

        if (dialog.isShowing())
            dialog.dismiss();
        // A null callback is allowed; the dialog still closes and the preferences stay written.
        if (alarmDialogCallback != null)
            alarmDialogCallback.onEnable();

        // With no network, the notification settings dialog is opened after this one is dismissed.
        if (!SupportUtils.isNetworkAvailable(activity)) {
            showNotificationSettings(activity);
        }

        int defaultHour = PrefsHelper.getInt(activity, "ntf_clock", 21);
    }

    /**
     * Mirrors onEnableClick, but stores and uploads -1 as the switch value and calls onDisable.
     * The chosen hour is still saved, so the dialog shows it next time.
     */
    public static void onDisableClick(Activity activity, int[] hour, AlertDialog dialog, AlarmDialogCallback alarmDialogCallback, View view) {
        if (SupportUtils.isDoubleClick())
            return;

        PrefsHelper.putInt(activity, "ntf_switch", -1);
        PrefsHelper.putInt(activity, "ntf_clock", hour[0]);

        if (MemberHelper.isLoggedIn(activity)) {
            JSONObject jobj = new JSONObject();

            try {
                jobj.put("server_push_switch", -1);
                jobj.put("up_ntf", hour[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
            }

            UploadDBApi.postRequest(activity, UploadDBApi.UploadTable.PREF, MemberHelper.getUserToken(activity),
                    jobj.toString(), (isSuccess, msg) -> {
                        if (isSuccess)
                            new StringBuilder().append("putDBJSONAtServer: put: onPostResult: isSuccess, msg: ").append(msg);
                        else
                            new StringBuilder().append("putDBJSONAtServer: put: onPostResult: fail, msg: ").append(msg);
                    });
        }

        if (dialog.isShowing())
            dialog.dismiss();
        if (alarmDialogCallback != null)
            alarmDialogCallback.onDisable();

        if (!SupportUtils.isNetworkAvailable(activity)) {
            showNotificationSettings(activity);
        }

        int defaultHour = PrefsHelper.getInt(activity, "ntf_clock", 21);
    }

    /**
     * Shows the coupon input dialog. Only the enter button submits; a cancel by back just closes
     * the dialog without calling the callback.
     */
    public static void showVipInputDialog(Activity activity, CouponCallback callback) {
        //setting builder
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Translucent_NoTitleBar));
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogContent = inflater.inflate(R.layout.dialog_vip_input, null);

        builder.setView(dialogContent);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        final int defaultHour = PrefsHelper.getInt(activity, "ntf_clock", 21);

        //setting
        TextView title = dialogContent.findViewById(R.id.txt_dialog_vip_input_title);
        EditText editText = dialogContent.findViewById(R.id.edtxt_dialog_vip_input);
        LinearLayout enter = dialogContent.findViewById(R.id.ll_dialog_vip_input_enter);
        // Places the cursor at the start of the field.
        editText.setSelection(0);

        switch (TopicStyleHelper.loadTopicStyle(activity)) {
            case Default:
                //title
                title.setTextColor(activity.getResources().getColor(R.color.style_default_calendar_red_light_0));
                //enter
                enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default);
                break;
            case Darker:
                //title
                title.setTextColor(activity.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                //enter
                enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker);
                break;
        }

        //listener
        enter.setOnClickListener(v -> onVipCodeEnter(editText, activity, dialog, callback, v));

        //show the dialog
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Validates and submits the coupon. The text must be exactly six characters; otherwise a toast
     * appears and the dialog stays open for another try. For example, "AB12C" (5 chars) is
     * rejected, while "AB12CD" passes and goes to the callback untrimmed.
     */
    public static void onVipCodeEnter(EditText editText, Activity activity, AlertDialog dialog, CouponCallback callback, View view) {
        if (SupportUtils.isDoubleClick())
            return;

        String coupon = editText.getText().toString();
        if (coupon.equals("") || coupon.length() < 6 || coupon.length() > 6) {
            SupportUtils.showToastSafely(activity, activity.getString(R.string.msg_input_coupon_error));
            return;
        }

        // The dialog is dismissed before the code is reported, and callback must be non-null at
        // this point.
        if (dialog.isShowing())
            dialog.dismiss();

        callback.onCouponEntered(coupon);
    }

    /**
     * Creates and shows a new NotificationSettingDialog on each call. The reminder handlers call
     * this when the network is unavailable.
     */
    public static void showNotificationSettings(Context context) {
        NotificationSettingDialog settingDialog = new NotificationSettingDialog(context);
        settingDialog.show();
    }
}
