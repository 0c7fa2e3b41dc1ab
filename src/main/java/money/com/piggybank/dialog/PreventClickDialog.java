package money.com.piggybank.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import money.com.piggybank.R;

/**
 * A transparent overlay that cannot be cancelled by back or an outside touch, so the screen
 * beneath it takes no input.
 */
public class PreventClickDialog extends AlertDialog {

    public static final String TAG = PreventClickDialog.class.getSimpleName();
    public Activity activity;

    public PreventClickDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    public final void setupPreventClickView() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_prevent_click);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public void dismiss() {
        // No-op when the activity is destroyed or the dialog is already hidden. A finishing
        // activity still takes its dialog down, so the window does not outlive it.
        if (activity.isDestroyed()) return;
        if (!isShowing()) return;
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the setup, so setContentView replaces the layout AlertDialog installs.
        super.onCreate(savedInstanceState);

        setupPreventClickView();
    }

    @Override
    public void show() {
        if (activity.isFinishing()) return;
        if (isShowing()) return;
        super.show();
    }
}
