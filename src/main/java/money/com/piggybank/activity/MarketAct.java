/*
 * Shows a points-mall web page in a WebView under a native toolbar that displays the member's
 * point balance. onCreate sends logged-out users to a login screen, reads the launching intent to
 * pick a deep-link URL and a return target, then builds the views, configures the WebView and
 * loads the mall URL. The inner WebViewClient routes each navigation: some URLs stay in the page,
 * others start native screens or external apps, and a pending marketUrl is loaded once after a
 * page first becomes visible. Back presses walk the web history first and only then finish with a
 * result chosen by intentSource. The point balance is cached in preferences and refreshed from the
 * server.
 */
package money.com.piggybank.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.URISyntaxException;

import extras.IntentExtras;
import log.ErrorReporter;
import money.com.piggybank.R;
import money.com.piggybank.helper.AgentUrlHelper;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.LineAddHelper;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.ServerApi;
import money.com.piggybank.model.ObjBannerData;
import money.com.piggybank.model.ObjFCMKeyValue;
import money.com.piggybank.model.ObjPiggyBoard;
import money.com.piggybank.service.BrightnessService;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.support.PrefsHelper;
import app.support.SupportUtils;

public class MarketAct extends AppCompatActivity {

    /**
     * Passed as the tag to IntentExtras.getBundle both when reading the launch intent and when
     * deciding whether to reuse it for the login screen.
     */
    public static String TAG = "MarketAct";
    public RelativeLayout toolbar;
    public ImageView pointIcon;
    public TextView pointText;
    public TextView backButton;
    public WebView webView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Static entry point used by MarketWebViewClient when the page asks for the task list; it
     * simply forwards to startAchievement on the given activity.
     */
    public static void launchAchievement(MarketAct activity) {
        activity.startAchievement();
    }

    /**
     * Only acts when the user picked the go-to-setting button; opens the system write-settings
     * screen for this package so BrightnessService can later be started.
     */
    private void requestWriteSettings(boolean goToSetting) {
        if (goToSetting) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void onBackClick(View v) { //back/close
        goBackPage();
    }

    /**
     * Guarded so that calling it after the spinner has already stopped does nothing.
     */
    private void stopRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Reloads the current URL with auth rather than calling webView.reload(), and stops the
     * pull-to-refresh spinner after a fixed 500 ms whether or not the page has finished loading.
     */
    private void reloadPage() {
        if (webView != null) {
            String currentUrl = webView.getUrl();
            SupportUtils.loadUrlWithAuth(this, webView, currentUrl);
        }
        final MarketAct act = this;
        new Handler().postDelayed(() -> act.stopRefresh(), 500);// delay 500 ms stop refreshing
    }

    /**
     * Receives true when the user taps the go-to-setting button and false for the negative button.
     */
    public interface PermitCallback {
        void onResult(boolean goToSetting);
    }

    /**
     * Both dialog handlers report the choice first and then cancel the dialog.
     */
    public static void onPositiveClick(PermitCallback callback, DialogInterface dialog, int which) {
        callback.onResult(true);
        dialog.cancel();
    }

    public static void onNegativeClick(PermitCallback callback, DialogInterface dialog, int which) {
        callback.onResult(false);
        dialog.cancel();
    }

    /**
     * Unlike refreshPoint, this leaves the text size as it was last set by adjustPointTextSize.
     */
    private void showPoint(int point) {
        pointText.setText(SupportUtils.formatWithCommas(point));
    }

    private void showNetworkError() {
        SupportUtils.showToastSafely(this,
                getString(R.string.msg_warn_network_is_bad));
    }

    /**
     * Callback for ServerApi.fetchWallet; UI work is posted with runOnUiThread so the result can
     * arrive on any thread. On success the value is cached under "point" before it is shown; if
     * the response lacks an int "point", the JSONException is only printed and neither the cache
     * nor the label changes.
     */
    private void handlePointResult(boolean isSuccess, JSONObject rObj) {
        try {
            if (isSuccess) {
                final int fetchedPoint = rObj.getInt("point");
                PrefsHelper.putInt(getApplicationContext(), "point", fetchedPoint);
                runOnUiThread(() -> {
                    showPoint(fetchedPoint);
                });
            } else {
                runOnUiThread(() -> {
                    showNetworkError();
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is cancelable, so closing it with back or an outside tap runs neither button
     * handler and the callback is never invoked.
     */
    public static void showPermitDialog(Context context, PermitCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.msg_hintAct_title_permitDialog);
        builder.setMessage(R.string.msg_hintAct_msg_permitDialog);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.btn_msg_dialog_goToSetting,
                (dialog, which) -> onPositiveClick(callback, dialog, which));
        builder.setNegativeButton(R.string.btn_msg_dialog_negative,
                (dialog, which) -> onNegativeClick(callback, dialog, which));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Pending deep-link URL set by checkIntentSource; onPageCommitVisible loads it once and then
     * resets it to "" so later pages don't reload it. null or "" means nothing is pending.
     */
    public String marketUrl;
    /**
     * Recorded right after the first load call; onPageFinished compares against it to decide
     * whether the back button reads as back or as last page.
     */
    public String initialUrl;
    public ProgressBar progressBar;
    /**
     * Chosen in checkIntentSource and read by goBackPage to pick which caller screen receives the
     * result.
     */
    public String intentSource;//source_act_menu, source_act_person

    /**
     * Shrinks the font as the balance grows so wide numbers fit the toolbar: 950 gives 20, 12345
     * gives 17, 250000 gives 16, and any value below 100, including negatives, gives 22.
     */
    public final void adjustPointTextSize(TextView tv, int point) {
        if (point < 100) {
            tv.setTextSize(22);
        } else if (point < 1000) {
            tv.setTextSize(20);
        } else if (point < 10000) {
            tv.setTextSize(19);
        } else if (point < 100000) {
            tv.setTextSize(17);
        } else {
            tv.setTextSize(16);
        }
    }

    /**
     * getUrl() is null before any page has loaded, in which case back is handled natively even if
     * canGoBack reports history.
     */
    public boolean canGoBackInWeb() {
        return webView != null && webView.getUrl() != null && webView.canGoBack();
    }

    /**
     * Only starts BrightnessService when the stored "isLit" flag differs from the requested state:
     * stored false with isLit true starts it, stored true with isLit true does nothing. Without
     * write-settings permission it shows the permission dialog instead.
     */
    public void toggleBrightness(boolean isLit) {
        if (SupportUtils.canWriteSettings(MarketAct.this)) {
            Intent intent = new Intent(MarketAct.this, BrightnessService.class);
            intent.putExtra("onClick", true);
            Boolean isBatterySaverMode = PrefsHelper.getBoolean(MarketAct.this, "isLit", false);
            if (isBatterySaverMode != isLit) {
                startService(intent);
            }
        } else {
            showPermitDialog(MarketAct.this, goToSetting -> this.requestWriteSettings(goToSetting));
        }
    }

    /**
     * Two intent shapes are accepted: when IntentExtras finds no bundle under TAG, the
     * "to_act_market" bundle supplies a source plus an optional object carrying a URL suffix;
     * otherwise only "request_source" is read. In onCreate this runs before initViews, so webView
     * is still null there and the chosen URL waits in marketUrl for onPageCommitVisible; after a
     * successful login it runs again with the WebView in place.
     */
    public final void checkIntentSource() {
        // Reset first so any exception below leaves an empty source, which goBackPage treats as
        // its default case and simply finishes.
        intentSource = "";

        Intent it = getIntent();
        Bundle extras = IntentExtras.getBundle(it, TAG);
        try {
            if (extras == null) {

                final Bundle bundle = it.getBundleExtra("to_act_market");
                final String strSource = bundle.getString("source");
                switch (strSource) {
                    case "source_act_menu":
                        intentSource = "source_act_menu";
                        ObjFCMKeyValue objFCMKeyValue = (ObjFCMKeyValue) bundle.getSerializable("key_obj_fcm_to_market");
                        final ObjPiggyBoard objPiggyBoard = (ObjPiggyBoard) bundle.getSerializable("key_obj_piggyboard_to_market");
                        if (objPiggyBoard != null) {
                            final String strSuffix = objPiggyBoard.getStrSuffix();
                            // A null suffix returns early, leaving marketUrl as it was.
                            if (strSuffix == null) return;

                            // An empty suffix means the mall home page built by buildMarketUrl;
                            // otherwise the suffix is appended to the mall host, for example
                            // "/invoice/kuo" gives the host followed by "/invoice/kuo".
                            if (strSuffix.equals("")) {
                                marketUrl = buildMarketUrl();
                            } else {
                                marketUrl = "https://www.pointmall.example" + strSuffix;
                            }

                            // Loads directly only when the WebView already exists; marketUrl stays
                            // set, so onPageCommitVisible also loads it with agent parameters once
                            // a page is visible.
                            if (webView != null) {
                                SupportUtils.loadUrlWithAuth(this, webView, marketUrl);
                            }

                        } else if (objFCMKeyValue != null) {
                            final String strSuffix = objFCMKeyValue.getFcm_suffix();
                            if (strSuffix == null) return;

                            if (strSuffix.equals("")) {
                                marketUrl = buildMarketUrl();
                            } else {
                                marketUrl = "https://www.pointmall.example" + strSuffix;
                            }

                            if (webView != null) {
                                // Only this notification path adds agent parameters before the
                                // direct load; the board path above loads marketUrl as built.
                                String updatedUrl = AgentUrlHelper.buildAgentUrl(this, marketUrl);// add agent for android app
                                SupportUtils.loadUrlWithAuth(this, webView, updatedUrl);
                            }

                        } else {
                            // With neither object present nothing is pending, so
                            // onPageCommitVisible loads nothing extra.
                            marketUrl = null;
                        }
                        break;

                    case "source_act_person":
                        intentSource = "source_act_person";
                        ObjBannerData objBannerData = (ObjBannerData) bundle.getSerializable("key_obj_banner_to_market");
                        // This path never loads directly and relies on onPageCommitVisible to open
                        // the suffix URL.
                        if (objBannerData != null) {
                            final String strSuffix = objBannerData.getMarketSuffix();
                            if (strSuffix == null) return;

                            if (strSuffix.equals("")) {
                                marketUrl = buildMarketUrl();
                            } else {
                                marketUrl = "https://www.pointmall.example" + strSuffix;
                            }
                        }
                        break;

                    default:
                        String strE4 = "checkIntentSource: #-ERROR: strSource" + " out range, strSource: " + strSource;
                        break;
                }
            } else {
                intentSource = extras.getString("request_source");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }

    }

    /**
     * Called from initViews and again from every onResume, so a login completed on another screen
     * shows the balance when the user comes back.
     */
    public final void updatePointVisibility() {
        if (!MemberHelper.isLoggedIn(this)) {
            pointIcon.setVisibility(View.GONE);
            pointText.setVisibility(View.GONE);
        } else {
            pointIcon.setVisibility(View.VISIBLE);
            pointText.setVisibility(View.VISIBLE);
            refreshPoint();
        }
    }

    /**
     * Runs in initViews after setupWebView has already issued the first load.
     */
    public final void clearWebCache() {
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearFormData();
    }


    /**
     * Logged-in users get the access token in the query; both forms carry the app version and SDK
     * level, for example version name V on SDK 30 ends with "agent=piggybank/V&os=30".
     */
    public String buildMarketUrl() {
        if (MemberHelper.isLoggedIn(this)) {
            return "https://www.pointmall.example/invoice/mall?access_token=" + MemberHelper.getUserToken(this)
                    + "&agent=piggybank/" + SupportUtils.getVersionName(this)
                    + "&os=" + android.os.Build.VERSION.SDK_INT;
        } else {
            return "https://www.pointmall.example/invoice/mall" + "?agent=piggybank/"
                    + SupportUtils.getVersionName(this) + "&os=" + android.os.Build.VERSION.SDK_INT;
        }
    }

    public void goBackPage() {
        if (webView == null) {
            finish();
        } else {
            // Leaving a page whose URL contains "type=seven" asks for brightness off, mirroring
            // the toggleBrightness(true) made when such a page was opened.
            if (webView.getUrl() != null && webView.getUrl().contains("type=seven")) {
                toggleBrightness(false);
            }

            if (canGoBackInWeb()) {
                webView.goBack();
            } else {
                // Reached only when the WebView has no history left; both known callers get
                // RESULT_CANCELED with a bundle whose source is "source_act_market" before this
                // activity finishes.
                switch (intentSource) {
                    case "source_act_person":
                        Bundle personAct = new Bundle();
                        personAct.putString("source", "source_act_market");
                        Intent returnToPerson = new Intent();
                        returnToPerson.putExtra("to_act_market", personAct);
                        returnToPerson.setClass(this, PersonalAct.class);
                        setResult(RESULT_CANCELED, returnToPerson);
                        finish();
                        break;

                    case "source_act_menu":
                        Bundle menuAct = new Bundle();
                        menuAct.putString("source", "source_act_market");
                        Intent returnToMenu = new Intent();
                        returnToMenu.putExtra("to_act_market", menuAct);
                        returnToMenu.setClass(this, MenuAct.class);
                        setResult(RESULT_CANCELED, returnToMenu);
                        finish();
                        break;

                    default:
                        String strE5 = "goBackPage: mIntentSource" + " out range, mIntentSource: " + intentSource;
                        finish();
                        break;
                }

                // Logged only when back leaves the mall, not when it steps back inside the web
                // history.
                AnalyticsHelper.logEvent(this, "商城點選-點左上back");
            }
        }
    }

    public final void setListeners() {
        // Both the toolbar back button and the system back key end up in goBackPage.
        backButton.setOnClickListener(v -> onBackClick(v));
        refreshLayout.setOnRefreshListener(() -> {
            reloadPage();
        });
    }

    /**
     * Order matters: toolbar must be found before applyTopicStyle, webView before setupWebView and
     * clearWebCache, and pointIcon and pointText before updatePointVisibility.
     */
    public final void initViews() {
        toolbar = (RelativeLayout) findViewById(R.id.toolbar_market);
        pointIcon = (ImageView) findViewById(R.id.iv_point);
        pointText = (TextView) findViewById(R.id.tv_point);
        backButton = (TextView) findViewById(R.id.tv_market_back);
        webView = (WebView) findViewById(R.id.webview_market);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.rfl_wv);

        progressBar = (ProgressBar) findViewById(R.id.pb_webview);
        // Tints the indeterminate spinner with the primary color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources()
                        .getColor(R.color.colorPrimary),
                android.graphics.PorterDuff.Mode.SRC_IN);


        applyTopicStyle();
        setupWebView();
        clearWebCache();
        updatePointVisibility();
    }

    public final void startAchievement() {
        // Request code 700 is matched in onActivityResult, where results 801 and 802 are forwarded
        // to this activity's caller.
        startActivityForResult(new Intent(this, AchievementAct.class), 700);
    }

    /**
     * When no bundle under TAG exists, the launching intent is reused so its original extras
     * travel to the login screen alongside "to_act_hint_login"; request code 6100 is matched in
     * onActivityResult.
     */
    public void startHintLogin() {
        Bundle extraS = new Bundle();
        extraS.putString("source", "source_act_market");
        Intent i;
        if (IntentExtras.getBundle(getIntent(), TAG) == null) {
            //If the activity object have not been destroyed by the system,
            //getIntent() will return the same intent that is created initially by the onCreate()
            i = getIntent();
        } else {
            i = new Intent();
        }
        i.putExtra("to_act_hint_login", extraS);
        i.setClass(this, HintLoginAct.class);
        startActivityForResult(i, 6100);
        overridePendingTransition(R.anim.fade_in, R.anim.still_300);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From the task screen, OK, canceled and 800 keep the mall open, while 801 and 802 are
        // passed up unchanged to the caller with a "to_act_menu" bundle, closing the mall.
        if (requestCode == 700) {
            switch (resultCode) {
                case RESULT_OK:
                case RESULT_CANCELED:
                    break;

                case 800:
                    //do nothing
                    break;

                case 801:
                    Bundle extraS801 = new Bundle();
                    extraS801.putString("source", "source_act_market");
                    Intent i801 = new Intent();
                    i801.putExtra("to_act_menu", extraS801);
                    i801.setClass(this, MenuAct.class);
                    setResult(801, i801);
                    finish();
                    break;

                case 802:
                    Bundle extraS802 = new Bundle();
                    extraS802.putString("source", "source_act_market");
                    Intent i802 = new Intent();
                    i802.putExtra("to_act_menu", extraS802);
                    i802.setClass(this, MenuAct.class);
                    setResult(802, i802);
                    finish();
                    break;

                default:
                    String strE90 = "onActivityResult: resultCode => " + resultCode;
                    break;
            }

        } else if (requestCode == 6100) {
            switch (resultCode) {
                case RESULT_OK:
                    checkIntentSource();
                    break;

                case RESULT_CANCELED:
                    Bundle extraS = new Bundle();
                    extraS.putString("source", "source_act_market");
                    Intent i = new Intent();
                    i.putExtra("to_act_menu", extraS);
                    i.setClass(this, MenuAct.class);
                    setResult(RESULT_CANCELED, i);
                    finish();
                    break;

                default:
                    String strE = "onActivityResult: resultCode => " + resultCode;
                    break;
            }
        }
    }

    /**
     * super.onBackPressed() is not called; goBackPage decides whether to step back in the page or
     * finish. The analytics event is logged on every system back, including in-web steps.
     */
    @Override
    public void onBackPressed() {

        goBackPage();
        AnalyticsHelper.logEvent(this, "商城點選-點原生back");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
        AnalyticsHelper.logScreenView(this, "點數商城");

        // The login screen is requested first, but setup below still runs so the mall is ready
        // underneath when the user returns.
        if (!MemberHelper.isLoggedIn(this)) {
            startHintLogin();// login
        }

        // Must precede initViews so intentSource and marketUrl are known before setupWebView
        // triggers the first page, whose commit then loads marketUrl.
        checkIntentSource();
        initViews();
        setListeners();
    }

    /**
     * Returning to a "type=seven" page asks for brightness on again, and the balance is refreshed
     * each time the screen comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webView != null &&
                webView.getUrl() != null &&
                webView.getUrl().contains("type=seven")) {
            toggleBrightness(true);
        }

        updatePointVisibility();
    }

    /**
     * Shows the cached balance immediately, sized for its width, and then asks the server for the
     * current value, which handlePointResult displays when it arrives.
     */
    public void refreshPoint() {
        if (pointText == null) return;

        int fetchedPoint = PrefsHelper.getInt(this, "point", 0);
        adjustPointTextSize(pointText, fetchedPoint);
        pointText.setText(SupportUtils.formatWithCommas(fetchedPoint));
        fetchPoint();
    }

    /**
     * Topics other than Default and Darker leave the toolbar color from the layout.
     */
    public final void applyTopicStyle() {
        TopicStyleHelper.TOPIC topic = TopicStyleHelper.loadTopicStyle(this);

        switch (topic) {
            case Default:
                toolbar.setBackgroundColor(getResources().getColor(
                        R.color.style_default_calendar_bg_gradient_start));
                break;

            case Darker:
                toolbar.setBackgroundColor(getResources().getColor(
                        R.color.style_darker_calendar_bg_gradient_start));
                break;

            default:
                break;
        }
    }

    /**
     * Enables JavaScript, pop-up windows and DOM storage for the mall page and installs
     * MarketWebViewClient so every navigation passes through handleUrlLoading.
     */
    public void setupWebView() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new MarketWebViewClient());
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        try {
            String url = buildMarketUrl();
            SupportUtils.loadUrlWithAuth(this, webView, url);

        } catch (Exception e) {
            e.printStackTrace();
            String failSafeUrl = "https://www.pointmall.example/invoice/mall" + "?agent=piggybank/"
                    + SupportUtils.getVersionName(this) + "&os=" + android.os.Build.VERSION.SDK_INT;
            SupportUtils.loadUrlWithAuth(this, webView, failSafeUrl);
        }

        initialUrl = webView.getUrl(); // save the first loaded page.
    }

    /**
     * Any exception while starting the request is only printed, leaving the cached balance on
     * screen.
     */
    public void fetchPoint() {
        try {
            ServerApi.fetchWallet(MemberHelper.getUserToken(this),
                    (isSuccess, rObj) -> handlePointResult(isSuccess, rObj));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Decides for each navigation whether the WebView loads the URL itself or the app handles it,
     * and keeps the spinner and back-button label in step with page loads.
     */
    public class MarketWebViewClient extends WebViewClient {

        /**
         * Both overloads, the string one and the request one, route to handleUrlLoading so the
         * rules are the same on every API level.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrlLoading(view, url);
        }

        /**
         * Loads any pending marketUrl with agent parameters once a page is visible, then clears it
         * so this fires only once per deep link.
         */
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            final String strUrl = marketUrl;
            if (strUrl != null && !strUrl.equals("")) {
                String updateUrl =
                        AgentUrlHelper.buildAgentUrl(MarketAct.this, marketUrl);
                SupportUtils.loadUrlWithAuth(MarketAct.this, webView, updateUrl);
                marketUrl = "";
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            return handleUrlLoading(view, url);
        }

        /**
         * Returns true when the app has handled the URL and false to let the WebView load it.
         * Checks run in order and the first match wins. Branches that call loadUrlWithAuth and
         * then return true cancel the WebView's own navigation and reload the URL through the
         * helper instead.
         */
        public final boolean handleUrlLoading(WebView view, String url) {

            if (progressBar.getVisibility() == View.INVISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }

            if (url.contains("type=seven")) {
                toggleBrightness(true);
            }

            if (url.contains("/invoice/success")) { // 兌換商品成功
                fetchPoint(); // 重新取得最新點數
                // Only this branch, and openExternalApp failing, let the WebView continue its own
                // load.
                return false; // false: WebView will continue the loading (shown the "/invoice/success").

            } else if (url.contains("/invoice/bouns-list")) { // 任務
                AnalyticsHelper.logEvent(MarketAct.this, "商城點選-任務集點");
                launchAchievement(MarketAct.this);
                // true: It indicate that app handled the url loading.
                return true;

            } else if (url.contains("/mall-detail?id")) { // 前往商品資訊
                AnalyticsHelper.logEvent(MarketAct.this, "商城點選-前往商品資訊");
                SupportUtils.loadUrlWithAuth(MarketAct.this, view, url);

            } else if (url.contains("/invoice/redeem-record")) { // 兌換紀錄
                AnalyticsHelper.logEvent(MarketAct.this, "商城點選-兌換紀錄");
                SupportUtils.loadUrlWithAuth(MarketAct.this, view, url);

            } else if (url.contains("action=android.intent.action")) { // 加入Line@
                AnalyticsHelper.logEvent(MarketAct.this, "商城點選-加入Line@");
                LineAddHelper helper = new LineAddHelper(MarketAct.this);
                helper.handleUrl(view, url);

            } else if (url.startsWith("https://line.me/") || url.startsWith("line://ti/p/")
                    || url.startsWith("https://play.google")) {

                // remove the anchor text in url
                if (url.startsWith("https://line.me/") && url.contains("#")) {
                    url = url.substring(0, url.lastIndexOf("#"));
                }

                try {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    // For https links the page is also loaded in the WebView after the external
                    // viewer is started.
                    if (url.startsWith("https://line.me/")) {
                        SupportUtils.loadUrlWithAuth(MarketAct.this, view, url);
                    }

                } catch (android.content.ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                    ErrorReporter.getInstance().recordException(anfe);
                    // retry as an intent: URI, then fall back to the web link for line://ti/p/
                    try {
                        // Second attempt parses the URL as an intent: URI; adding BROWSABLE and
                        // clearing component and selector keep the launch to activities that
                        // accept browsable links.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        e.printStackTrace();
                        ErrorReporter.getInstance().recordException(e);
                        if (e instanceof ActivityNotFoundException && url.startsWith("line://ti/p/")) {
                            String apartStr = url.substring(12);
                            String strLink = "https://line.me/ti/p/" + apartStr;
                            SupportUtils.loadUrlWithAuth(MarketAct.this, view, strLink);
                        }
                    }
                }

            } else if (url.startsWith("market://details?id=")) {
                // Returns false when no app can open the store link, so the WebView then tries to
                // load it.
                return openExternalApp(url);

            } else if (url.startsWith("intent://play.app.goo.gl/")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.getInstance().recordException(e);
                }
                return true;

            } else if (url.startsWith("https://m.buy123.com.tw")) {
                Intent intent = new Intent(MarketAct.this, WebActivity.class);
                intent.putExtra("KEYS_URL", url);
                intent.putExtra("KEYS_TITLE", "PointMall x 生活市集");
                intent.putExtra("url", url);
                MarketAct.this.startActivity(intent);

            } else if (url.startsWith("https://bit.ly/")) {
                return openExternalApp(url);

            } else {
                SupportUtils.loadUrlWithAuth(MarketAct.this, view, url);
                return true;
            }
            return true;
        }

        @SuppressWarnings("UnusedReturnValue")
        public final boolean openExternalApp(String url) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                ErrorReporter.getInstance().recordException(e);
                return false;
            }
            return true; // true = app has handled this event.
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Hides the spinner that handleUrlLoading showed.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            // The first page, the mall home, the kuo page and the shop pages label the button as
            // plain back; any other page reads as going to the last page.
            if (url.equals(initialUrl) || url.equals("https://www.pointmall.example/invoice/mall")
                    || url.equals("https://www.pointmall.example/invoice/kuo")
                    || url.startsWith("https://m.buy123.com.tw")//buy123 use the new browser
                    ) {
                backButton.setText(getString(R.string.btn_msg_back));
            } else {
                backButton.setText(R.string.btn_msg_lastPage);
            }
        }


        /**
         * Stops and blanks the failed page, steps back if there is history, and picks the toast
         * text by whether any network is available. It acts on the webView field rather than the
         * view parameter.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            try {
                webView.stopLoading();
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
            }

            try {
                webView.clearView();
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
            }

            if (webView.canGoBack()) {
                webView.goBack();
            }

            boolean isNetworkNotAvailable = !SupportUtils.isNetworkAvailable(MarketAct.this);
            if (isNetworkNotAvailable) {
                SupportUtils.showToastSafely(MarketAct.this, "請開啟WIFI或行動網路！");
            } else {
                SupportUtils.showToastSafely(MarketAct.this, "連線失敗，請晚點重新嘗試");
            }

            super.onReceivedError(webView, errorCode, description, failingUrl);

        }
    }
}
