/*
 * Shows a titled web page whose title and URL come from the intent's title and url extras, with a
 * back button and analytics for two particular page titles. onCreate must look up the views before
 * readArguments and showContent use them. showContent sets the title, adds agent and OS query
 * parameters, adds the member's token for the app's own domains, and loads the result through
 * SupportUtils.loadUrlWithAuth. Back steps through the WebView history and finishes with RESULT_OK
 * when none is left.
 */
package money.com.piggybank.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import money.com.piggybank.R;
import money.com.piggybank.helper.AgentUrlHelper;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.MemberHelper;

import log.ErrorReporter;

import app.support.SupportUtils;

public class WebViewAct extends AppCompatActivity {

    public ImageView backButton;
    public TextView titleView;
    public WebView webView;
    public String title;
    public String url;

    private void onBackButtonClicked(View v) {
        // Taps that SupportUtils.isDoubleClick flags are ignored.
        if (SupportUtils.isDoubleClick()) {
            return;
        } else {
            //回上頁
            if (title.equals(this.getString(R.string.msg_bundle_title_missonMilage))) {
                // The mission-mileage page logs a back-button event before going back or closing;
                // other titles log nothing.
                AnalyticsHelper.logEvent(this, "任務里程-點左上back離開");
            }
            goBackOrFinish();
        }
    }

    public void showMissionTip() {
        // Screen-view events are logged only for the mission-mileage title and the save-challenge
        // title.
        if (title.equals(this.getString(R.string.msg_bundle_title_missonMilage))) {
            AnalyticsHelper.logScreenView(this, getString(R.string.msg_bundle_title_missonMilage));
        }
        if (title.equals(this.getString(R.string.msg_personAct_icon_saveChallenge))) {
            AnalyticsHelper.logScreenView(this, getString(R.string.msg_personAct_icon_saveChallenge));
        }

    }

    public void findViews() {
        titleView = (TextView) this.findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.webview);
        backButton = (ImageView) this.findViewById(R.id.iv_back);
    }


    public final void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // RESULT_OK is set only when leaving because the history is used up.
            setResult(Activity.RESULT_OK);
            this.finish();
        }
    }

    public class SimpleWebViewClient extends WebViewClient {

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Http and https links other than LINE and Play store stay in this WebView after
            // AgentUrlHelper rewrites them. Every other link goes to an ACTION_VIEW intent.
            if (!url.startsWith("https://line.me") && url.startsWith("http") && !url.startsWith("https://play.google")) {
                String replace = AgentUrlHelper.buildAgentUrl(WebViewAct.this, url);
                SupportUtils.loadUrlWithAuth(WebViewAct.this, view, replace);

            } else {
                Intent deeplink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(deeplink);

                } catch (ActivityNotFoundException anfe) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Run deeplink Error : ").append(anfe.getMessage());
                    SupportUtils.showToastSafely(WebViewAct.this, anfe.getMessage());
                }
            }
            // Always true, so the WebView never follows a link by itself; each link is either
            // reloaded above or handed off.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }


    public void bindListeners() {

        backButton.setOnClickListener(this::onBackButtonClicked);
    }

    public void showContent() {

        titleView.setText(title);
        setupWebView(url);
    }

    public void readArguments() {
        try {
            // getExtras() returns null when the intent carries no extras, which throws here. The
            // catch then turns blank values into empty strings.
            title = getIntent().getExtras().getString("title", "");

            url = getIntent().getExtras().getString("url");
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
            title = SupportUtils.isBlank(title) ? "" : title;
            url = SupportUtils.isBlank(url) ? "" : url;
        }
    }


    public void setupWebView(String url) {

        webView.setWebViewClient(new SimpleWebViewClient());

        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportMultipleWindows(true);
        // setMediaPlaybackRequiresUserGesture exists from API 17, so from that level media may
        // start without a tap.
        if (Build.VERSION.SDK_INT > 16) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }


        // Visibility reflects the network state only once, at setup.
        if (SupportUtils.isNetworkAvailable(this)) {

            webView.setVisibility(View.VISIBLE);
        } else {

            webView.setVisibility(View.INVISIBLE);
        }
        String fullUrl = url + "?agent=piggybank&os=" + Build.VERSION.SDK_INT;
        // The member's token goes only to the app's own pages opened here (mission log, save
        // challenge); a page of any other site, such as a push message may name, gets none.
        if (SupportUtils.isUrlOnDomain(url, "savings-app.example") || SupportUtils.isUrlOnDomain(url, "service.example"))
            fullUrl += "&" + "access_token=" + MemberHelper.getUserToken(this);

        SupportUtils.loadUrlWithAuth(this, webView, fullUrl);
    }


    @Override
    public void onBackPressed() {
        goBackOrFinish();
        // The event is logged after goBackOrFinish, even when only a history page was left.
        if (title.equals(this.getString(R.string.msg_bundle_title_missonMilage))) {
            AnalyticsHelper.logEvent(this, "任務里程-點原生back離開");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        findViews();
        readArguments();
        showContent();
        bindListeners();
        showMissionTip();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
