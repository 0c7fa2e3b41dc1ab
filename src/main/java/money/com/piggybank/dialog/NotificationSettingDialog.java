/*
 * Asks the user to turn on notifications and offers to open the system notification settings. The
 * constructor sets up the window first and then inflates and binds the content. The settings
 * button opens settings through NetworkUtil and then dismisses. The cancel button only dismisses.
 * show() makes the window transparent and full width each time it is called.
 */
package money.com.piggybank.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import money.com.piggybank.R;

import app.support.NetworkUtil;

/**
 * Dialog explaining that used must enable the notification preference of the app.
 */
public class NotificationSettingDialog extends Dialog {

    public static final String TAG = NotificationSettingDialog.class.getSimpleName();

    /**
     * Always false, so a tap outside never closes the dialog. The back key still can, because
     * setupWindow receives true.
     */
    public final boolean touchOutsideCancel = false;

    public View contentView;
    public View rootLayout;

    public View gotoSettingButton;
    public View cancelButton;

    public NotificationSettingDialog(final Context context) {
        super(context);
        // setupWindow runs before inflateContent because Android requires requestWindowFeature to
        // be called before setContentView.
        setupWindow(true);
        inflateContent(context);
    }

    public final void bindViews(final View contentView) {
        rootLayout = contentView.findViewById(R.id.root_layout_enable_notification_dialog);
        gotoSettingButton = contentView.findViewById(R.id.ll_dialog_goto_setting);
        cancelButton = contentView.findViewById(R.id.img_dialog_noti_cancel);
        // Both listeners are set as the views are bound, so bindViews is the only place the
        // buttons get their actions.
        gotoSettingButton.setOnClickListener(this::onGotoSettingClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    /**
     * User clicked no going to the notification settings.
     */
    private void onCancelClicked(final View button) {
        dismiss();
    }

    /**
     * User clicked that could go to the notification settings.
     */
    private void onGotoSettingClicked(final View button) {
        openSettingsAndDismiss();
    }

    public final void inflateContent(final Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate content and bind.
        contentView = inflater.inflate(R.layout.dialog_enable_notification, null);
        setContentView(contentView);
        bindViews(contentView);
    }

    public final void openSettingsAndDismiss() {
        // Settings are opened before dismissing, and the dismiss still happens if the settings
        // screen does not open.
        NetworkUtil.openNotificationSettings(getContext());
        dismiss();
    }

    /**
     * Common window setup.
     */
    public final void setupWindow(final boolean useCustomTitle) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The title is set to the class name, but FEATURE_NO_TITLE hides the title bar.
        setTitle(TAG);
        // The parameter controls back-key cancel only; outside touches use touchOutsideCancel
        // instead.
        setCancelable(useCustomTitle);
        setCanceledOnTouchOutside(touchOutsideCancel);
    }

    @Override
    public void show() {
        // The window background and size are set after super.show(), so they are applied again on
        // every show.
        super.show();

        final Window window = getWindow();
        if (window != null) {
            // Make background transparent.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // The window fills the screen width and wraps its height to the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

}
