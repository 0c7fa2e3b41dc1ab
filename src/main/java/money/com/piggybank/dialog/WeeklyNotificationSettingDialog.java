/*
 * Asks the user to turn on notifications as part of a weekly reminder, and logs analytics for each
 * outcome. show() stores the current time under "pref_time_prompt_notification_dialog" and logs a
 * display event. The overridden dismiss() logs a leave event. openSettingsAndDismiss logs a
 * go-to-settings event and calls super.dismiss() directly so the leave event is not logged as
 * well.
 */
package money.com.piggybank.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import money.com.piggybank.R;
import money.com.piggybank.helper.AnalyticsHelper;

import app.support.NetworkUtil;
import app.support.PrefsHelper;

public class WeeklyNotificationSettingDialog extends Dialog {

    public static final String TAG = WeeklyNotificationSettingDialog.class.getSimpleName();

    /**
     * Always false, so outside taps never close the dialog. The back key can, because setupWindow
     * receives true.
     */
    public final boolean touchOutsideCancel = false;

    public View contentView;
    public View rootLayout;

    public View okButton;
    public View nextTimeButton;

    public WeeklyNotificationSettingDialog(final Context context) {
        super(context);
        // setupWindow runs before inflateContent because Android requires requestWindowFeature to
        // be called before setContentView.
        setupWindow(true);
        inflateContent(context);
    }

    public final void bindViews(final View contentView) {
        rootLayout = contentView.findViewById(R.id.root_layout_enable_notification_dialog);
        okButton = contentView.findViewById(R.id.tv_ok);
        nextTimeButton = contentView.findViewById(R.id.tv_next_time);
        okButton.setOnClickListener(this::onOkClicked);
        nextTimeButton.setOnClickListener(this::onNextTimeClicked);
    }

    /**
     * User clicked no going to the notification settings.
     */
    private void onNextTimeClicked(final View button) {
        // This goes through the overridden dismiss(), so the leave event is logged.
        dismiss();
    }

    /**
     * User clicked that could go to the notification settings.
     */
    private void onOkClicked(final View button) {
        openSettingsAndDismiss();
    }

    public final void inflateContent(final Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate content and bind.
        contentView = inflater.inflate(R.layout.dialog_daily_notification_setting, null);
        setContentView(contentView);
        bindViews(contentView);
    }

    @Override
    public void dismiss() {
        // Every close through this override logs the leave event, whichever button or key caused
        // it.
        super.dismiss();
        AnalyticsHelper.logEvent(getContext(), "每週提醒開啟通知-離開(不前往)");
    }

    public final void openSettingsAndDismiss() {
        // Settings are opened before the event is logged and the dialog closes.
        NetworkUtil.openNotificationSettings(getContext());
        AnalyticsHelper.logEvent(getContext(), "每週提醒開啟通知-前往設定");
        // Calling super.dismiss() skips the override, so going to settings logs only its own event
        // and not the leave event.
        super.dismiss();
    }

    /**
     * Common window setup.
     */
    public final void setupWindow(final boolean useCustomTitle) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setTitle(TAG);
        setCancelable(useCustomTitle);
        setCanceledOnTouchOutside(touchOutsideCancel);
    }

    @Override
    public void show() {
        super.show();
        // Saves the wall-clock time in milliseconds each time the dialog is shown, overwriting the
        // previous value.
        PrefsHelper.putLong(getContext(), "pref_time_prompt_notification_dialog", System.currentTimeMillis());
        AnalyticsHelper.logEvent(getContext(), "每週提醒開啟通知-對話框顯示");
        final Window window = getWindow();
        // The window background and size are set after super.show(), so they are applied again on
        // every show.
        if (window != null) {
            // Make background transparent.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

}
