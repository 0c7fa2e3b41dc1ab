/*
 * Settings screen that builds a list of rows from the stored reminder hour and the device type,
 * then dispatches each row tap by its cell type's ordinal to dialogs, other activities, a review
 * request, the FAQ page or logout. onCreate binds views before refreshSettingList, which needs
 * listView and chinaMobileProcess, and before bindListeners, which needs the views. The caller
 * gets results through setResult: RESULT_OK with a to_act_menu bundle on back, -20 for one row and
 * -21 after logout. Member status is re-queried on each resume while logged in, and the callback
 * classes reach back in through the static helpers.
 */
package money.com.piggybank.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import navigation.ActivityNavigator;

import money.com.piggybank.R;
import money.com.piggybank.adapter.SettingListViewAdp;
import money.com.piggybank.china_mobile_process.ChinaMobileProcess;
import money.com.piggybank.dialog.DialogHelper;
import money.com.piggybank.dialog.PlanDialogs;
import money.com.piggybank.dialog.PrivacyDialogHelper;
import money.com.piggybank.dialog.ReminderDialogs;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.InAppReviewHelper;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.ReferrerHelper;
import money.com.piggybank.helper.RetryQueueHelper;
import money.com.piggybank.helper.VipBillingHelper;
import money.com.piggybank.model.UserPrefs;

import app.support.PrefsHelper;
import app.support.SupportUtils;

public class SettingAct extends AppCompatActivity {
    public static final String TAG = SettingAct.class.getSimpleName();

    public RelativeLayout topBarLayout;
    public ImageView backButton;
    public LinearLayout topBarCenter;
    public TextView titleView;
    public TextView versionView;
    public ListView listView;

    public SettingListViewAdp adapter;

    public ChinaMobileProcess chinaMobileProcess;

    /**
     * Armed by opening Contact us. tapCount also grows before arming, so 3 taps, then Contact us,
     * then 2 more taps already reach 5 and trigger the backup.
     */
    public boolean easterEggArmed = false;
    public int tapCount = 0;

    /**
     * Limits the billing page opened for a resendCoupon status to once per activity instance.
     */
    public int couponResendCount = 0;

    /**
     * Parallel to defaultCellTypes: title i belongs to cell type i, and index 0 is always
     * overwritten with the formatted reminder hour.
     */
    public int[] defaultItemTitles = {
            R.string.setting_listData_hint_save,
            R.string.msg_settingact_skip_tutorial,
            R.string.msg_settingact_skip_save_deeplink,
            R.string.setting_listData_finish_plan,
            R.string.setting_listData_contact_us,
            R.string.setting_listData_faq,
            R.string.msg_settingact_privacy,
            R.string.setting_listdata_logout
    };
    /**
     * Used with alternateCellTypes only when the manufacturer is recognised and its autostart
     * intent resolves; its entries match defaultItemTitles one for one.
     */
    public int[] alternateItemTitles = {
            R.string.setting_listData_hint_save,
            R.string.msg_settingact_skip_tutorial,
            R.string.msg_settingact_skip_save_deeplink,
            R.string.setting_listData_finish_plan,
            R.string.setting_listData_contact_us,
            R.string.setting_listData_faq,
            R.string.msg_settingact_privacy,
            R.string.setting_listdata_logout
    };
    /**
     * Each entry's ordinal, not its row position, picks the branch in onSettingItemClick.
     */
    public SettingListViewAdp.cellType[] defaultCellTypes = {
            SettingListViewAdp.cellType.NOTIFI,
            SettingListViewAdp.cellType.SKIP_TUTOURIAL,
            SettingListViewAdp.cellType.SKIP_SAVE_DEEPLINK,
            SettingListViewAdp.cellType.CROWN,
            SettingListViewAdp.cellType.PEN,
            SettingListViewAdp.cellType.INFO,
            SettingListViewAdp.cellType.PRIVACY,
            SettingListViewAdp.cellType.LOGOUT
    };
    public SettingListViewAdp.cellType[] alternateCellTypes = {
            SettingListViewAdp.cellType.NOTIFI,
            SettingListViewAdp.cellType.SKIP_TUTOURIAL,
            SettingListViewAdp.cellType.SKIP_SAVE_DEEPLINK,
            SettingListViewAdp.cellType.CROWN,
            SettingListViewAdp.cellType.PEN,
            SettingListViewAdp.cellType.INFO,
            SettingListViewAdp.cellType.PRIVACY,
            SettingListViewAdp.cellType.LOGOUT
    };

    /**
     * Static accessors let ClockSettingCallback, CouponCodeCallback and CouponSuccessCallback
     * reach the adapter, re-run the member query and read TAG.
     */
    public static SettingListViewAdp getAdapter(SettingAct act) {
        return act.adapter;
    }

    public static void refreshMemberStatus(SettingAct act) {
        act.queryMemberStatus();
    }

    public static String getTag() {
        return TAG;
    }

    public final void bindViews() {
        topBarLayout = findViewById(R.id.rl_act_np_topBar);
        backButton = findViewById(R.id.img_act_np_topBar_back);
        topBarCenter = findViewById(R.id.ll_act_np_topBar_center);
        titleView = findViewById(R.id.txt_act_np_topBar_title);
        versionView = findViewById(R.id.txt_act_np_topBar_version);
        versionView.setText(String.format(getString(R.string.msg_versionName), SupportUtils.getVersionName(this)));
        listView = findViewById(R.id.list_act_np_dscp_row2);
    }

    public final void bindListeners() {
        versionView.setOnClickListener(view -> onVersionClick(view));
        backButton.setOnClickListener(view -> onBackClick(view));
        listView.setOnItemClickListener((a, v, pos, id) -> onSettingItemClick(a, v, pos, id));
    }

    private void onVersionClick(View view) {
        tapCount++;
        // Both conditions are needed; taps while unarmed just accumulate, and the counter resets
        // only when a backup runs.
        if (easterEggArmed && tapCount >= 5) {
            easterEggArmed = false;
            tapCount = 0;
            SupportUtils.backupDatabase(this);
        }
    }

    private void onBackClick(View view) {
        // A tap that isDoubleClick reports as a repeat is dropped, so one press cannot set the
        // result and finish twice.
        if (SupportUtils.isDoubleClick()) return;
        AnalyticsHelper.logEvent(this, "設定頁-使用左上back");
        Bundle bundle = new Bundle();
        bundle.putString("source", "source_act_setting");
        Intent intent = new Intent();
        intent.putExtra("to_act_menu", bundle);
        intent.setClass(this, MenuAct.class);
        // The caller receives RESULT_OK and a to_act_menu bundle naming this screen as source, the
        // same as onBackPressed sends.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onSettingItemClick(AdapterView<?> a, View v, int pos, long id) {
        if (SupportUtils.isDoubleClick()) return;
        // cases are the ordinal of the clicked cell's type
        int ordinal = adapter.getCellType(pos).ordinal();
        // Ordinals follow the declaration order of SettingListViewAdp.cellType, so reordering that
        // enum changes which branch a row takes; ordinals with no case, such as 8 and 9, do
        // nothing.
        switch (ordinal) {
            case 0:
                ReminderDialogs.showNotificationDialog(this, new ClockSettingCallback(this));
                break;
            case 1:
                AnalyticsHelper.logEvent(this, "設定頁-分享賺點數");
                Bundle bundle2 = new Bundle();
                bundle2.putString("source", "source_act_setting");
                // Request code 5701 returns to onActivityResult, which only defers to the
                // superclass.
                ActivityNavigator.navigate(this, FriendAct.class, "to_act_friend", bundle2, 5701);
                break;
            case 2:
                // Coupon entry is offered only to a logged-in user without a plan; each other case
                // gets a snackbar instead.
                if (MemberHelper.isLoggedIn(this)) {
                    if (MemberHelper.hasPlan(this)) {
                        SupportUtils.showSnackbar(this, getString(R.string.msg_alreadyVIP));
                    } else {
                        ReminderDialogs.showVipInputDialog(this, new CouponCodeCallback(this));
                    }
                } else {
                    SupportUtils.showSnackbar(this, getString(R.string.msg_plz_login));
                }
                break;
            case 3:
                // Ends the screen with result code -20 and an empty intent, leaving any follow-up
                // to the caller.
                setResult(-20, new Intent());
                finish();
                break;
            case 4:
                AnalyticsHelper.logEvent(this, "設定頁-已達成計畫");
                Bundle bundle4 = new Bundle();
                bundle4.putString("source", "source_act_setting");
                // Request code 5702 is likewise not handled here beyond the superclass.
                ActivityNavigator.navigate(this, FinishPlanAct.class, "to_act_finish_plan", bundle4, 5702);
                break;
            case 5:
                AnalyticsHelper.logEvent(this, "設定頁-好評鼓勵");
                InAppReviewHelper.requestInAppReview(this);
                break;
            case 10:
                AnalyticsHelper.logEvent(this, "設定頁-服務條款說明");
                PrivacyDialogHelper.showPrivacyDialog(this, new PrivacyWebCallback(this));
                break;
            case 11:
                UserPrefs userPrefs = UserPrefs.load(this);
                String loginDesc = "登入帳號：\n(Empty)\n登入方式： (Empty)";
                // Builds the logout text. With no saved prefs, both the account and method lines
                // show (Empty). A blank loginType or email shows the email as stored with method
                // (Empty), so loginType Facebook with email "" gives an empty account line. A
                // loginType containing Google shows only Google, and any other type is shown as
                // stored.
                if (userPrefs == null) {
                    loginDesc = "登入帳號：\n(Empty)\n登入方式： (Empty)";
                } else if (SupportUtils.isBlank(userPrefs.loginType) || SupportUtils.isBlank(userPrefs.email)) {
                    loginDesc = "登入帳號：\n" + userPrefs.email + "\n登入方式： (Empty)";
                } else if (userPrefs.loginType.contains("Google")) {
                    loginDesc = "登入帳號：\n" + userPrefs.email + "\n登入方式： Google";
                } else {
                    loginDesc = "登入帳號：\n" + userPrefs.email + "\n登入方式： " + userPrefs.loginType;
                }
                // onLogoutConfirmed acts only when the dialog callback passes true.
                DialogHelper.showTwoOptionAlert(this, "登出", loginDesc, "取消", "確認", confirm -> onLogoutConfirmed(confirm));
                break;
            case 7:
                AnalyticsHelper.logEvent(this, "設定頁-常見問答(打開)");
                openFaq();
                break;
            case 6:
                AnalyticsHelper.logEvent(this, "設定頁-聯絡我們(打開)");
                String title = getString(R.string.setting_listData_contact_us);
                // The contact text is the two message parts with the service mail address between
                // them.
                String msg = getString(R.string.msg_contactUs_dscp_part_1) + getString(R.string.service_mail_address) + getString(R.string.msg_contactUs_dscp_part_2);
                SpannableString spannableString = new SpannableString(msg);
                PlanDialogs.showMessageDialog(this, getString(R.string.url_contac_us), title, spannableString);
                // Opening Contact us arms the version-label backup described at onVersionClick.
                easterEggArmed = true;
                break;
            default:
                break;
        }
    }

    private void onLogoutConfirmed(boolean confirm) {
        if (confirm) {
            performLogout();
            // Result -21 after logout lets the caller react; a false answer leaves the screen open
            // and changes nothing.
            setResult(-21);
            finish();
        }
    }

    /**
     * Clears the account in a fixed order: saved user prefs, referrer and subscription data, then
     * every WebView cookie, then the database tables and the retry queue.
     */
    public final void performLogout() {
        clearLocalAccount();
        ReferrerHelper.resetReferrer(this);
        MemberHelper.clearSubscribeData(this);

        // createInstance must run before CookieSyncManager.getInstance(), which throws if no
        // instance exists.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        PiggybankDbHelper.recreateTables(PiggybankDbHelper.getDatabase(this));

        RetryQueueHelper.clearRetryQueue(this);
    }

    public final void clearLocalAccount() {
        UserPrefs.clear(this);
    }

    public static void onDialogDismissed(DialogInterface dialogInterface) {
    }

    public void showMessageDialog(String message) {
        // The thread check runs first, so a call off the main thread throws before any dialog is
        // built.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new RuntimeException("Dialog could be shown only from the main thread");
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setNeutralButton("OK", neutralClickListener);
        dialogBuilder.setMessage(message);
        AlertDialog alertDialog = dialogBuilder.create();
        // The dialog starts non-cancelable and becomes cancelable 300 ms later through
        // makeDialogCancelable, so back or an outside tap cannot close it during that window; the
        // OK button works from the start.
        alertDialog.setCancelable(false);
        alertDialog.setOnDismissListener(dismissListener);
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
        // new Handler() binds to the current looper, which the check above guarantees is the main
        // one.
        new Handler().postDelayed(() -> makeDialogCancelable(alertDialog), 300L);
    }

    public static void makeDialogCancelable(AlertDialog alertDialog) {
        alertDialog.setCancelable(true);
    }

    public DialogInterface.OnClickListener neutralClickListener = (d, w) -> dismissDialog(d, w);

    public DialogInterface.OnDismissListener dismissListener = dialogInterface -> onDialogDismissed(dialogInterface);

    public static void dismissDialog(DialogInterface d, int w) {
        d.dismiss();
    }

    public final void handleIntentSource() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("to_act_setting");
        // A missing bundle, or a null or empty source, leaves nothing to read.
        if (bundle != null) {
            String source = bundle.getString("source");
            if (source != null && source.length() > 0) {
                if (source.equals("source_dialog_login")) {
                    bundle.getString("platform_login");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting);
        AnalyticsHelper.logScreenView(this, "個人設定");
        chinaMobileProcess = new ChinaMobileProcess(this);
        // bindViews must come first: refreshSettingList calls setAdapter on listView, and
        // bindListeners attaches handlers to the bound views.
        bindViews();
        refreshSettingList();
        bindListeners();
        handleIntentSource();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after every return to this screen, not only the first start, as long as the user is
        // logged in.
        if (MemberHelper.isLoggedIn(this)) {
            queryMemberStatus();
        }
    }

    @Override
    public void onBackPressed() {
        AnalyticsHelper.logEvent(this, "設定頁-使用原生back");
        Bundle bundle = new Bundle();
        bundle.putString("source", "source_act_setting");
        Intent intent = new Intent();
        intent.putExtra("to_act_menu", bundle);
        intent.setClass(this, MenuAct.class);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void queryMemberStatus() {
        // Results come back as a string key that handleResult switches on; the false flag is
        // passed to checkVipStatus unchanged.
        VipBillingHelper.checkVipStatus(this, false, (result, obj) -> handleResult(result, obj));
    }

    private void handleResult(String result, Object obj) {
        // isVip marks the member VIP and grants MULTI_PLAN; notVip and unknown keys do nothing;
        // resendCoupon opens the billing page only while couponResendCount is 0, so two
        // resendCoupon results open it once.
        switch (result) {
            case "isVip":
                MemberHelper.markVip(this);
                MemberHelper.grantPermission(this, MemberHelper.MemberPermissionMode.MULTI_PLAN);
                break;
            case "notVip":
                break;
            case "resendCoupon":
                if (couponResendCount == 0) {
                    VipBillingHelper.openBillingPage(this);
                    couponResendCount++;
                }
                break;
            default:
                break;
        }
    }

    public void openFaq() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("KEYS_TITLE", getString(R.string.setting_listData_faq));
        intent.putExtra("KEYS_URL", "https://www.savings-app.example/faqs/faq?agent=savingsapp");
        startActivity(intent);
    }

    public final void refreshSettingList() {
        int clockHour = PrefsHelper.getInt(this, "ntf_clock", 21);
        String hintSave = String.format(getString(R.string.msg_hintSave_time), clockHour);

        // The alternate arrays are chosen only when the manufacturer is not OTHER and the
        // autostart intent resolves to at least one activity; every other case uses the defaults.
        if (chinaMobileProcess.manufacturer == ChinaMobileProcess.Manufacturer.OTHER) {
            String[] titles = new String[defaultItemTitles.length];
            for (int i = 0; i < defaultItemTitles.length; i++) {
                titles[i] = getString(defaultItemTitles[i]);
            }
            titles[0] = hintSave;
            adapter = new SettingListViewAdp(titles, defaultCellTypes, (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        } else {
            PackageManager packageManager = getPackageManager();
            // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the ones
            // startActivity could launch for this intent.
            List<ResolveInfo> infos = packageManager.queryIntentActivities(chinaMobileProcess.autostartIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (infos.size() > 0) {
                String[] titles = new String[alternateItemTitles.length];
                for (int i = 0; i < alternateItemTitles.length; i++) {
                    titles[i] = getString(alternateItemTitles[i]);
                }
                titles[0] = hintSave;
                adapter = new SettingListViewAdp(titles, alternateCellTypes, (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            } else {
                String[] titles = new String[defaultItemTitles.length];
                for (int i = 0; i < defaultItemTitles.length; i++) {
                    titles[i] = getString(defaultItemTitles[i]);
                }
                // Row 0 shows the reminder hour, default 21, formatted into msg_hintSave_time,
                // matching what ClockSettingCallback writes later.
                titles[0] = hintSave;
                adapter = new SettingListViewAdp(titles, defaultCellTypes, (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            }
        }
        // Each call makes a new adapter, so code holding the old one must fetch it again through
        // getAdapter, as ClockSettingCallback does on every alarm.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
