/*
 * Shows a dialog with a web view that loads the privacy page. The dialog cannot be dismissed by
 * back or an outside tap; only the agree button closes it, and that calls onConfirm. With no
 * network, onCancel is called at once and nothing is shown.
 */
package money.com.piggybank.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import money.com.piggybank.R;

import app.support.SupportUtils;

import callback.DialogCallback2;

public class PrivacyDialogHelper {

    public static void showPrivacyDialog(final Activity activity, final DialogCallback2 dialogCallBack) {
        // A null activity returns without calling either callback.
        if (activity == null) return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_privacy, null);
        builder.setView(view);
        AlertDialog mDialog = builder.create();
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        LinearLayout mbtn = view.findViewById(R.id.ll_btn);
        WebView webView = view.findViewById(R.id.wbv);
        // The network check comes after the dialog is built, so dismiss is called on a dialog that
        // was never shown before onCancel.
        if (!SupportUtils.isNetworkAvailable(activity)) {
            mDialog.dismiss();
            dialogCallBack.onCancel();
            return;
        }
        String url = "https://www.privacy.example/copyright";
        webView.loadUrl(url);
        // The lambda captures mDialog and the callback, so a tap on agree dismisses this dialog
        // and confirms.
        mbtn.setOnClickListener(v -> onAgreeClicked(mDialog, dialogCallBack, v));
        // If the activity is already finishing, nothing is shown and neither callback is called.
        if (!activity.isFinishing()) {
            // Showing is posted through runOnUiThread, so the method can be called from any
            // thread.
            activity.runOnUiThread(mDialog::show);
        }
    }

    public static void onAgreeClicked(final AlertDialog mDialog, final DialogCallback2 dialogCallBack,
                                      final View view) {
        // Returns early when SupportUtils reports a double click, so onConfirm is called once per
        // real tap.
        if (SupportUtils.isDoubleClick()) return;
        mDialog.dismiss();
        dialogCallBack.onConfirm();
    }

}
