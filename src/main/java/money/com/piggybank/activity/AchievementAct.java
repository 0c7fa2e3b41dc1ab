/*
 * Shows the user's achievement list and routes taps on unfinished items back to the calling screen
 * or to a snackbar hint. onCreate binds views, then creates the adapter and list, the layout and
 * the listeners in that order, and sends a logged-out user to a login hint screen. Each onResume
 * refetches the list from the server. When the callback reports the request not done, the list is
 * read from the copy cached in preferences instead. Items are filtered and reordered in the shared
 * achievements list that the adapter holds, and the adapter is refreshed on the UI thread. Result
 * codes 801 and 802 tell the caller which flow to open.
 */
package money.com.piggybank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapter.AchievementAdapter;
import decoration.SpaceItemDecoration;
import log.ErrorReporter;
import money.com.piggybank.R;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.RetryQueueHelper;
import money.com.piggybank.helper.ServerApi;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.model.AchievementItem;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;
import navigation.ActivityNavigator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.support.PrefsHelper;
import app.support.SupportUtils;

public class AchievementAct extends AppCompatActivity {
    public RelativeLayout toolbar;
    public TextView backText;
    public RelativeLayout leftPad;
    public RelativeLayout rightPad;

    public RecyclerView recyclerView;
    public AchievementAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place,
     * never reassigned, for notifyDataSetChanged to show new data.
     */
    public List<AchievementItem> achievements;

    /**
     * Set only in onCreate; onRightPadClick reads the LoginState preference instead.
     */
    public boolean loggedIn = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsHelper.logEvent(this, "成就頁-點原生back離開");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement);

        AnalyticsHelper.logScreenView(this, "成就系統");

        // 透過 bindViews 方法綁定想要操作的 views
        bindViews();

        // Must follow bindViews because it attaches to recyclerView, and precede setListeners,
        // which registers on the adapter.
        setupAdapter();

        setupRecyclerView();

        setListeners();

        //判斷是否登入
        loggedIn = MemberHelper.isLoggedIn(this);
        // This screen stays open beneath the login hint; onActivityResult closes it if that screen
        // returns result code 0.
        if (!loggedIn) {
            /* 還無資料時，進入此頁帳號未登入，需提示登入畫面 */
            goToLogin();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        //取得獎勵列表
        loadData();

    }

    /**
     * Runs on every onResume, so returning from another screen fetches again; the reply is handled
     * by loadAchievements.
     */
    public final void loadData() {
        final String user_token = MemberHelper.getUserToken(this);
        ServerApi.fetchBonusList(user_token, this::loadAchievements);
    }

    private void notifyAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Clears the list first so repeated loads do not duplicate items. If parsing the server reply
     * throws, the list stays empty and the cache keeps its old content.
     */
    private void loadAchievements(boolean isUrlDone, JSONObject rtn_obj) {
        achievements.clear();
        Gson gson = new Gson();
        if (isUrlDone) {
            try {
                // The server key is spelled bouns. The raw array is cached under
                // achievement_content for use when a later fetch is not done.
                JSONArray bouns_array = rtn_obj.getJSONArray("bouns");
                String bouns_array_str = bouns_array.toString();
                AchievementItem[] new_list = gson.fromJson(bouns_array_str, AchievementItem[].class);
                achievements.addAll(Arrays.asList(new_list));
                PrefsHelper.putString(this, "achievement_content", bouns_array_str);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
            }
        } else {
            // Defaults to an empty JSON array, so a list that was never cached yields no items.
            String localData = PrefsHelper.getString(this, "achievement_content", "[]");
            AchievementItem[] new_list = gson.fromJson(localData, AchievementItem[].class);
            achievements.addAll(Arrays.asList(new_list));
        }

        // Sorting mutates achievements in place, so it runs before the adapter is told to redraw.
        sortAchievements();
        // Adapter changes must be made on the UI thread, while this callback may arrive on another
        // one.
        runOnUiThread(this::notifyAdapter);
    }

    public void bindViews() {
        toolbar = findViewById(R.id.toolbar_achievement);
        backText = findViewById(R.id.tv_back);
        leftPad = findViewById(R.id.left_pad);
        rightPad = findViewById(R.id.right_pad);
        recyclerView = findViewById(R.id.lv_achievement);
    }

    public void setupAdapter(){
        // 設置Adapter
        achievements = new ArrayList<AchievementItem>();
        adapter = new AchievementAdapter(this, achievements);
        recyclerView.setAdapter(adapter);
    }

    public void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // set space between item
        int spacingInPixels = 16;
        // 16 is passed to SpaceItemDecoration as the item spacing.
        recyclerView.addItemDecoration(new SpaceItemDecoration(this, spacingInPixels));

        applyTopicStyle();
    }

    public void goToLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("source", "source_act_ach");
        // Request code 6201 is matched in onActivityResult.
        ActivityNavigator.navigate(this, HintLoginAct.class, "to_act_hint_login", bundle, 6201);
        overridePendingTransition(R.anim.fade_in, R.anim.still_300);
    }

    public final void setListeners() {
        adapter.setOnItemClickListener(this::onItemClick);
        leftPad.setOnClickListener(this::onLeftPadClick);
        rightPad.setOnClickListener(this::onRightPadClick);
        backText.setOnClickListener(this::onBackClick);
    }

    private void onItemClick(View itemView, int position) {
        // Ignores taps that SupportUtils treats as a rapid repeat.
        if (SupportUtils.isDoubleClick())
            return;

        // position indexes the sorted list, which is the order the adapter shows.
        AchievementItem item = achievements.get(position);
        boolean isFinished = item.isAchieved();

        //還沒完成
        if (!isFinished) {
            String app_path = item.getAppPath();
            // home and build return result 801 or 802 to the caller and close this screen. toast
            // shows a progress snackbar, and any other path shows a not-yet-open message.
            switch (app_path) {
                case "home": //1. 點擊可以跳去主頁
                    AnalyticsHelper.logEvent(this, "成就頁-存一筆");
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "source_act_ach");

                    Intent intent = new Intent();
                    intent.putExtra("to_act_market", bundle);
                    intent.setClass(this, MarketAct.class);
                    // The caller receives the bundle under to_act_market together with result code
                    // 801.
                    setResult(801, intent);

                    finish();
                    break;
                case "build": //2 . 點去能新建計畫去建計畫頁
                    AnalyticsHelper.logEvent(this, "成就頁-建立新計畫");
                    bundle = new Bundle();
                    bundle.putString("source", "source_act_ach");

                    intent = new Intent();
                    intent.putExtra("to_act_market", bundle);
                    intent.setClass(this, MarketAct.class);
                    setResult(802, intent);

                    finish();
                    break;
                case "toast": //3.出現小提示訊息

                    String msg = item.getTitle();
                    // The message is filled with the item's title, used count and unit.
                    RetryQueueHelper.showSnackbar(this, String.format(getString(R.string.msg_ach_finishTimes_tsnack),
                            item.getTitle(), item.getUsedTimes(), item.getUnit()));
                    // Only these five titles log an analytics event; other titles log nothing.
                    switch (msg) {
                        case "建立第一筆計畫":
                            AnalyticsHelper.logEvent(this, "成就頁-建立第一筆");
                            break;
                        case "達成90天計畫":
                            AnalyticsHelper.logEvent(this, "成就頁-達成90天");
                            break;
                        case "每天來逛逛":
                            AnalyticsHelper.logEvent(this, "成就頁-每天來逛逛");
                            break;
                        case "達成180天計畫":
                            AnalyticsHelper.logEvent(this, "成就頁-達成180天");
                            break;
                        case "達成360天計畫":
                            AnalyticsHelper.logEvent(this, "成就頁-達成360天");
                            break;
                    }
                    break;
                default:
                    Toast.makeText(this, getString(R.string.msg_no_yet_open), Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            SupportUtils.showSnackbar(this, String.format(getString(R.string.msg_ach_finishTimes_tsnack_alredyFinish), item.getTitle()));
        }
    }

    private void onLeftPadClick(View view) {
        if (SupportUtils.isDoubleClick())
            return;
        AnalyticsHelper.logEvent(this, "成就頁-點點數商城go離開");
        finish();
    }

    private void onRightPadClick(View view) {
        if (SupportUtils.isDoubleClick())
            return;
        AnalyticsHelper.logEvent(this, "成就頁-任務歷程go");
        //判斷是否登入
        Boolean loggedIn = PrefsHelper.getBoolean(this, "LoginState", false);
        if (loggedIn) {
            // 前往任務歷程
            Intent intent = new Intent(this, WebViewAct.class);
            Bundle bundle = new Bundle();

            bundle.putString("url", "https://www.savings-app.example/invoice/bouns-log");
            bundle.putString("title", getString(R.string.msg_bundle_title_missonMilage));
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // 未登入則結束此頁
            setResult(-1);
            // Result -1, the value of RESULT_OK, is set before finishing.
            finish();
        }
    }

    private void onBackClick(View view) {
        if (SupportUtils.isDoubleClick())
            return;
        AnalyticsHelper.logEvent(this, "成就頁-點左上back離開");
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 6201: {
                // 0 is the value of RESULT_CANCELED, so backing out of the login hint also closes
                // this screen.
                if (resultCode == 0) {
                    finish();
                }
                break;
            }
        }
    }

    public final void applyTopicStyle() {
        TopicStyleHelper.TOPIC topicStyle = TopicStyleHelper.loadTopicStyle(this);
        // Any other topic value leaves the toolbar's background as set by the layout.
        switch (topicStyle) {
            case Default:
                toolbar.setBackgroundColor(getResources().getColor(R.color.style_default_calendar_bg_gradient_start));
                break;
            case Darker:
                toolbar.setBackgroundColor(getResources().getColor(R.color.style_darker_calendar_bg_gradient_start));
                break;
        }
    }

    /**
     * Drops items whose status is "0" and moves items whose used times equal their person-use
     * times to the end, keeping relative order within both groups. E.g. [A with status "0", B with
     * 3 of 3, C with 1 of 3] becomes [C, B].
     */
    public final void sortAchievements(){
        List<AchievementItem> canSort;
        List<AchievementItem> mustInBack;
        canSort = new ArrayList<>();
        mustInBack = new ArrayList<>();
        for(int i = 0; i < achievements.size(); i++){
            AchievementItem item = achievements.get(i);
            if(item.getStatus().equals("0")){
                continue;
            }

            if(item.getUsedTimes().equals(item.getPersonUseTimes())){
                mustInBack.add(item);
            }else{
                canSort.add(item);
            }
        }
        achievements.clear();
        achievements.addAll(canSort);
        achievements.addAll(mustInBack);
    }

}
