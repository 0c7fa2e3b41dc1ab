/*
 * A ProgressDialog that shows its own wait layout and cannot be cancelled by the user. Its show
 * and dismiss do nothing when the activity is missing or finishing, or when the dialog is already
 * in the requested state.
 */
package money.com.piggybank.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import money.com.piggybank.R;

public class WaitDialog extends ProgressDialog {
    public static final String TAG = WaitDialog.class.getSimpleName();
    public Activity activity;

    public WaitDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    public WaitDialog(Activity context, int theme) {
        super(context, theme);
        this.activity = context;
    }

    /**
     * Called from onCreate after the ProgressDialog setup, so setContentView replaces the default
     * content with the wait layout.
     */
    public final void setupWaitDialog() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_wait);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void dismiss() {
        if (activity == null || activity.isFinishing()) return;
        if (!isShowing()) return;
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupWaitDialog();
    }

    @Override
    public void show() {
        if (activity == null || activity.isFinishing()) return;
        if (isShowing()) return;
        super.show();
    }
}
