/*
 * Shows a cancelable, frameless congratulation dialog whose confirm button background follows the
 * saved topic style, and reports the confirm tap through DialogCallback2.onConfirm. A back press
 * closes it without reaching the callback, since no cancel or dismiss listener is set.
 */
package money.com.piggybank.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import callback.DialogCallback2;

import money.com.piggybank.R;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

import app.support.PrefsHelper;
import app.support.SupportUtils;

public class CongratulationDialog {

    public static void showCongratulation(final Activity activity, DialogCallback2 callback) {
        // The translucent theme and transparent window background leave only the layout's own
        // content visible.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, android.R.style.Theme_Translucent_NoTitleBar));
        View view_congra = activity.getLayoutInflater().inflate(R.layout.dialog_congratulation, null);
        builder.setView(view_congra);

        final AlertDialog alertDialog = builder.create();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(true);

        PrefsHelper.getInt(activity, "ntf_clock", 21).intValue();

        RelativeLayout rl_dialog_congra = (RelativeLayout) view_congra.findViewById(R.id.rl_dialog_congra);
        LinearLayout ll_dialog_congra = (LinearLayout) view_congra.findViewById(R.id.ll_dialog_congra);
        TextView txt_dialog_congra_got_it = (TextView) view_congra.findViewById(R.id.txt_dialog_congra_got_it);

        // region [ Topic ]
        TopicStyleHelper.TOPIC style = TopicStyleHelper.loadTopicStyle(activity);
        // Only the Default and Darker topics change the button; any other topic keeps the
        // background defined in the layout.
        switch (style) {
            case Default:
                txt_dialog_congra_got_it.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default);
                break;
            case Darker:
                txt_dialog_congra_got_it.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker);
                break;
            default:
                break;
        }
        // endregion

        txt_dialog_congra_got_it.setOnClickListener(view -> onGotItClick(activity, alertDialog, callback, view));

        // For a finishing activity nothing is shown, so the click listener can never fire and the
        // callback is never invoked.
        if (activity.isFinishing() || alertDialog.isShowing()) return;
        alertDialog.show();
    }

    private static void onGotItClick(Activity activity, AlertDialog alertDialog, DialogCallback2 callback, View view) {
        //防暴連點
        if (SupportUtils.isDoubleClick()) return;

        // The dismiss is skipped for a finishing activity, but onConfirm below still runs, so the
        // caller is notified either way.
        if (!activity.isFinishing() && alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        callback.onConfirm();
    }
}
