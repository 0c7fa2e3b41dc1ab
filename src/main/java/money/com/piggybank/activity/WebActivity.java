/*
 * Shows a web page whose title and URL come from the launching intent. onCreate finishes at once
 * when no URL is given; otherwise it styles the header, wires the back and reload buttons and
 * loads the URL through SupportUtils.loadUrlWithAuth. Each onResume calls loadPage, which loads
 * from the current intent and then sets it to null, so a later resume reloads only after
 * onNewIntent supplies a new intent. The inner WebViewClient routes navigations: LINE, Play store,
 * Facebook and non-http links leave the WebView, and a sign-in success link stores the member's
 * credentials and closes the activity.
 */
package money.com.piggybank.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import java.util.Set;

import app.databinding.WebPageBinding;

import log.ErrorReporter;

import money.com.piggybank.R;
import money.com.piggybank.model.UserPrefs;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

import app.support.PrefsHelper;
import app.support.SupportUtils;

public class WebActivity extends AppCompatActivity {
    public static final String TAG = "WebActivity";
    public WebPageBinding binding;

    /**
     * Holds the URL of the page most recently started, set in onPageStarted. handleUrl compares
     * links against it, ignoring case, and reloads a matching link instead of following it.
     */
    public String currentUrl = null;
    /**
     * Holds the URL from the intent extras. If it is still null when a page starts, onPageStarted
     * adopts that page's URL so the progress-bar check has something to compare.
     */
    public String fullUrl = null;
    public String title = null;

    /**
     * loadPage sets this after loading a new URL. onPageFinished clears the back history and
     * resets the flag if it sees it set, and the delayed clearWebHistory call does the same.
     */
    public boolean historyClearPending = false;

    //region event handler
    private void onBackClicked(View view) {
        // Steps back through the WebView history while any is left, and otherwise closes the
        // activity. Any exception is reported, and the activity is closed anyway.
        try {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack();
            } else {
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.getInstance().recordException(ex);
            finish();
        }
    }

    private void onReloadClicked(View v) {
        binding.webView.reload();
    }
    //endregion


    private void clearWebHistory() {
        binding.webView.clearHistory();
        historyClearPending = false;
    }


    //region Init web page
    public final void loadPage() {
        // A previous call set the intent to null, so a plain resume returns here without
        // reloading.
        if (getIntent() == null) return;
        readIntentExtras();
        try {
            if (!SupportUtils.isBlank(fullUrl)) {
                SupportUtils.loadUrlWithAuth(this, binding.webView, fullUrl);

                // The delayed clear runs after 1000 ms whether or not the flag is still set.
                binding.webView.postDelayed(() -> clearWebHistory(), 1000L);
                historyClearPending = true;
                // Clearing the intent marks it as used; onNewIntent installs the next one for the
                // following onResume.
                setIntent(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Failures while loading are only logged; the fields read from the extras stay as they
            // are.
            ErrorReporter.getInstance().log(ex.toString());
        }
    }


    //endregion

    //region init views
    public final void bindClickListeners() {
        binding.btnBack.setOnClickListener(this::onBackClicked);
        binding.btnRefresh.setOnClickListener(this::onReloadClicked);
    }

    public final void setupViews() {
        // A blank title leaves the layout's own text in place.
        if (!SupportUtils.isBlank(title)) {
            binding.tvTitle.setText(title);
        }

        binding.progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        TopicStyleHelper.TOPIC topic = TopicStyleHelper.loadTopicStyle(this);
        // The header colour follows the saved topic style: light red for the Default topic, and
        // the darker calendar gradient start colour for any other topic.
        if (topic == TopicStyleHelper.TOPIC.Default) {
            binding.header.setBackgroundResource(R.color.piggy_red_light_1);
        } else {
            binding.header.setBackgroundResource(R.color.style_darker_calendar_bg_gradient_start);
        }
    }

    public final void readIntentExtras() {

        Intent intent = getIntent();
        try {
            // Extras nested in a Bundle under extra_key take precedence. KEYS_TITLE and KEYS_URL
            // are read straight from the intent only when that Bundle is absent. Both paths
            // overwrite title and fullUrl, and a missing key gives null.
            Bundle extras = intent.getBundleExtra("extra_key");
            if (extras == null) {
                title = intent.getStringExtra("KEYS_TITLE");
                fullUrl = intent.getStringExtra("KEYS_URL");
            } else {
                title = extras.getString("KEYS_TITLE");
                fullUrl = extras.getString("KEYS_URL");
            }

        } catch (Exception ex) {
            // If reading fails, title and fullUrl keep their previous values.
            ex.printStackTrace();
            ErrorReporter.getInstance().log(ex.toString());
        }
    }

    public final void setupWebView() {
        binding.webView.setWebViewClient(new UrlRoutingWebViewClient());
        binding.webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = binding.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Appends the app marker and the version name to the WebView's default user agent, so the
        // server can recognise requests from the app.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " android_piggybank/" + SupportUtils.getVersionName(this));
        // The setter for third-party cookies exists only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true);
        }

        // When called from onCreate, this runs only once fullUrl has been checked as not blank.
        SupportUtils.loadUrlWithAuth(this, binding.webView, fullUrl);
    }
    //endregion


    public class UrlRoutingWebViewClient extends WebViewClient {


        /**
         * handleUrl checks these prefixes in order. Every https link also starts with httpPrefix,
         * so only URLs whose text does not begin with http, such as tel: or intent: links, count
         * as non-http.
         */
        public String lineUrlPrefix = "https://line.me";
        public String httpPrefix = "http";
        public String playStorePrefix = "https://play.google";
        public String facebookUrlPrefix = "https://www.facebook.com";
        public String loginSuccessMarker = "appLoginSuccess";

        /**
         * Returns 1 when the URL has been dealt with here and the WebView must not load it.
         * Returns 2 when the base WebViewClient should decide. No other value is returned.
         */
        public final int handleUrl(WebView view, String url) {

            // LINE links, Play store links and non-http links are handed to other apps through
            // ACTION_VIEW. A missing handler only produces a toast and an error report, and the
            // result is still 1.
            if (url.startsWith(lineUrlPrefix) || !url.startsWith(httpPrefix) || url.startsWith(playStorePrefix)) {

                Intent deeplink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(deeplink);
                } catch (ActivityNotFoundException anfe) {
                    SupportUtils.showToastSafely(WebActivity.this, anfe.getMessage());
                    ErrorReporter.getInstance().recordException(anfe);
                }

                return 1;
            } else if (url.startsWith(facebookUrlPrefix)) {

                try {
                    Uri fbUri = null;
                    PackageInfo pInfo = getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    if (pInfo.versionCode >= 3002850) {
                        url = url.toLowerCase().replace("www.", "m.");
                        if (!url.startsWith("https")) {
                            url = "https://" + url;
                        }
                        fbUri = Uri.parse("fb://facewebmodal/f?href=" + url);
                    } else {
                        int index = url.lastIndexOf("/");
                        fbUri = Uri.parse("fb://page" + url.substring(index));
                    }

                    //打開手機 facebook app
                    Intent facebook = new Intent(Intent.ACTION_VIEW, fbUri);
                    startActivity(facebook);

                } catch (Throwable e) {
                    // Lands here when getPackageInfo throws because the Facebook app is absent, or
                    // when launching the fb link fails. The URL, as rewritten so far, is then
                    // opened with a plain view intent.
                    ErrorReporter.getInstance().recordException(e);
                    Uri uri = Uri.parse(url);
                    Intent nativeFacebook = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(nativeFacebook);
                }

                return 1;
            } else if (url.contains(loginSuccessMarker) && SupportUtils.isUrlOnDomain(url, "acme.example")) {
                // Only the sign-in site, where the login page opened here redirects, may sign a member in.
                Uri loginSuccessUri = Uri.parse(url);
                String host = loginSuccessUri.getHost();
                String path = loginSuccessUri.getPath();
                String q = loginSuccessUri.getQuery();
                Set<String> queryParamKeys = loginSuccessUri.getQueryParameterNames();
                // Uri.getQueryParameter returns null for a parameter missing from the link, and
                // that null is passed on to PrefsHelper as given.
                String access_token = loginSuccessUri.getQueryParameter("access_token");
                String username = loginSuccessUri.getQueryParameter("username");
                String userid = loginSuccessUri.getQueryParameter("userid");


                UserPrefs.clear(WebActivity.this);

                PrefsHelper.putString(WebActivity.this, "user_id", userid);
                PrefsHelper.putString(WebActivity.this, "name", username);
                // The username fills both the name entry and the email entry.
                PrefsHelper.putString(WebActivity.this, "email", username);

                PrefsHelper.putString(WebActivity.this, "user_token", access_token);
                PrefsHelper.putString(WebActivity.this, "login_type", getString(R.string.platform_money));
                PrefsHelper.putString(WebActivity.this, "avatar", "");

                // History and cache are cleared before finishing. Result code -201 is set only on
                // this path, so the caller can tell from it that credentials were stored.
                view.clearHistory();
                view.clearCache(true);
                setResult(-201);
                finish();
                return 1;

            } else if (url.equalsIgnoreCase(currentUrl)) {

                // A link to the page already showing is loaded again through loadUrlWithAuth
                // instead of being followed by the WebView.
                SupportUtils.loadUrlWithAuth(WebActivity.this, view, url);
                return 1;

            } else {
                return 2;
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Records each started URL for the same-page check in handleUrl.
            currentUrl = url;
            if (fullUrl == null) fullUrl = url;
            // The progress bar appears only for the page matching fullUrl, ignoring case, so pages
            // reached by following links start without it. onPageFinished hides it for every page.
            if (fullUrl.equalsIgnoreCase(url) && binding.progressBar.getVisibility() == View.INVISIBLE) {
                binding.progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);


            // After this clears the history and resets the flag, later pages keep their history.
            if (historyClearPending) {
                binding.webView.clearHistory();
                historyClearPending = false;
            }

            if (binding.progressBar.getVisibility() == View.VISIBLE) {
                binding.progressBar.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Stopping and blanking the view are each wrapped separately, so a failure in one
            // still lets the other run. The view then steps back if it can and shows one of two
            // toasts, chosen by whether a network is available.
            try {
                view.stopLoading();
            } catch (Exception e) {
                ErrorReporter.getInstance().recordException(e);
            }

            try {
                view.clearView();
            } catch (Exception e) {
                ErrorReporter.getInstance().recordException(e);
            }

            if (view.canGoBack()) {
                view.goBack();
            }
            if (!SupportUtils.isNetworkAvailable(WebActivity.this)) {
                SupportUtils.showToastSafely(WebActivity.this, "\u8acb\u958b\u555fWIFI\u6216\u884c\u52d5\u7db2\u8def\uff01");
            } else {
                SupportUtils.showToastSafely(WebActivity.this, "\u9023\u7dda\u5931\u6557\uff0c\u8acb\u665a\u9ede\u91cd\u65b0\u5617\u8a66");
            }

            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            new StringBuilder().append("shouldOverrideUrlLoading(API 24): url: ").append(request.getUrl().toString());
            // Only API 24 and later route through this overload. Its base implementation forwards
            // to the String overload, which returns false from API 24, so when handleUrl returns 2
            // the WebView loads the URL itself.
            if (Build.VERSION.SDK_INT < 24) return false;

            if (view == null) {
                return false;
            }
            int handleResult = handleUrl(view, request.getUrl().toString());
            if (handleResult == 2) {
                //交給super
                return super.shouldOverrideUrlLoading(view, request);
            } else {
                // Returning true keeps the WebView from loading a URL that handleUrl has already
                // dealt with.
                return handleResult == 1 ? true : false;
            }


        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            // Below API 24 this overload does the routing. From API 24 it returns false, so it
            // neither routes a URL twice nor blocks a load passed on from the request overload.
            if (Build.VERSION.SDK_INT >= 24) return false;

            if (view == null) {
                return false;
            }
            int handleResult = handleUrl(view, url);
            if (handleResult == 2) {
                //交給super
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return handleResult == 1 ? true : false;
            }
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before content is set, and
        // DataBindingUtil.setContentView sets it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_webview2);
        readIntentExtras();
        // With no URL there is nothing to show, so the activity closes before any view setup.
        if (SupportUtils.isBlank(fullUrl)) {
            finish();
            return;
        }

        setupViews();
        bindClickListeners();
        setupWebView();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press of the back key steps back in the WebView history. With no history, or
        // on a repeat, the key goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (event.getRepeatCount() == 0) {

                if (binding.webView.canGoBack() && event.getRepeatCount() == 0) {
                    binding.webView.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets the loadPage call from the following onResume read the new
        // extras.
        setIntent(intent);

    }

    @Override
    public void onResume() {
        super.onResume();

        loadPage();


    }


}
