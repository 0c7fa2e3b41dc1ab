package money.com.piggybank.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import app.support.SupportUtils;

import log.ErrorReporter;

/**
 * Opens an intent: link from the points mall (the "add LINE friend" button) in the app it names.
 * When that app is missing, the link's browser_fallback_url is loaded in the page; without one,
 * the app's store page is opened.
 */
public class LineAddHelper {

    public final Activity activity;

    public LineAddHelper(Activity activity) {
        this.activity = activity;
    }

    public void handleUrl(WebView view, String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().recordException(e);
            return;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorReporter.getInstance().recordException(e);
            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
            if (!SupportUtils.isBlank(fallbackUrl)) {
                SupportUtils.loadUrlWithAuth(activity, view, fallbackUrl);
            } else if (!SupportUtils.isBlank(intent.getPackage())) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + intent.getPackage())));
                } catch (ActivityNotFoundException e2) {
                    ErrorReporter.getInstance().recordException(e2);
                }
            }
        }
    }
}
