/*
 * Runs the member profile screen. onCreate binds views, starts the ad request, loads the saved
 * member profile and builds three icon grids: activities, community links and promoted apps. For a
 * logged-in member, loadUserInfo starts two callbacks: a VIP status check that toggles the VIP
 * icon and deadline row, and a wallet fetch whose JSON fills the point labels, both posting view
 * work through runOnUiThread. Promoted apps arrive from an HTTP call, have their icons downloaded
 * one by one, and are appended to the grid's list on the UI thread. Screens opened with request
 * codes come back through onActivityResult, which reloads the profile or closes this screen.
 */
package money.com.piggybank.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import money.com.piggybank.R;
import money.com.piggybank.Utils.IntentUtils;
import money.com.piggybank.dialog.CongratulationDialog;
import money.com.piggybank.dialog.PlanDialogs;
import money.com.piggybank.dialog.ReminderDialogs;
import money.com.piggybank.dialog.WaitDialog;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.HttpHelper2;
import money.com.piggybank.helper.InAppReviewHelper;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.ServerApi;
import money.com.piggybank.helper.VipBillingHelper;
import money.com.piggybank.lib.banner.Banner;
import money.com.piggybank.model.ApiGridItem;
import money.com.piggybank.model.ObjBannerData;
import money.com.piggybank.model.UserPrefs;
import money.com.piggybank.view.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import log.ErrorReporter;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import app.log.PlanRepository;
import app.support.BitmapLoader;
import app.support.DensityUtils;
import app.support.PrefsHelper;
import app.support.SupportUtils;

import adapter.GridAdapter;

import banner.BannerAdapter;
import banner.BannerItem;

import callback.CouponCallback;
import callback.DialogCallback2;

import navigation.ActivityNavigator;

import extras.IntentExtras;

public class PersonalAct
        extends AppCompatActivity {

    public String TAG = PersonalAct.class.getSimpleName();

    public AdView adView;

    public TextView tvCurrentPoint,tvExpiredPoint,tvExpiredTime;
    public RelativeLayout rlBack, rlBell;
    public ImageView ivBack, ivBell;
    public ConstraintLayout clUserPic, clUser, clNamePoint;
    public CircleImageView civUserPic;
    public ImageView ivVip;
    public Button btnLogin;
    public TextView tvName;
    public LinearLayout llDeadline;
    public TextView tvDeadline;
    public ImageView ivSetting;
    public LinearLayout llCommunity;
    public TextView tvCommunity;
    public GridView gvCommunity;
    public LinearLayout llActivity;
    public TextView tvActivity;
    public GridView gvActivity;
    public LinearLayout llBanner;
    public LinearLayout llApp;
    public TextView tvApp;
    public GridView gvApp;
    public Banner bannerView;

    public ArrayList<ApiGridItem> communityItems;
    public ArrayList<ApiGridItem> activityItems ;
    public ArrayList<ApiGridItem> appItems ;

    public GridAdapter communityAdapter;
    public GridAdapter activityAdapter;
    public GridAdapter appAdapter;

    public BannerAdapter<BannerItem> bannerAdapter;
    public ArrayList<BannerItem> bannerItems;
    public ArrayList<ObjBannerData> bannerDataList;
    /**
     * Passed once to the badge built on the bell icon in initBanner; no shown code changes it
     * afterwards.
     */
    public int badgeCount = 10;

    public UserPrefs userInfo;

    public WaitDialog progressDialog;

    /**
     * The order matters: bindViews must run first because every later step dereferences the view
     * fields, and initItemLists must run before the three setup methods because each adapter wraps
     * one of the lists it creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        progressDialog = new WaitDialog(PersonalAct.this);

        IntentExtras.logExtras(getIntent(),TAG);

        bindViews();

        initBanner();

        loadUserInfo();
        initItemLists();

        setupActivityGrid();

        setupCommunityGrid();

        setupAppGrid();

        bindClickListeners();
    }

    public final void bindViews() {
        tvCurrentPoint = findViewById(R.id.tv_current_point);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rlBell = (RelativeLayout) findViewById(R.id.rl_bell);
        ivBell = (ImageView) findViewById(R.id.iv_bell);
        clUserPic = findViewById(R.id.cl_userPic);
        clUser = (ConstraintLayout) findViewById(R.id.cl_user);
        clNamePoint = (ConstraintLayout) findViewById(R.id.cl_name_point);
        civUserPic = (CircleImageView) findViewById(R.id.civ_userPic);
        ivVip = (ImageView) findViewById(R.id.iv_vip);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tvName = (TextView) findViewById(R.id.tv_name);
        llDeadline = (LinearLayout) findViewById(R.id.ll_deadline);
        tvDeadline = (TextView) findViewById(R.id.tv_deadline);
        ivSetting = (ImageView) findViewById(R.id.iv_setting);
        llCommunity = (LinearLayout) findViewById(R.id.ll_community);
        tvCommunity = (TextView) findViewById(R.id.tv_community);
        gvCommunity = (GridView) findViewById(R.id.gv_community);
        llActivity = (LinearLayout) findViewById(R.id.ll_activity);
        tvActivity = (TextView) findViewById(R.id.tv_activity);
        gvActivity = (GridView) findViewById(R.id.gv_activity);
        llBanner = (LinearLayout) findViewById(R.id.ll_banner);
        llApp = (LinearLayout) findViewById(R.id.ll_app);
        tvApp = (TextView) findViewById(R.id.tv_app);
        gvApp = (GridView) findViewById(R.id.gv_app);
        bannerView = (Banner) findViewById(R.id.id_banner);
        tvExpiredPoint= findViewById(R.id.tv_expired_point);
        tvExpiredTime=findViewById(R.id.tv_expired_time);
        adView=findViewById(R.id.adView);
    }

    public final void initBanner() {

        // The point label starts at a formatted zero so it shows a value until the wallet callback
        // replaces it.
        tvCurrentPoint.setText(SupportUtils.formatWithCommas(0));

        Badge badgeView = new QBadgeView(this)
                .f(ivBell)
                .c(badgeCount);

        badgeView.b(Gravity.END | Gravity.TOP);

        badgeView.a(3, false);

        badgeView.d(R.color.piggy_yellow);

        //廣告
        bannerDataList = new ArrayList<>();
        bannerItems = new ArrayList<>();

        // The adapter wraps bannerItems, which starts empty here; bindImage passes null error and
        // placeholder drawables to Glide, so no image is shown while loading or after a failure,
        // and FIT_XY stretches the loaded image to the view's bounds.
        bannerAdapter = new BannerAdapter<BannerItem>(bannerItems) {
            @Override
            public void bindImage(ImageView view, BannerItem item) {
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                com.bumptech.glide.Glide.with(PersonalAct.this).load(item.getImageUrl())
                        .error((android.graphics.drawable.Drawable) null)
                        .placeholder((android.graphics.drawable.Drawable) null)
                        .into(view);
            }

            @Override
            public void bindTitle(TextView view, BannerItem item) {
                view.setText(item.getTitle());
            }

        };

        AdRequest adRequest= new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    // Resize the grid so that all of its rows are shown
    public void adjustCommunityGridHeight() {
        try {
            // Nothing changes when the list holds no more items than the grid has columns, so a
            // single-row grid keeps its layout height.
            if ((gvCommunity != null)) {
                if ((communityItems.size() > gvCommunity.getNumColumns())) {
                    // Row count is the ceiling of items over 3, e.g. 6 items give 6/3 = 2 rows
                    // with no remainder, while 7 items give 2 plus 1 for the remainder, so 3 rows.
                    int numColumns = 3;
                    int height = (communityItems.size() / numColumns);
                    if ((communityItems.size() % numColumns) != 0) {
                        height++;
                    }
                    // Only position 0 is inflated and measured with measure(0, 0), an unspecified
                    // spec, so every row is assumed to be as tall as the first item;
                    // communityAdapter must already be set, which is why setupCommunityGrid calls
                    // this only after creating it.
                    View item = communityAdapter.getView(0, null, gvCommunity);
                    item.measure(0, 0);
                    // Total height is item height times rows plus 5dp twice as padding, e.g. a
                    // 100px item at 2 rows with 5dp at 10px gives 200 + 20 = 220px before row
                    // spacing.
                    int itemHeight = ((item.getMeasuredHeight() * height) + (DensityUtils.dpToPx(this, 5) * 2));
                    ViewGroup.LayoutParams gridParams = gvCommunity.getLayoutParams();
                    // GridView.getVerticalSpacing exists only from API 16, so older devices add a
                    // fixed 10px per row instead.
                    if ((Build.VERSION.SDK_INT >= 16)) {
                        itemHeight = (itemHeight + (gvCommunity.getVerticalSpacing() * height));
                    } else {
                        itemHeight = (itemHeight + (height * 10));
                    }
                    gridParams.height = itemHeight;
                    gvCommunity.setLayoutParams(gridParams);
                }
            }
        } catch ( Exception e) {
            e.printStackTrace();
            ErrorReporter.

                    getInstance().log(e.toString());
        }
    }

    // Resize the grid so that all of its rows are shown
    public void adjustAppGridHeight() {
        try {
            if ((gvApp != null)) {
                if ((appItems.size() > gvApp.getNumColumns())) {
                    int numColumns = 3;
                    int height = (appItems.size() / numColumns);
                    if ((appItems.size() % numColumns) != 0) {
                        height++;
                    }
                    View item = appAdapter.getView(0, null, gvApp);
                    item.measure(0, 0);
                    int itemHeight = ((item.getMeasuredHeight() * height) + (DensityUtils.dpToPx(this, 5) * 2));
                    ViewGroup.LayoutParams gridParams = gvApp.getLayoutParams();
                    if ((Build.VERSION.SDK_INT >= 16)) {
                        itemHeight = (itemHeight + (gvApp.getVerticalSpacing() * height));
                    } else {
                        itemHeight = (itemHeight + (height * 10));
                    }
                    gridParams.height = itemHeight;
                    gvApp.setLayoutParams(gridParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.

                    getInstance().log(e.toString());
        }
    }

    /**
     * The order of each list is what the click handlers rely on: the activity items at positions 0
     * to 3 and the community items at positions 0 to 5 are matched by position in
     * onActivityItemClick and onCommunityItemClick, so reordering or inserting items here changes
     * what each icon opens.
     */
    public final void initItemLists() {
        // Activity grid items
        activityItems = new ArrayList<>();
        activityItems.add(new ApiGridItem(R.drawable.icon_person_save_challenge, getString(R.string.msg_personAct_icon_saveChallenge), "", true));
        activityItems.add(new ApiGridItem(R.drawable.icon_person_serialnum, getString(R.string.msg_personAct_icon_coupon), "", false));
        activityItems.add(new ApiGridItem(R.drawable.icon_person_share, getString(R.string.msg_personAct_icon_shareCode), "", false));
        activityItems.add(new ApiGridItem(R.drawable.icon_person_like, getString(R.string.msg_personAct_icon_like), "", false));

        communityItems = new ArrayList<>();
        communityItems.add(new ApiGridItem(R.drawable.icon_person_facebook, "Facebook", "", false));
        communityItems.add(new ApiGridItem(R.drawable.icon_person_line, "LINE", "", false));
        communityItems.add(new ApiGridItem(R.drawable.icon_person_piggyclub, "存錢公社", "", false));
        communityItems.add(new ApiGridItem(R.drawable.icon_person_tutorial, "新手教學", "", false));
        communityItems.add(new ApiGridItem(R.drawable.icon_person_qa, "常見問題", "", false));
        communityItems.add(new ApiGridItem(R.drawable.icon_person_contact_us, "聯絡我們", "", false));

        // Starts empty and is filled only by onAppListLoaded once the promo request succeeds.
        appItems = new ArrayList<>();
    }

    public final void setupActivityGrid() {
        activityAdapter =
                new GridAdapter(activityItems
                        , (LayoutInflater) PersonalAct.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        gvActivity.setAdapter(activityAdapter);
        activityAdapter.notifyDataSetChanged();
        gvActivity.setOnItemClickListener(
                (parent, view, position, id) -> onActivityItemClick(parent, view, position, id));
    }

    public final void setupCommunityGrid() {
        // Guards against being called before initItemLists so the adapter and height adjustment
        // never see a null list.
        if (communityItems == null)
            communityItems = new ArrayList();

        communityAdapter = new GridAdapter(communityItems, (LayoutInflater) PersonalAct.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        gvCommunity.setAdapter(communityAdapter);
        adjustCommunityGridHeight();
        communityAdapter.notifyDataSetChanged();
        gvCommunity.setOnItemClickListener((parent, view, position, id) -> onCommunityItemClick(parent, view, position, id));
    }

    public final void setupAppGrid() {
        // The request is sent before appAdapter is assigned; the adapter is touched only by
        // refreshAppGrid, which onAppListLoaded reaches through runOnUiThread.
        loadPromoApps();
        appAdapter = new GridAdapter(appItems, (LayoutInflater) PersonalAct.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        gvApp.setAdapter(appAdapter);
        appAdapter.notifyDataSetChanged();
    }

    /**
     * 未登入畫面
     */
    public final void showGuestState() {
        // INVISIBLE keeps the hidden name and point block's space in the layout, so the header
        // does not shift between guest and member states.
        btnLogin.setVisibility(View.VISIBLE);
        clNamePoint.setVisibility(View.INVISIBLE);
        //reset各項資料
        tvCurrentPoint.setText("0");
        civUserPic.setImageResource(R.drawable.userpic_person);

    }

    /**
     * Counts avatar taps for this activity instance and is reset only when the hidden action below
     * fires.
     */
    public int logoTapCount = 0;

    // After several taps on the avatar, runs the plan update and leaves the page
    private void onAvatarClick(View view) {
        // Taps one to five only raise the counter to 5; the sixth tap finds it at 5, resets it,
        // updates plan statuses and leaves through onBackPressed, which also logs its analytics
        // event.
        if (logoTapCount >= 5) {
            logoTapCount = 0;
            PlanRepository.updatePlanStatuses(this);
            onBackPressed();
            return;
        }
        logoTapCount++;
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onMsgClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("source","source_act_person");
        // Request code 6603 has no case in onActivityResult, so returning from the message screen
        // triggers no refresh.
        ActivityNavigator.navigate(PersonalAct.this, MsgAct.class, "to_act_msg", bundle, 6603);
    }

    private void onSettingClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("source","source_act_person");
        // Request code 6602 lets onActivityResult see the settings screen's result code and close
        // this screen when it asks to.
        ActivityNavigator.navigate(PersonalAct.this, SettingAct.class, "to_act_setting", bundle, 6602);
    }

    private void onLoginClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("source","source_act_person");
        // Request code 6601 makes onActivityResult reload the profile after the login flow
        // returns; the transition override then swaps in the fade-in animation for this
        // navigation.
        ActivityNavigator.navigate(PersonalAct.this, HintLoginAct.class, "to_act_hint_login", bundle, 6601);
        overridePendingTransition(R.anim.fade_in, R.anim.still_300);
    }

    private void onAppItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For promoted apps the subtitle field holds the download link passed in by
        // onAppListLoaded, and position indexes the same list the adapter displays.
        SupportUtils.openUrlInBrowser(PersonalAct.this, appItems.get(position).subtitle);
    }

    private void onActivityItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = null;
        Intent intent = null;

        switch (position) {

            case 0:
                //儲蓄挑戰
                AnalyticsHelper.logEvent(this, "個人頁-分享賺點數");

                // The member token from MemberHelper is appended as a query parameter so the web
                // page receives the session; a logged-out member gets whatever getUserToken
                // returns for that state.
                String url = "https://www.service.example/sleepearly?agent=piggybank&os=android&access_token=" + MemberHelper.getUserToken(PersonalAct.this);
                bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("title",getString(R.string.msg_personAct_icon_saveChallenge));
                intent = new Intent(PersonalAct.this,WebViewAct.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 1:
                //rwd_serialnum
               showCouponDialog();

            break;
            case 2:
                //friend_bonus
                AnalyticsHelper.logEvent(this, "個人頁-分享賺點數");
                bundle = new Bundle();
                bundle.putString("source","source_act_person");
                // Request code 6604 makes onActivityResult reload the profile when the friend
                // screen returns, so points earned there appear.
                ActivityNavigator.navigate(PersonalAct.this, FriendAct.class, "to_act_friend", bundle, 6604);
                break;

            case 3:
                AnalyticsHelper.logEvent(this, "個人頁-好評鼓勵");
                InAppReviewHelper.openPlayStore(this);

                break;

            default:
                new StringBuilder().append("onItemClick: pos: ").append(position).append(", ApiGridItem.name: ").append(activityItems.get(position).title);;

        }
    }

    private void onCommunityItemClick(AdapterView<?> parent, View view, int position, long id) {

        // One WebActivity intent is built up front and captured by the first three cases'
        // callbacks; each callback receives a throwable and the URL, ignores the throwable, and
        // opens the in-app page on that URL with its own title.
        Intent intent = new Intent(PersonalAct.this, WebActivity.class);

        switch (position) {
            case 0:
                IntentUtils.openUrl(PersonalAct.this, "https://www.facebook.com/example.page/",
                        (throwable, failingUrl) -> openPiggyClub(intent, throwable, failingUrl));

                break;
            case 1:
                IntentUtils.openUrl(PersonalAct.this, "https://line.me/R/ti/p/@exampleid#piggymore",
                        (throwable, failingUrl) -> openLineChannel(intent, throwable, failingUrl));
                break;
            case 2:
                IntentUtils.openUrl(PersonalAct.this, "https://www.facebook.com/groups/000000000000000",
                        (throwable, failingUrl) -> openFanGroup(intent, throwable, failingUrl));
                break;
            case 3:
                openIntroduction();
                break;
            case 4:
                openFaq();
                break;
            case 5:
                showContactUs();
                break;
            default:
                new StringBuilder().append("setGVCommunity: default. pos: ").append(position);
                intent.putExtra("KEYS_URL", (String) null);
                startActivity(intent);
        }
    }

    private void showPointInfo(int point, int expirePoint, String expireTime) {
        tvCurrentPoint.setText(SupportUtils.formatWithCommas(point));
        tvExpiredPoint.setText(SupportUtils.formatWithCommas(expirePoint));
        tvExpiredTime.setText(expireTime);
    }

    private void showNetworkError() {
        SupportUtils.showToastSafely(this,getString(R.string.msg_warn_network_is_bad));
    }

    private void onPointsLoaded(boolean success, JSONObject response) {
        try {
            if (success) {


                // Each key is required; a missing one throws JSONException, which is reported and
                // leaves the labels unchanged.
                int totalPoint = response.getInt("point");
                int expiredPoint = response.getInt("expired_point");
                long expiredTimestamp = response.getLong("expired_time");

                // The total is cached under "point" in app preferences for later reads.
                PrefsHelper.putInt(getApplicationContext(),"point",totalPoint);
                // A value saved under "expired_time" takes priority; only when none is stored does
                // the label use the server timestamp formatted by DateHelper.toRocDate after a
                // fixed prefix.
                String expiredTime=PrefsHelper.getString(getApplicationContext(),"expired_time","到期日期"+ DateHelper.toRocDate(expiredTimestamp));

                runOnUiThread(()-> showPointInfo(totalPoint,expiredPoint,expiredTime));

            } else {
                // A failed request leaves the point labels as they were and only shows a network
                // warning toast.
                runOnUiThread(()->showNetworkError());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
    }

    public void fetchPoints() {
        try {
            // The wallet reply is handled by onPointsLoaded; exceptions thrown while starting the
            // call are reported rather than crashing the screen.
            ServerApi.fetchWallet(
                    MemberHelper.getUserToken(
                                    PersonalAct.this),
                    (success, result) -> onPointsLoaded(success, result));
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
    }

    /**
     * Lets the static nested CouponRedeemListener, which holds an explicit activity reference,
     * refresh the profile after a successful redemption.
     */
    public static void reloadUserInfo(PersonalAct act){
        act.loadUserInfo();
    }

    /**
     * Called from onCreate, from onActivityResult and after a redeemed coupon, so each call
     * rebuilds userInfo from preferences and sends a fresh VIP check and wallet request.
     */
    public final void loadUserInfo() {

        if (MemberHelper.isLoggedIn(this)) {

            userInfo = new UserPrefs();
            SharedPreferences sharedPreferences =
                    PreferenceManager
                            .getDefaultSharedPreferences(this);
            userInfo.userId = sharedPreferences.getString("user_id", "");
            userInfo.name = sharedPreferences.getString("name", "");
            userInfo.email = sharedPreferences.getString("email", "");
            userInfo.userToken = sharedPreferences.getString("user_token", "");
            userInfo.loginType = sharedPreferences.getString("login_type", "");
            // The tag is the stored login type with a prefix, e.g. a stored type "abc" gives
            // "id_abc"; an empty type gives just the prefix.
            userInfo.loginTypeTag = "id_" + sharedPreferences.getString("login_type", "");

            // The client id follows the login platform: the platform_gp string selects the server
            // client id, the platform_fb string selects the Facebook app id, and any other value,
            // including an empty one, falls back to the money account app id.
            if (userInfo.loginType.equals(getString(R.string.platform_gp))) {
                userInfo.clientId = getString(R.string.server_client_id);
            } else if (userInfo.loginType.equals(getString(R.string.platform_fb))) {
                userInfo.clientId = getString(R.string.facebook_app_id);
            } else {
                userInfo.clientId = getString(R.string.money_acc_app_id);
            }

            userInfo.avatarUrl = sharedPreferences.getString("avatar", "");

            loadAvatar();
            // The display name is passed through truncate with a limit of 10 so long names fit the
            // header.
            tvName.setText(SupportUtils.truncate(userInfo.name, 10));
            btnLogin.setVisibility(View.INVISIBLE);
            clNamePoint.setVisibility(View.VISIBLE);

            // Both calls are asynchronous; VIP views and point labels update later in their
            // callbacks, in whichever order the replies arrive.
            checkLoginStatus();
            fetchPoints();
        } else {

             showGuestState();
        }


    }

    public final void loadAvatar() {
        // The default user picture is shown until the avatar bitmap loads.
        com.bumptech.glide.Glide.with(this).asBitmap().load(userInfo.avatarUrl).placeholder(R.drawable.userpic_person).into(civUserPic);
    }

    public void hideVipViews() {
        ivVip.setVisibility(View.INVISIBLE);
        llDeadline.setVisibility(View.INVISIBLE);
    }
    /**
     * The switch has no default, so any other permission mode leaves the views as they are; EMPTY
     * restores the default avatar and hides the deadline but does not touch the VIP icon, while
     * MULTI_PLAN_90 is the only case that shows the deadline row, formatting expireAt into its
     * message.
     */
    public void updateVipState(String expireAt, MemberHelper.MemberPermissionMode permissionMode) {
        switch (permissionMode) {
            case EMPTY:
                civUserPic.setImageResource(R.drawable.userpic_person);
                llDeadline.setVisibility(View.INVISIBLE);
                break;
            case MULTI_PLAN:
                ivVip.setVisibility(View.VISIBLE);
                llDeadline.setVisibility(View.INVISIBLE);
                break;
            case MULTI_PLAN_90:
                ivVip.setVisibility(View.VISIBLE);
                llDeadline.setVisibility(View.VISIBLE);
                tvDeadline.setText(String.format(getString(R.string.msg_vip_deadLine), expireAt));
                break;
        }
    }

    public final void showContactUs(){
        String title=getString(R.string.setting_listData_contact_us);
        // The dialog body is two message parts with the service mail address between them, wrapped
        // as a SpannableString for the message dialog.
        String tempContent= getString(R.string.msg_contactUs_dscp_part_1)
                    +getString(R.string.service_mail_address)
                    +getString(R.string.msg_contactUs_dscp_part_2);
        SpannableString content=new SpannableString(tempContent);
        PlanDialogs.showMessageDialog(PersonalAct.this,getString(R.string.url_contac_us),title,content);
    }

    public final void checkLoginStatus() {
        VipBillingHelper.checkVipStatus(this, false, (result, params) -> onLoginStatusResult(result, params));
    }

    /**
     * Receives the string result of VipBillingHelper.checkVipStatus; the "isVip" and "notVip"
     * branches post their view work through runOnUiThread.
     */
    private void onLoginStatusResult(String result, Object params) {
        switch (result) {
            case "isVip": {
                MemberHelper.MemberPermissionMode permissionMode = MemberHelper.getPermissionMode(PersonalAct.this);
                // The expiry date is always read for MULTI_PLAN, even when the mode is
                // MULTI_PLAN_90, and it is held in a one-element array that the lambda below
                // captures.
                String[] plans = {MemberHelper.getExpiryDate(PersonalAct.this, MemberHelper.MemberPermissionMode.MULTI_PLAN)};
                runOnUiThread(() -> onVipPlanResult(plans, permissionMode));
                break;
            }
            case "resendCoupon":
                 // The billing page opens at most once per activity instance, since
                 // resendCouponCount is raised here and never lowered in this screen.
                 if(resendCouponCount==0){
                     VipBillingHelper.openBillingPage(this);
                     resendCouponCount++;
                 }
                break;
            case "notVip":
                runOnUiThread(() -> onNotVipResult());
                break;
            default:
                // Unknown results only build a message string that is discarded, so nothing on
                // screen changes.
                new StringBuilder().append("onResult: #-ERROR: result ").append(result);
                break;
        }
    }
    private void onNotVipResult() {
        hideVipViews();
    }

    private void onVipPlanResult(String[] plans, MemberHelper.MemberPermissionMode permissionMode) {
        updateVipState(plans[0], permissionMode);
    }

    public final void openFaq() {
        Intent intent = new Intent(PersonalAct.this, WebActivity.class);
        intent.putExtra("KEYS_TITLE", getString(R.string.setting_listData_faq));
        // Uses the same KEYS_TITLE and KEYS_URL extras that the community link callbacks pass to
        // WebActivity.
        intent.putExtra("KEYS_URL", "https://www.service.example/faqs/faq?agent=piggybank");
        startActivity(intent);
    }

    public final void openIntroduction() {
        Bundle bundle = new Bundle();
        bundle.putString("source","source_act_person");
        // The false flag tells the introduction screen it is not the first launch; no request code
        // is given, so nothing is handled when it returns.
        bundle.putBoolean("key_bundle_first_build",false);
        ActivityNavigator.navigate(PersonalAct.this, IntroductionAct.class, "to_act_introduction", bundle);
    }

    public void loadPromoApps() {
        HttpHelper2.getAsync("https://www.service.example/common-api/promo-app?os=android&package=money.com.piggybank", "", (success, result) -> onAppListLoaded(success, result));
    }

    private void onAppListLoaded(boolean success, String result) {
        // A failed request leaves appItems empty, so the app grid stays empty and gets no click
        // listener.
        if (success) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only a body reporting statusCode 200 is used; any other code is silently
                // ignored.
                if (jsonObject.getInt("statusCode") == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("apps");
                    ArrayList<ApiGridItem> loadedItems = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Each array element is turned back into a JSONObject from its string form
                        // for every field; a missing title, icon or link throws and discards the
                        // whole batch, because items are added only after the loop finishes.
                        String title = new JSONObject(jsonArray.get(i).toString()).getString("title");
                        String iconUrl=new JSONObject(jsonArray.get(i).toString()).getString("icon");
                        String downloadUrl=new JSONObject(jsonArray.get(i).toString()).getString("link");

                        // Each icon is downloaded inside the loop on the callback's thread, so the
                        // grid appears only after every icon has been fetched.
                        Bitmap iconBitmap= BitmapLoader.download(iconUrl);

                        loadedItems.add(new ApiGridItem(iconBitmap,title,downloadUrl,false));

                    }
                    // Items are collected in a local list and appended to appItems in one step on
                    // the UI thread, so the list the adapter reads is changed only on that thread.
                    runOnUiThread(()->{
                        appItems.addAll(loadedItems);
                        refreshAppGrid();
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
            }
        } else new StringBuilder().append("onComplete: fail JSON: ").append(result);
    }

    /**
     * The height must be recalculated after notifyDataSetChanged because adjustAppGridHeight
     * measures position 0 and counts appItems; the click listener is attached only here, once
     * items exist.
     */
    private void refreshAppGrid() {
        appAdapter.notifyDataSetChanged();
        adjustAppGridHeight();
        gvApp.setOnItemClickListener((parent, view, position, id) -> onAppItemClick(parent,view,position,id));
    }

    /**
     * Used as the fallback for the LINE item; the throwable is unused and the given URL is opened
     * in WebActivity with the LINE title.
     */
    void openLineChannel(Intent intent,Throwable throwable, String url) {
        intent.putExtra("KEYS_TITLE",getString(R.string.msg_personAct_icon_line));
        intent.putExtra("KEYS_URL",url);
        startActivity(intent);
    }

    /**
     * Used as the fallback for the third community item, with a fixed literal title instead of a
     * string resource.
     */
    void openFanGroup(Intent intent,Throwable throwable, String url) {
        intent.putExtra("KEYS_TITLE","錢管家粉絲團");
        intent.putExtra("KEYS_URL",url);
        startActivity(intent);
    }

    /**
     * Used as the fallback for the first community item, the Facebook link, with the piggyclub
     * resource title.
     */
    void openPiggyClub(Intent intent,Throwable throwable, String url){
        intent.putExtra("KEYS_TITLE",getString(R.string.msg_personAct_icon_piggyclub));
        intent.putExtra("KEYS_URL",url);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Both the login flow (6601) and the friend screen (6604) return here to refresh the
            // profile whatever their result code.
            case 6601:
                //更新user資料

                loadUserInfo();

                break;
            case  6604:

                    loadUserInfo();
                break;
            // From settings, result -20 is passed back to this screen's caller before finishing,
            // while -21 finishes without setting a result; other codes keep the screen open.
            case 6602:
                switch (resultCode) {
                    case -20:
                        setResult(-20, new Intent());
                        finish();
                        break;
                    case -21:
                        finish();
                        break;
                }
        }
    }

    /**
     * Limits the "resendCoupon" branch of onLoginStatusResult to opening the billing page once.
     */
    public int resendCouponCount=0;

    /**
     * Static nested callback given to the VIP input dialog; it holds the activity explicitly and
     * routes the entered code to the server, then to onCouponResult.
     */
    public static class CouponRedeemListener implements CouponCallback {

        public final PersonalAct personalAct;

        public CouponRedeemListener(PersonalAct act){
            this.personalAct=act;
        }
        @Override
        public void onCodeEntered(String result) {
            // The code is redeemed with the current member token, and onCouponResult gets a
            // success flag and the raw response.
            ServerApi.redeemCoupon(personalAct, MemberHelper.getUserToken(personalAct),result, (success, response) -> onCouponResult(success,response));
        }

        private void showCouponInput(){
            CongratulationDialog.showCongratulation(personalAct,new PersonalAct.CouponRedeemListener.CouponDialogListener());
        }

        private void onCouponResult(boolean success,String result){
            if(success){
                // On success the congratulation dialog is posted to the UI thread and the profile
                // is reloaded, so a newly granted plan shows up in the VIP views and points.
                personalAct.runOnUiThread(()->showCouponInput());
                PersonalAct.reloadUserInfo(personalAct);
            }else{
                personalAct.runOnUiThread(()->showCouponError());
            }
        }

        private  void showCouponError(){
            SupportUtils.showSnackbar(personalAct,personalAct.getString(R.string.msg_couponCodeError));
        }

        /**
         * Dialog callback for the congratulation dialog; both buttons only read TAG into a local,
         * so closing the dialog changes no state.
         */
        public class CouponDialogListener implements DialogCallback2 {
            @Override
            public void onNegativeClick() {
                String tag = personalAct.TAG;
            }

            @Override
            public void onPositiveClick() {
                String tag = personalAct.TAG;
            }

        }
    }

    public void showCouponDialog(){
    // Logged-out members get a login prompt, members who already have a plan get an already-VIP
    // notice, and only the remaining members see the code input dialog.
    if(MemberHelper.isLoggedIn(this)){
        if(MemberHelper.hasPlan(this)){
            SupportUtils.showSnackbar(this,getString(R.string.msg_alreadyVIP));
        }else{
            ReminderDialogs.showVipInputDialog(this,new PersonalAct.CouponRedeemListener(this));
        }
    }else {
        SupportUtils.showSnackbar(this,getString(R.string.msg_plz_login));
    }
    }

    public final void bindClickListeners() {
        btnLogin.setOnClickListener(view -> onLoginClick(view));
        ivSetting.setOnClickListener(view->onSettingClick(view));
        rlBell.setOnClickListener(view->onMsgClick(view));
        rlBack.setOnClickListener(view->onBackClick(view));
        // The avatar listener drives the tap counter in onAvatarClick rather than opening a
        // profile editor.
        civUserPic.setOnClickListener(view->onAvatarClick(view));

    }

    @Override
    public void onBackPressed() {
        // The event is logged before the default handling finishes the activity, so it is recorded
        // for the system back key, the back button and the avatar tap sequence alike.
        AnalyticsHelper.logEvent(this, "個人頁-使用原生back");
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only hides the VIP icon for logged-out members; for members its visibility is left to
        // the VIP status callbacks started by loadUserInfo.
        if(!MemberHelper.isLoggedIn(this)){
            ivVip.setVisibility(View.INVISIBLE);
        }
    }
}
