/*
 * Builds small themed message dialogs, each around a custom layout with a single enter button.
 * Every show method inflates a layout, makes the window background transparent and colours the
 * title and button from the loaded topic style. It then fills the text and attaches a lambda that
 * dismisses the dialog before acting. showNewPlanDialog and showEditPlanDialog share one layout
 * and report through DialogCallback2.onConfirm. The button in showMessageDialog instead opens a
 * contact email through openCustomerService.
 */
package money.com.piggybank.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import money.com.piggybank.R;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

import app.support.SupportUtils;

import callback.DialogCallback2;

/**
 * Dialog wrappers for 存錢計畫 (saving plan) related flows.
 */
public class PlanDialogs {

    /**
     * Button action for showMessageDialog: starts the contact email, logs an event named after the
     * dialog's title, then closes the dialog.
     */
    public static void openCustomerService(Activity activity, String title, AlertDialog dialogMsg, View v) {
        SupportUtils.sendContactEmail(activity, "PiggyBank 客服信");
        AnalyticsHelper.logEvent(activity, "個人頁-" + title + "(前往)");
        dialogMsg.dismiss();
    }

    /**
     * Show a "new plan" message dialog.
     */
    public static void showNewPlanDialog(Activity activity, String title, Spannable description, final DialogCallback2 dialogCallback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_build_new_plan, null);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // No cancel listener is set, so cancelling the dialog never calls dialogCallback; only the
        // button reaches onConfirm.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txt_title = dialogView.findViewById(R.id.txt_dialog_newplan_title);
        TextView txt_description = dialogView.findViewById(R.id.txt_dialog_newplan_description);
        LinearLayout ll_enter = dialogView.findViewById(R.id.ll_dialog_newplan_enter);

        // Topics other than Default and Darker keep the layout's own title colour and button
        // background.
        switch (TopicStyleHelper.loadTopicStyle(activity)) {
            case Default:
                txt_title.setTextColor(activity.getResources().getColor(R.color.style_default_calendar_red_light_0));
                ll_enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default);
                break;
            case Darker:
                txt_title.setTextColor(activity.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                ll_enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker);
                break;
        }

        txt_title.setText(title);
        txt_description.setText(description);

        ll_enter.setOnClickListener(v -> confirmAndDismiss(dialog, dialogCallback, v));

        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    /**
     * Show a dialog that informs the user they can go edit a plan.
     */
    public static void showEditPlanDialog(Activity activity, final DialogCallback2 dialogCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_build_new_plan, null);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txt_title = dialogView.findViewById(R.id.txt_dialog_newplan_title);
        TextView txt_description = dialogView.findViewById(R.id.txt_dialog_newplan_description);
        LinearLayout ll_enter = dialogView.findViewById(R.id.ll_dialog_newplan_enter);
        TextView txt_enter = dialogView.findViewById(R.id.txt_dialog_newplan_enter);

        switch (TopicStyleHelper.loadTopicStyle(activity)) {
            case Default:
                txt_title.setTextColor(activity.getResources().getColor(R.color.style_default_calendar_red_light_0));
                ll_enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default);
                break;
            case Darker:
                txt_title.setTextColor(activity.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                ll_enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker);
                break;
        }

        // Reuses the new-plan layout, but the description is hidden and the button relabelled,
        // leaving just the title and a go-to button.
        txt_title.setText(R.string.msg_dialog_editPlan_title);
        txt_description.setVisibility(View.GONE);
        txt_enter.setText(R.string.btn_msg_dialog_goTo);

        ll_enter.setOnClickListener(v -> goToAndDismiss(dialog, dialogCallback, v));

        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    /**
     * Message dialog with title/description and a single button that opens customer service.
     */
    public static void showMessageDialog(final Activity activity, String btn, final String title, Spannable description) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        // Uses the separate message layout, whose button text is replaced below with the go-to
        // label whatever the btn argument holds.
        View dialogView = inflater.inflate(R.layout.dialog_msg, null);

        builder.setView(dialogView);
        final AlertDialog dialogMsg = builder.create();
        dialogMsg.setCancelable(true);
        dialogMsg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txt_title = dialogView.findViewById(R.id.txt_dialog_msg_title);
        TextView txt_description = dialogView.findViewById(R.id.txt_dialog_msg_description);
        LinearLayout ll_enter = dialogView.findViewById(R.id.ll_dialog_msg_enter);
        TextView txt_enter = dialogView.findViewById(R.id.txt_dialog_msg_enter);

        switch (TopicStyleHelper.loadTopicStyle(activity)) {
            case Default:
                txt_title.setTextColor(activity.getResources().getColor(R.color.style_default_calendar_red_light_0));
                ll_enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default);
                break;
            case Darker:
                txt_title.setTextColor(activity.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                ll_enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker);
                break;
        }

        txt_title.setText(title);
        txt_description.setText(description);

        txt_enter.setText(R.string.btn_msg_dialog_goTo);


        // The title is captured so the analytics event records which message led the user to
        // customer service.
        ll_enter.setOnClickListener(v -> openCustomerService(activity, title, dialogMsg, v));

        dialogMsg.show();
    }

    /**
     * Same steps as confirmAndDismiss: the dialog is dismissed before onConfirm, so the callback
     * runs after this dialog has closed.
     */
    public static void goToAndDismiss(AlertDialog dialog, final DialogCallback2 dialogCallback, View v) {
        dialog.dismiss();
        dialogCallback.onConfirm();
    }

    /**
     * Dismissing first means anything onConfirm opens, such as another dialog, does not appear
     * over this one.
     */
    public static void confirmAndDismiss(AlertDialog dialog, final DialogCallback2 dialogCallback, View v) {
        dialog.dismiss();
        dialogCallback.onConfirm();
    }
}
