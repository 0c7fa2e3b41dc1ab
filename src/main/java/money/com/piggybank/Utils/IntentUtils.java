package money.com.piggybank.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URISyntaxException;

import app.support.ErrorCallbackHelper;
import log.ErrorReporter;

public class IntentUtils {
    public static void openUrl(Context context, String url, OpenUrlCallback callback) {
        if (url.startsWith("https://www.facebook.com")) {
            // 開啟失敗且沒有 callback 時，改用瀏覽器開啟的網址
            String fallbackUrl = url;
            try {
                PackageManager packageManager = context.getPackageManager();
                // getPackageInfo throws when the Facebook package is not installed. That lands in
                // the catch below, so the link opens in a browser or goes to the callback.
                int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;

                //本機裝有舊版Facebook
                if(versionCode < 3002850){
                    Uri uri = Uri.parse("fb://page" + url.substring(url.lastIndexOf("/")));
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    context.startActivity(intent);
                }else {
                    fallbackUrl = url.toLowerCase().replace("www.", "m.");
                    if (!fallbackUrl.startsWith("https"))
                        fallbackUrl = "https://" + fallbackUrl;
                    Uri uri = Uri.parse("fb://facewebmodal/f?href=" + fallbackUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    context.startActivity(intent);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
                // fallbackUrl is still the untouched url when the failure came before the rewrite,
                // such as when the app is missing.
                if (callback == null)
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
                else
                    callback.onError(e, url);
            }
        } else if (url.startsWith("https://line.me/") || url.startsWith("line://ti/p/") || url.startsWith("https://play.google")) {
            if (url.startsWith("https://line.me/") && url.contains("#")) {
                url = url.substring(0, url.lastIndexOf("#"));
            }
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
                try {
                    // Second attempt parses the string as an intent URI and starts whatever intent
                    // it describes.
                    context.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
                } catch (URISyntaxException | ActivityNotFoundException e2) {
                    e.printStackTrace();
                    ErrorReporter.getInstance().log(e2.toString());
                    if (e2 instanceof ActivityNotFoundException && url.startsWith("line://ti/p/")) {
                        String openUrl = "https://line.me/ti/p/" + url.substring(12);
                        if (callback != null)
                            callback.onError(e2, openUrl);
                    } else {
                        if (callback != null)
                            callback.onError(e2, url);
                    }
                }
            } catch (Exception e) {
                // Any other failure of the first attempt is only logged; the callback is not told.
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
            }
        } else {
            if (callback != null)
                callback.onUnsupportedUrl(new UnsupportedUrlException(), url);
        }
    }


    /**
     * Receives the outcome of openUrl when a link cannot be opened as asked; the String argument
     * is the URL the caller may open instead.
     */
    public interface OpenUrlCallback {
        /**
         * 開啟 Facebook 或 Line 發生 error 時會呼叫這個方法。<br>
         * 還是會有其他情況會發生 Throwable，此時也會呼叫這裡。
         *
         * @param throwable
         */
        void onError(Throwable throwable, String fixedUrl);

        /**
         * 給與的 Url 全都不是這裡支援的網址，就會判定為回傳這個。<br>
         * 對於有支援這個網址但是卻要 fallback 的，會在呼叫 onError
         *
         * @param unsupportedUrlException
         */
        default void onUnsupportedUrl(UnsupportedUrlException unsupportedUrlException, String fixedUrl) {
            ErrorCallbackHelper.handleUnsupportedUrl(this, unsupportedUrlException, fixedUrl);
        }
    }

    /**
     * openUrl passes a new instance to onUnsupportedUrl as a value; it is not thrown there.
     */
    public static class UnsupportedUrlException extends IllegalArgumentException {
    }
}
