package app.support;

import money.com.piggybank.Utils.IntentUtils;

/**
 * The shared onUnsupportedUrl of IntentUtils.OpenUrlCallback: a URL that IntentUtils cannot open
 * in another app goes to the callback's onError with the same URL, so the caller's fallback (for
 * example a WebActivity page) opens it.
 */
public class ErrorCallbackHelper {

    public static void handleUnsupportedUrl(IntentUtils.OpenUrlCallback callback,
                                            IntentUtils.UnsupportedUrlException exception, String url) {
        callback.onError(exception, url);
    }
}
