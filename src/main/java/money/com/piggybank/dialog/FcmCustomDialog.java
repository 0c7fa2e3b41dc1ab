/*
 * A generic two-button dialog that cannot be cancelled. Unlike the amount pickers, the constructor
 * does not show it. Callers use the getters to fill in the title, message and buttons, then call
 * show(). Cancel calls onNegative("cancel", -1, null), and OK calls onPositive("OK", -1, empty
 * Bundle), each after the dialog is dismissed.
 */
package money.com.piggybank.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import money.com.piggybank.R;

import app.support.SupportUtils;

import callback.DialogCallback;

public class FcmCustomDialog extends AlertDialog {

    public static final String TAG = FcmCustomDialog.class.getSimpleName();
    public View view;
    public RelativeLayout dialogLayout;
    public RelativeLayout titleLayout;
    public TextView titleView;
    public RelativeLayout messageLayout;
    public TextView messageView;
    public LinearLayout buttonLayout;
    public TextView cancelView;
    public TextView okView;
    public DialogCallback listener;
    public Activity activity;

    public FcmCustomDialog(Activity activity, DialogCallback callback) {
        super(activity);
        this.activity = activity;
        this.listener = callback;
        view = activity.getLayoutInflater().inflate(R.layout.dialog_fcm_custom, null);
        setView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));//去除圓角背景
        // setCancelable(false) means back and outside taps do nothing, so the listener always
        // hears through one of the two buttons.
        setCancelable(false);
        findViews();
        // findViews must run first, because bindListeners sets listeners on cancelView and okView.
        bindListeners();
    }

    public final void bindListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means a listener that calls show() again finds
                // isShowing false and can reopen the dialog.
                dismiss();
                // The bundle passed here is null, and this button has no double-click check, so
                // repeated taps can call onNegative more than once.
                listener.onNegative("cancel", -1, null);
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the OK button returns early when SupportUtils reports a double click.
                if (SupportUtils.isDoubleClick()) return;
                dismiss();
                Bundle bundle = new Bundle();
                // The bundle is always empty; it exists only to give onPositive its argument.
                listener.onPositive("OK", -1, bundle);
            }
        });
    }

    /**
     * The getters return the bound views so callers can set their text or visibility before
     * show().
     */
    public TextView getCancelButton() {
        return cancelView;
    }

    public TextView getOkButton() {
        return okView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void show() {
        // Shows only while the activity is alive and the dialog is not already on screen.
        if (activity != null && !activity.isFinishing()) {
            if (isShowing()) return;
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // When the activity is finishing, this does nothing.
        if (activity != null && !activity.isFinishing()) {
            if (!isShowing()) return;
            super.dismiss();
        }
    }

    public final void findViews() {
        dialogLayout = (RelativeLayout) view.findViewById(R.id.rl_dlg);
        titleLayout = (RelativeLayout) view.findViewById(R.id.rl_title);
        messageLayout = (RelativeLayout) view.findViewById(R.id.rl_msg);
        buttonLayout = (LinearLayout) view.findViewById(R.id.ll_btn);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        messageView = (TextView) view.findViewById(R.id.tv_msg);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        okView = (TextView) view.findViewById(R.id.tv_ok);
    }
}
