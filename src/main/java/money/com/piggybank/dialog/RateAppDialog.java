package money.com.piggybank.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import money.com.piggybank.R;
import money.com.piggybank.helper.InAppReviewHelper;
import money.com.piggybank.helper.AppPrefs;

import log.ErrorReporter;

/**
 * Dialog showing a confirmation message and option for the user to rate the app.
 */
public class RateAppDialog extends Dialog {

    public static final String TAG = RateAppDialog.class.getSimpleName();

    /**
     * Taken from AppPrefs.getInstance with the constructor's context, and used only to turn off
     * later rating prompts.
     */
    public final AppPrefs ratePreferences;

    public View contentView;
    public CardView cardView;
    public View rootLayout;

    public Button confirmButton;
    public Button cancelButton;

    /**
     * The constructor does not assign this, so it stays null unless a caller sets it; null sends
     * confirm to the store listing.
     */
    public Activity activity;

    public RateAppDialog(final Context context) {
        super(context);
        ratePreferences = AppPrefs.getInstance(context);
        setupWindow(false);
        inflateContent(context);
    }

    public final void bindViews(final View contentView) {
        rootLayout = contentView.findViewById(R.id.root_layout_rate_app_dialog);
        cardView = contentView.findViewById(R.id.cardview_dialog);

        confirmButton = contentView.findViewById(R.id.btn_confirm_store_rate);
        cancelButton = contentView.findViewById(R.id.btn_cancel);

        // The corner radius is set only on Lollipop and later. Older versions keep the layout's
        // radius.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Converts 20dp to pixels for this screen. For example, at a density of 2.0 the radius
            // is 40px.
            float radiusInDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, getContext().getResources().getDisplayMetrics());
            cardView.setRadius(radiusInDP);
        }

        confirmButton.setOnClickListener(this::onConfirmClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    /**
     * User declined rating the app.
     */
    private void onCancelClicked(final View button) {
        // Declining also stops future prompts, not only accepting.
        ratePreferences.setShowAppRating(false);
        dismiss();
    }

    /*
     * User clicked that could store rating.
     */
    private void onConfirmClicked(final View button) {
        rateOrOpenStore();
    }

    public final void inflateContent(final Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate content and bind.
        contentView = inflater.inflate(R.layout.dialog_rate_app, null);
        setContentView(contentView);
        bindViews(contentView);
    }

    public final void openStoreListing() {
        final Context context = getContext();
        String googlePlayUrlStr = String.format("market://details?id=%s", context.getPackageName());

        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrlStr));
        try {
            context.startActivity(googlePlayIntent);
        } catch (android.content.ActivityNotFoundException exception) {
            Toast.makeText(context, R.string.toast_msg_playstore_unavailable, Toast.LENGTH_SHORT).show();
            ErrorReporter.getInstance().log(exception.toString());
        }
        // The flag is cleared whether or not the store opened, so the prompt does not come back.
        ratePreferences.setShowAppRating(false);
        dismiss();
    }

    public final void rateOrOpenStore() {
        if (activity == null) {
            // use google play store
            openStoreListing();
        } else {
            // The review request is delegated to InAppReviewHelper. The dialog then marks rating
            // as done without knowing whether a review was left.
            InAppReviewHelper.requestInAppReview(activity);
            ratePreferences.setShowAppRating(false);
            dismiss();
        }
    }

    /**
     * Common window setup.
     */
    public final void setupWindow(final boolean useCustomTitle) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setTitle(TAG);
        // Passing false makes the back key and outside taps both ineffective, so only the two
        // buttons close the dialog.
        setCancelable(useCustomTitle);
        setCanceledOnTouchOutside(useCustomTitle);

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
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }


    }

}
