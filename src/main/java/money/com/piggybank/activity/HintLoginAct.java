/*
 * Shows a prompt asking the user to log in, shaped by the caller's "source" extra, and offers
 * Google, Facebook, a web account login or skipping. Google and Facebook results become a
 * UserPrefs passed to loginWithAccount, which validates it, saves profile fields and runs
 * LoginTask against the server. On success it stores the token and user id and closes the screen
 * with RESULT_OK. The hintType set while applying the source decides which analytics event each
 * button logs. The fromAchievement and fromFriendShare flags decide how the result intent is built
 * when the screen closes.
 */
package money.com.piggybank.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import callback.ResultCallback;

import money.com.piggybank.LoginTask;
import money.com.piggybank.R;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.FacebookHelper;
import money.com.piggybank.helper.GoogleSignInHelper;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.RetryQueueHelper;
import money.com.piggybank.helper.ServerApi;
import money.com.piggybank.model.UserPrefs;
import money.com.piggybank.service.MyFirebaseInstanceIDService;

import app.support.PrefsHelper;
import app.support.SupportUtils;

/**
 * The result goes back to the caller through setResult, and the returned intent always carries a
 * bundle under "to_act_menu" whose source is "source_act_hint_login".
 */
public class HintLoginAct extends AppCompatActivity {


    public RelativeLayout rewardRootLayout;
    public LinearLayout rewardContainer;
    public ImageView rewardImage;
    public TextView achTextView;
    public TextView pointTextView;
    public TextView gpLoginView;
    public TextView fbLoginView;
    public TextView moneyAccLoginView;
    public TextView noLoginView;
    /**
     * Selects the analytics event label. It stays null when the source sets no type, and then no
     * per-type event is logged.
     */
    public enum HintType {
        FIRST_PLAN, BUILD_PLAN, SAVE_ONE, SHOP, FRIEND_SHARE
    }
    public HintType hintType;
    public GoogleSignInHelper googleSignInHelper;
    public FacebookHelper facebookHelper;
    public ResultCallback loginCallback;

    /**
     * checkLoginToken sets this from the stored token after each server login attempt, so it is
     * true only when that token is non-empty.
     */
    public boolean loggedIn;
    /**
     * fromAchievement makes both finish methods target AchievementAct. fromFriendShare makes the
     * skip button return RESULT_OK instead of RESULT_CANCELED.
     */
    public boolean fromAchievement = false, fromFriendShare = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint_login);
        AnalyticsHelper.logScreenView(this, "提醒登入");
        // Views are bound first because the listeners and applyHintSource use them.
        // initLoginCallback must run before any login can finish, since loginWithAccount's
        // callbacks call the field it sets.
        bindViews();
        bindClickListeners();
        initLoginHelpers();
        initLoginCallback();
        applyHintSource();
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path, including both result methods, goes through this override, so each one
        // plays the fade-out transition for this closing.
        overridePendingTransition(R.anim.still_300, R.anim.fade_out);
    }

    @SuppressLint("SetTextI18n")
    public final void bindViews() {
        rewardRootLayout = findViewById(R.id.rl_hint_login_reward);
        rewardImage = findViewById(R.id.img_hint_login_reward);
        rewardContainer = findViewById(R.id.ll_hint_login_reward);
        achTextView = findViewById(R.id.txt_hint_login_reward_ach);
        pointTextView = findViewById(R.id.txt_hint_login_reward_point);
        gpLoginView = findViewById(R.id.txt_hint_login_gp);
        fbLoginView = findViewById(R.id.txt_hint_login_fb);
        moneyAccLoginView = findViewById(R.id.txt_hint_login_money_acc);
        noLoginView = findViewById(R.id.txt_hint_login_with_no_login);
        // The layout text is copied into a span so that the characters at indices 4 to 6 (end
        // index 7 is exclusive) turn red, which needs at least 7 characters. The menu and
        // plan-detail sources later replace exactly these three characters with the point value.
        Spannable span = new SpannableString(pointTextView.getText());
        span.setSpan(new ForegroundColorSpan(Color.RED), 4, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pointTextView.setText(span);
        // A logged-in user sees no login choices. The skip button becomes a filled claim-reward
        // button, and onNoLoginClick then finishes with RESULT_OK.
        if (MemberHelper.isLoggedIn(this)) {
            gpLoginView.setVisibility(View.GONE);
            fbLoginView.setVisibility(View.GONE);
            moneyAccLoginView.setVisibility(View.GONE);
            noLoginView.setBackgroundResource(R.drawable.dialog_btn_enter_fill_f66);
            noLoginView.setText(R.string.btn_msg_getReward);
            noLoginView.setTextColor(Color.WHITE);
        }
    }

    public final void bindClickListeners() {
        // The three login handlers guard against double taps and a missing network. The skip
        // handler has neither guard.
        gpLoginView.setOnClickListener(this::onGoogleLoginClick);
        fbLoginView.setOnClickListener(this::onFacebookLoginClick);
        moneyAccLoginView.setOnClickListener(this::onMoneyAccLoginClick);
        noLoginView.setOnClickListener(this::onNoLoginClick);
    }

    public final void initLoginHelpers() {
        googleSignInHelper = new GoogleSignInHelper(this);
        // onActivityResult forwards request 19001 to this helper, and onGoogleSignIn is registered
        // as its callback.
        googleSignInHelper.setCallback(this::onGoogleSignIn);
        facebookHelper = new FacebookHelper(
                this,
                new FacebookHelper.LoginListener() {
                    @Override
                    public void onStateChanged(FacebookHelper.FBState newState) {

                    }

                    @Override
                    public void onResult(Bundle fbData) {
                        // Only data with a non-blank email becomes a UserPrefs and is sent to the
                        // server. The Facebook session is logged out afterwards in either case,
                        // once the fields have been copied.
                        if (fbData != null && !SupportUtils.isBlank(fbData.getString("email"))) {
                            UserPrefs user = new UserPrefs();
                            user.name = fbData.getString("name");
                            user.email = fbData.getString("email");
                            user.loginTypeTag = fbData.getString("idFacebook");
                            user.userToken = fbData.getString("token");
                            // clientId and loginType come from resources. loginWithAccount later
                            // compares loginType with platform_fb to set the LoginTask flag and to
                            // pick which provider to sign out of on failure.
                            user.clientId = getString(R.string.facebook_app_id);
                            user.loginType = getString(R.string.platform_fb);
                            user.avatarUrl = fbData.getString("profile_pic");
                            loginWithAccount(user);
                        }
                        facebookHelper.logout();
                    }
                });
    }

    public final void initLoginCallback() {
        // Both outcomes only refresh loggedIn from the stored prefs, so the field follows the
        // saved token rather than the flag passed in.
        loginCallback = (isLogin, message) -> {
            if (isLogin) {
                checkLoginToken();
            } else {
                checkLoginToken();
            }
        };
    }

    public final void applyHintSource() {
        // The snackbar appears for every source, before the intent is read.
        RetryQueueHelper.showSnackbar(this, getString(R.string.msg_ach_no_login));
        // The caller must pass a bundle under "to_act_hint_login". Its "source" string picks the
        // layout. An unknown or missing source keeps the layout from bindViews and leaves hintType
        // null.
        Bundle bundleFrom = getIntent().getBundleExtra("to_act_hint_login");
        String strFrom = bundleFrom.getString("source");
        if (strFrom != null) {
            String strAch, strPoint;
            switch (strFrom) {
                // This case shares its setup with the market, person and must-login cases: the
                // reward background is removed, the piggy image is shown at 300 by 300 pixels, and
                // hintType becomes SHOP.
                case "source_act_hint_login":
                    rewardContainer.setBackgroundResource(0);
                    rewardImage.setImageResource(R.drawable.piggy_512);
                    rewardImage.setVisibility(View.VISIBLE);
                    // The cast requires the image's parent to be a LinearLayout; otherwise it
                    // throws ClassCastException.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rewardImage.getLayoutParams();
                    params.height = 300;
                    params.width = 300;
                    rewardImage.setLayoutParams(params);
                    String strAchMsg = getString(R.string.msg_hintAct_hintLogin_fromMarket);
                    pointTextView.setVisibility(View.GONE);
                    SpannableString spanAch = new SpannableString(strAchMsg);
                    // The first three characters use 80 px and the rest, from index 4, use 60 px,
                    // while the character at index 3 keeps the view's size. The message needs at
                    // least 4 characters, or setSpan throws.
                    spanAch.setSpan(new AbsoluteSizeSpan(80), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanAch.setSpan(new AbsoluteSizeSpan(60), 4, spanAch.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    achTextView.setText(spanAch);
                    achTextView.setTextColor(Color.WHITE);
                    hintType = HintType.SHOP;
                    break;
                // This case only records where to return. hintType stays null, so no per-type
                // events are logged for this source.
                case "source_act_ach":
                    fromAchievement = true;
                    break;
                case "source_act_friend":
                    strAch = bundleFrom.getString("key_ach_name");
                    strPoint = bundleFrom.getString("key_ach_point");
                    // Without both the name and the point, a generic friend message is shown. With
                    // both, the banner background replaces all text, and fromFriendShare makes the
                    // skip button end with RESULT_OK.
                    if (strAch == null || strPoint == null) {
                        rewardContainer.setBackgroundResource(0);
                        rewardImage.setImageResource(R.drawable.piggy_512);
                        rewardImage.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rewardImage.getLayoutParams();
                        param.height = 300;
                        param.width = 300;
                        rewardImage.setLayoutParams(param);
                        String hint = getString(R.string.msg_hintAct_hintLogin_fromFriend);
                        pointTextView.setVisibility(View.GONE);
                        SpannableString span2 = new SpannableString(hint);
                        span2.setSpan(new AbsoluteSizeSpan(80), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span2.setSpan(new AbsoluteSizeSpan(60), 4, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        achTextView.setText(span2);
                        achTextView.setTextColor(Color.WHITE);
                        hintType = HintType.FRIEND_SHARE;
                    } else {
                        achTextView.setVisibility(View.GONE);
                        hintType = HintType.FRIEND_SHARE;
                        rewardImage.setVisibility(View.GONE);
                        rewardContainer.setBackgroundResource(R.drawable.ach_recommand);
                        pointTextView.setVisibility(View.GONE);
                        fromFriendShare = true;
                    }
                    break;
                case "source_act_menu":
                    strAch = bundleFrom.getString("key_ach_name");
                    strPoint = bundleFrom.getString("key_ach_point");
                    // Both extras must be non-null here. Empty strings fall through to the generic
                    // billing-request layout instead.
                    if (strAch.length() != 0 && strPoint.length() != 0) {
                        achTextView.setText(strAch);
                        String text = pointTextView.getText().toString();
                        // The point value is spliced into the layout text in place of characters 4
                        // to 6. For example, a 10-character text with point "120" keeps 4
                        // characters, inserts 3 and keeps the last 3, and the red span covers
                        // indices 4 to 7.
                        String text1 = text.substring(0, 4);
                        String text2 = text.substring(7, text.length());
                        Spannable span = new SpannableString(text1 + strPoint + text2);
                        span.setSpan(new ForegroundColorSpan(Color.RED), 4, 4 + strPoint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        pointTextView.setText(span);
                        // The achievement name is compared with resource strings to pick the hint
                        // type. An unmatched name leaves hintType unchanged.
                        if (strAch.equals(getString(R.string.msg_to_hint_ach_first))) {
                            hintType = HintType.FIRST_PLAN;
                        } else if (strAch.equals(getString(R.string.msg_to_hint_ach_create))) {
                            hintType = HintType.BUILD_PLAN;
                        } else if (strAch.equals(getString(R.string.msg_to_hint_ach_save))) {
                            hintType = HintType.SAVE_ONE;
                        } else {
                            new StringBuilder().append("checkIntent: strAch: ").append(strAch);
                        }
                    } else {
                        rewardContainer.setBackgroundResource(0);
                        rewardImage.setImageResource(R.drawable.piggy_512);
                        rewardImage.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rewardImage.getLayoutParams();
                        param.height = 300;
                        param.width = 300;
                        rewardImage.setLayoutParams(param);
                        String hint = getString(R.string.msg_hintAct_hintLogin_fromBillingReq);
                        pointTextView.setVisibility(View.GONE);
                        SpannableString span2 = new SpannableString(hint);
                        span2.setSpan(new AbsoluteSizeSpan(80), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span2.setSpan(new AbsoluteSizeSpan(60), 4, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        achTextView.setText(span2);
                        achTextView.setTextColor(Color.WHITE);
                        hintType = HintType.SHOP;
                    }
                    break;
                case "source_act_plan_detail":
                    strAch = bundleFrom.getString("key_ach_name");
                    strPoint = bundleFrom.getString("key_ach_point");
                    // Unlike the menu case, there is no fallback, so both extras must be non-null
                    // and the layout text must have at least 7 characters. Only a name equal to
                    // msg_to_hint_ach_save sets a hint type (SAVE_ONE).
                    achTextView.setText(strAch);
                    String text1 = pointTextView.getText().toString();
                    String text2 = text1.substring(0, 4);
                    String text3 = text1.substring(7, text1.length());
                    SpannableString span2 = new SpannableString(text2 + strPoint + text3);
                    span2.setSpan(new ForegroundColorSpan(Color.RED), 4, 4 + strPoint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    pointTextView.setText(span2);
                    if (strAch.equals(getString(R.string.msg_to_hint_ach_save))) {
                        hintType = HintType.SAVE_ONE;
                    }
                    break;
                case "source_act_market":
                    rewardContainer.setBackgroundResource(0);
                    rewardImage.setImageResource(R.drawable.piggy_512);
                    rewardImage.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) rewardImage.getLayoutParams();
                    params2.height = 300;
                    params2.width = 300;
                    rewardImage.setLayoutParams(params2);
                    String strMarketMsg = getString(R.string.msg_hintAct_hintLogin_fromMarket);
                    pointTextView.setVisibility(View.GONE);
                    SpannableString spanAch2 = new SpannableString(strMarketMsg);
                    spanAch2.setSpan(new AbsoluteSizeSpan(80), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanAch2.setSpan(new AbsoluteSizeSpan(60), 4, spanAch2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    achTextView.setText(spanAch2);
                    achTextView.setTextColor(Color.WHITE);
                    hintType = HintType.SHOP;
                    break;
                case "source_act_person":
                    rewardContainer.setBackgroundResource(0);
                    rewardImage.setImageResource(R.drawable.piggy_512);
                    rewardImage.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) rewardImage.getLayoutParams();
                    params3.height = 300;
                    params3.width = 300;
                    rewardImage.setLayoutParams(params3);
                    String strAchMsg2 = getString(R.string.msg_hintAct_hintLogin_fromPerson);
                    pointTextView.setVisibility(View.GONE);
                    SpannableString spanAch3 = new SpannableString(strAchMsg2);
                    // The sizes are reversed here: 60 px for the first three characters and 80 px
                    // from index 4.
                    spanAch3.setSpan(new AbsoluteSizeSpan(60), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanAch3.setSpan(new AbsoluteSizeSpan(80), 4, spanAch3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    achTextView.setText(spanAch3);
                    achTextView.setTextColor(Color.WHITE);
                    hintType = HintType.SHOP;
                    break;
                case "source_must_login":
                    rewardContainer.setBackgroundResource(0);
                    rewardImage.setImageResource(R.drawable.piggy_512);
                    rewardImage.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) rewardImage.getLayoutParams();
                    params4.height = 300;
                    params4.width = 300;
                    rewardImage.setLayoutParams(params4);
                    // Unlike the other layouts, the point text stays visible and shows the
                    // must-login message under the app name.
                    String strAchMsg3 = getString(R.string.app_name);
                    String strLoginMsg = getString(R.string.msg_must_login2);
                    achTextView.setText(strAchMsg3);
                    pointTextView.setText(strLoginMsg);
                    achTextView.setTextColor(Color.WHITE);
                    pointTextView.setTextColor(Color.WHITE);
                    hintType = HintType.SHOP;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logs one event per hint type for the Google button. A null hintType logs nothing.
     */
    public final void trackGooglePlusHint() {
        if (hintType == null) {
            return;
        }
        switch (hintType) {
            case FIRST_PLAN:
                AnalyticsHelper.logEvent(this, "提醒登入g+-成就-第一筆計畫");
                break;
            case BUILD_PLAN:
                AnalyticsHelper.logEvent(this, "提醒登入g+-成就-建立新計畫");
                break;
            case SAVE_ONE:
                AnalyticsHelper.logEvent(this, "提醒登入g+-成就-每天來存錢");
                break;
            case SHOP:
                AnalyticsHelper.logEvent(this, "提醒登入g+-商城");
                break;
            case FRIEND_SHARE:
                AnalyticsHelper.logEvent(this, "提醒登入g+-分享好友");
                break;
        }
    }

    /**
     * Uses the same mapping as trackGooglePlusHint, with Facebook event names.
     */
    public final void trackFacebookHint() {
        if (hintType == null) {
            return;
        }
        switch (hintType) {
            case FIRST_PLAN:
                AnalyticsHelper.logEvent(this, "提醒登入fb-成就-第一筆計畫");
                break;
            case BUILD_PLAN:
                AnalyticsHelper.logEvent(this, "提醒登入fb-成就-建立新計畫");
                break;
            case SAVE_ONE:
                AnalyticsHelper.logEvent(this, "提醒登入fb-成就-每天來存錢");
                break;
            case SHOP:
                AnalyticsHelper.logEvent(this, "提醒登入fb-商城");
                break;
            case FRIEND_SHARE:
                AnalyticsHelper.logEvent(this, "提醒登入fb-分享好友");
                break;
        }
    }

    /**
     * Logs only while the user is not logged in. For a logged-in user the skip button is a reward
     * button, so it does not count as skipping.
     */
    public final void trackSkipHint() {
        if (hintType == null) {
            return;
        }
        if (!MemberHelper.isLoggedIn(this)) {
            switch (hintType) {
                case FIRST_PLAN:
                    AnalyticsHelper.logEvent(this, "略過提醒登入-成就-第一筆計畫");
                    break;
                case BUILD_PLAN:
                    AnalyticsHelper.logEvent(this, "略過提醒登入fb-成就-建立新計畫");
                    break;
                case SAVE_ONE:
                    AnalyticsHelper.logEvent(this, "略過提醒登入-成就-每天來存錢");
                    break;
                case SHOP:
                    AnalyticsHelper.logEvent(this, "略過提醒登入-商城");
                    break;
                case FRIEND_SHARE:
                    AnalyticsHelper.logEvent(this, "略過提醒登入-分享好友");
                    break;
            }
        }
    }


    private void onGoogleSignIn(boolean success, GoogleSignInAccount account) {
        // Needs success, an account and a non-blank email. Sign-out follows in every case; the
        // values are copied first, so the server login still gets them.
        if (account != null && success && !SupportUtils.isBlank(account.getEmail())) {
            UserPrefs user = new UserPrefs();
            user.name = account.getDisplayName();
            user.email = account.getEmail();
            user.loginTypeTag = account.getId();
            user.userToken = account.getIdToken();
            // Google uses server_client_id as the client id and Facebook uses its app id. Either
            // one is sent to the server along with the token.
            user.clientId = getResources().getString(R.string.server_client_id);
            user.loginType = getString(R.string.platform_gp);
            // A missing photo URL is stored as an empty string rather than left unset.
            if (account.getPhotoUrl() != null) {
                user.avatarUrl = account.getPhotoUrl().toString();
            } else {
                user.avatarUrl = "";
            }
            loginWithAccount(user);
        }
        googleSignInHelper.signOut();
    }

    /**
     * A logged-in user sees the point text as a toast and returns RESULT_OK. Otherwise a generic
     * skip event is always logged. Friend-share callers still get RESULT_OK, while all other
     * callers also get the per-type skip event and RESULT_CANCELED.
     */
    private void onNoLoginClick(View view) {
        if (MemberHelper.isLoggedIn(this)) {
            SupportUtils.showToastCentered(this, pointTextView.getText().toString());
            finishWithMenuResult();
        } else {
            AnalyticsHelper.logEvent(this, "略過提醒登入-使用待會再說");

            if (fromFriendShare) {
                finishWithMenuResult();
            } else {
                trackSkipHint();
                finishWithoutLogin();
            }
        }
    }

    /**
     * isDoubleClick drops rapid repeat taps. Without a network only a warning toast appears, and
     * the analytics event is logged before sign-in starts.
     */
    private void onGoogleLoginClick(View view) {
        if (SupportUtils.isDoubleClick()) {
            return;
        }
        if (!SupportUtils.isNetworkAvailable(this)) {
            SupportUtils.showToastCentered(this, getString(R.string.msg_warn_network_is_weak));
        } else {
            trackGooglePlusHint();
            startGoogleLogin();
        }
    }

    public void startGoogleLogin() {
        googleSignInHelper.startSignIn();
    }

    private void onFacebookLoginClick(View view) {
        if (SupportUtils.isDoubleClick()) {
            return;
        }
        if (!SupportUtils.isNetworkAvailable(this)) {
            SupportUtils.showToastCentered(this, getString(R.string.msg_warn_network_is_weak));
        } else {
            trackFacebookHint();
            startFacebookLogin();
        }
    }

    public void startFacebookLogin() {
        facebookHelper.login(this);
    }

    /**
     * Opens the account login page in WebActivity with request code 6001. onActivityResult treats
     * result code -201 from that request as a completed login.
     */
    private void onMoneyAccLoginClick(View view) {
        if (SupportUtils.isDoubleClick()) {
            return;
        }
        if (!SupportUtils.isNetworkAvailable(this)) {
            SupportUtils.showToastCentered(this, getString(R.string.msg_warn_network_is_weak));
        } else {
            AnalyticsHelper.logEvent(this, "選擇Login_by_money_acc");
            Intent toWeb = new Intent(this, WebActivity.class);
            toWeb.putExtra("KEYS_TITLE", "Acme 登入");
            toWeb.putExtra("KEYS_URL", "https://www.acme.example/sso/login?site_id=app_login&agent=piggybank");
            startActivityForResult(toWeb, 6001);
        }
    }

    /**
     * loggedIn is true exactly when the saved token is non-empty.
     */
    public final void checkLoginToken() {
        if (UserPrefs.load(this).userToken.equals("")) {
            loggedIn = false;
        } else {
            loggedIn = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6001:
                if (resultCode == -201) {
                    // The result is set and finish is requested before the toast. The toast still
                    // shows, because finish does not end this method.
                    finishWithMenuResult();
                    Toast.makeText(this, "使用" + getString(R.string.platform_money) + "登入", Toast.LENGTH_SHORT).show();
                }
                break;
            case 64206:
                if (resultCode == Activity.RESULT_OK) {
                    facebookHelper.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 19001:
                googleSignInHelper.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The checks run in order: email present, email well-formed, token present. The first failure
     * only shows a toast and makes no server call.
     */
    public final void loginWithAccount(UserPrefs user) {
        if (SupportUtils.isBlank(user.email)) {
            SupportUtils.showToastSafely(this, getString(R.string.cwc_email_check));
        } else if (!SupportUtils.isValidEmail(user.email)) {
            SupportUtils.showToastSafely(this, getString(R.string.cwc_email_format_invalid));
        } else if (SupportUtils.isBlank(user.userToken)) {
            SupportUtils.showToastSafely(this, getString(R.string.cwc_err_token));
        } else {
            // Profile fields are saved before the server call, so they stay stored even if the
            // login fails.
            PrefsHelper.putString(this, "email", user.email);
            PrefsHelper.putString(this, "login_type", user.loginType);
            PrefsHelper.putString(this, "name", user.name);
            PrefsHelper.putString(this, "avatar", user.avatarUrl);
            // This local shadows the loginCallback field, so the field is reached through
            // HintLoginAct.this.
            LoginTask.LoginCallback loginCallback = new LoginTask.LoginCallback() {
                @Override
                public void onSuccess(String token, String userId) {
                    SupportUtils.showToastSafely(HintLoginAct.this, getString(R.string.msg_hintAct_loginSuccess));
                    PrefsHelper.putBoolean(HintLoginAct.this, "LoginState", Boolean.TRUE);
                    PrefsHelper.putString(HintLoginAct.this, "user_token", token);
                    MyFirebaseInstanceIDService.requestToken(HintLoginAct.this);
                    PrefsHelper.putString(HintLoginAct.this, "user_id", userId);
                    // Refreshes loggedIn, then returns RESULT_OK before the last-info fetch
                    // starts. The fetch result is ignored.
                    HintLoginAct.this.loginCallback.onResult(true, "Success: isLogin: " + user.loginType);
                    finishWithMenuResult();
                    ServerApi.fetchUserLastInfo(HintLoginAct.this, (isSuccess, message) -> {

                    });
                }

                @Override
                public void onFailure(String message) {
                    SupportUtils.showToastSafely(HintLoginAct.this, message);
                    // Any login type other than platform_fb is treated as Google when signing out.
                    if (user.loginType.equals(getString(R.string.platform_fb))) {
                        facebookHelper.logout();
                    } else {
                        googleSignInHelper.signOut();
                    }
                    HintLoginAct.this.loginCallback.onResult(false, "Fail: isLogin: " + user.loginType);
                }
            };
            // isFb is true only for platform_fb logins. The task receives the endpoint, the
            // provider token and the client id, in that order.
            boolean isFb = user.loginType.equals(getString(R.string.platform_fb));
            new LoginTask(this, loginCallback, isFb).execute(
                    "https://www.acme.example/a/auth?", user.userToken, user.clientId);
        }
    }

    /**
     * Builds a new, empty result intent and returns RESULT_CANCELED. finishWithMenuResult instead
     * reuses the launch intent with its extras and returns RESULT_OK. Both add the source bundle
     * under "to_act_menu" and set the component according to fromAchievement.
     */
    public final void finishWithoutLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("source", "source_act_hint_login");
        Intent toPrevious = new Intent();
        toPrevious.putExtra("to_act_menu", bundle);
        if (fromAchievement) {
            toPrevious.setClass(this, AchievementAct.class);
        } else {
            toPrevious.setClass(this, HintLoginAct.class);
        }
        setResult(Activity.RESULT_CANCELED, toPrevious);
        this.finish();
    }

    public final void finishWithMenuResult() {
        Bundle bundle = new Bundle();
        bundle.putString("source", "source_act_hint_login");
        // Because the launch intent is reused, the caller also gets back its own
        // "to_act_hint_login" bundle.
        Intent toPrevious = getIntent();
        toPrevious.putExtra("to_act_menu", bundle);
        if (fromAchievement) {
            toPrevious.setClass(this, AchievementAct.class);
        } else {
            toPrevious.setClass(this, HintLoginAct.class);
        }
        setResult(Activity.RESULT_OK, toPrevious);
        this.finish();
    }

    /**
     * Back presses are consumed, so the screen closes only through a button, a finished login or a
     * web-login result.
     */
    @Override
    public void onBackPressed() {
    }
}
