/*
 * Lets the user set up a savings plan (name, icon, per-period amount and one of three lengths),
 * uploads it, and returns to MenuAct with a result bundle. onCreate binds and themes the views,
 * creates a default plan in mTPlan, wires the click handlers, reads the launch bundle to decide
 * whether this is a first build, and then opens the name dialog. Every handler, and
 * SaveGoalCallback, edits mTPlan in place and refreshes the on-screen labels from it. The build
 * button checks the name and uploads the plan. onPlanSaved then writes a timeline entry, logs
 * analytics and finishes with RESULT_OK.
 */
package money.com.piggybank.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;

import app.log.PlanRepository;
import money.com.piggybank.R;
import money.com.piggybank.dialog.EditDialogs;
import money.com.piggybank.dialog.EvSaveDialog;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.RetryQueueHelper;
import money.com.piggybank.helper.upload_db.UploadDBMethod;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TimelineEntry;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper.TOPIC;

import app.support.SupportUtils;

/**
 * Its view fields and mTPlan are public because SaveGoalCallback reads and writes them directly
 * from outside the activity.
 */
public class BuildAct extends AppCompatActivity {

    public static final String TAG = "BuildAct";

    /**
     * The plan being built. It is created in onCreate and changed in place by each edit handler
     * and by SaveGoalCallback. The whole object is handed to UploadDBMethod.uploadPlan on build.
     */
    public TablePlan mTPlan;

    public RelativeLayout rl_build_title;
    public ImageView img_build_title_back;
    public TextView txt_title;
    public LinearLayout ll_middle, ll_project_edit, ll_project_name;
    public LinearLayout ll_method, ll_method_360, ll_method_180, ll_method_90;
    public RelativeLayout rl_period_save_count, rl_method_360, rl_method_180, rl_method_90;

    public ImageView img_project, img_name_edit, img_period_save_edit, img_method_360_check, img_method_180_check, img_method_90_check;
    public TextView txt_project_name, txt_period_save, txt_period_save_count, txt_method_360, txt_method_180, txt_method_90, txt_method_360_count, txt_method_180_count, txt_method_90_count;
    public RelativeLayout rl_bottom_bar;
    /**
     * Set by applyTopicStyle while the views are bound. The three length handlers switch on it to
     * colour the chosen option, so it has to be set before any of them runs.
     */
    public TOPIC mTopic;

    /**
     * The name the plan is expected to start with. Both analytics methods compare the final plan
     * name against it to tell a renamed plan from an unchanged one. It is assigned in every branch
     * of initFromSource.
     */
    public String defaultName;

    /**
     * True only for the launch and introduction sources. It picks which analytics set onPlanSaved
     * runs, is sent back to MenuAct as key_bundle_first_build, and turns off the back-press event
     * in onBackPressed.
     */
    public boolean isFirstBuild;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build);

        AnalyticsHelper.logScreenView(this, "建立計畫");

        // Runs first because setListeners and initFromSource both dereference the view fields
        // bound here.
        findViewsByID();

        // Has to come before initFromSource, whose menu branch calls setName on this plan.
        mTPlan = PlanRepository.createDefaultPlan(BuildAct.this);

        // Runs before initFromSource so that the menu-source branch can overwrite the back arrow's
        // plain finish listener with its own.
        setListeners();

        // Determine whether current build plan is first build (not From MenuAct)
        isFirstBuild = initFromSource();

        logScreenWidth();
        // The name dialog opens on every creation of the screen and is prefilled with whatever
        // name the plan holds at this point.
        showEditNameDialog();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity first. The analytics event is recorded
        // afterwards and only for screens that are not a first build.
        super.onBackPressed();

        if (!isFirstBuild) {
            AnalyticsHelper.logEvent(this, "計畫-使用原生back");
        }
    }

    public final void logScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        new StringBuilder().append("getScreenWidth: screen.w: ").append(screenWidth);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each cast assumes the layout declares that view type; a mismatch throws ClassCastException
     * when the screen is created.
     */
    public final void findViewsByID() {
        rl_build_title = (RelativeLayout) findViewById(R.id.rl_build_title_bar);
        img_build_title_back = (ImageView) findViewById(R.id.img_build_title_back);

        txt_title = (TextView) findViewById(R.id.txt_title);

        ll_middle = (LinearLayout) findViewById(R.id.ll_middle);
        ll_project_edit = (LinearLayout) findViewById(R.id.ll_project_edit);
        ll_project_name = (LinearLayout) findViewById(R.id.ll_project_name);
        ll_method = (LinearLayout) findViewById(R.id.ll_method);
        ll_method_360 = (LinearLayout) findViewById(R.id.ll_method_360);
        ll_method_180 = (LinearLayout) findViewById(R.id.ll_method_180);
        ll_method_90 = (LinearLayout) findViewById(R.id.ll_method_90);

        rl_period_save_count = (RelativeLayout) findViewById(R.id.rl_period_save_count);
        rl_method_360 = (RelativeLayout) findViewById(R.id.rl_method_360);
        rl_method_180 = (RelativeLayout) findViewById(R.id.rl_method_180);
        rl_method_90 = (RelativeLayout) findViewById(R.id.rl_method_90);

        img_project = (ImageView) findViewById(R.id.img_project);
        img_name_edit = (ImageView) findViewById(R.id.img_name_edit);
        img_period_save_edit = (ImageView) findViewById(R.id.img_period_save_edit);
        img_method_360_check = (ImageView) findViewById(R.id.img_method_360_check);
        img_method_180_check = (ImageView) findViewById(R.id.img_method_180_check);
        img_method_90_check = (ImageView) findViewById(R.id.img_method_90_check);

        txt_project_name = (TextView) findViewById(R.id.txt_project_name);
        txt_period_save = (TextView) findViewById(R.id.txt_period_save);
        txt_period_save_count = (TextView) findViewById(R.id.txt_period_save_count);
        txt_method_360 = (TextView) findViewById(R.id.txt_method_360);
        txt_method_180 = (TextView) findViewById(R.id.txt_method_180);
        txt_method_90 = (TextView) findViewById(R.id.txt_method_90);
        txt_method_360_count = (TextView) findViewById(R.id.txt_method_360_count);
        txt_method_180_count = (TextView) findViewById(R.id.txt_method_180_count);
        txt_method_90_count = (TextView) findViewById(R.id.txt_method_90_count);
        rl_bottom_bar = (RelativeLayout) findViewById(R.id.rl_bottom_bar);

        // Called last because it styles several of the fields bound just above. It also fills
        // mTopic.
        applyTopicStyle();
    }

    /**
     * Every clickable area gets exactly one handler here. The back arrow's handler may later be
     * replaced in initFromSource.
     */
    public final void setListeners() {
        img_project.setOnClickListener(this::onImageClick);
        ll_project_name.setOnClickListener(v -> onNameClick(v));

        rl_period_save_count.setOnClickListener(v -> onPeriodSaveClick(v));

        rl_method_360.setOnClickListener(v -> onMethod360Click(v));
        rl_method_180.setOnClickListener(v -> onMethod180Click(v));
        rl_method_90.setOnClickListener(v -> onMethod90Click(v));

        rl_bottom_bar.setOnClickListener(v -> onBuildClick(v));
        img_build_title_back.setOnClickListener(v -> onBackClick(v));
    }

    /**
     * Reads the "to_act_build" bundle from the launching intent and returns whether this is a
     * first build. Both the bundle and its "source" string must be present; if either is missing,
     * the getString or equals call throws NullPointerException. A source that matches no branch
     * falls through to the default name and returns false.
     */
    public final boolean initFromSource() {

        Bundle bundle = getIntent().getBundleExtra("to_act_build");

        String source = bundle.getString("source");
        // Bundle.getBoolean yields false when the key is absent, so the achievement snackbar only
        // shows when the caller sets it explicitly.
        boolean isAchieve = bundle.getBoolean("key_is_ach_req");

        if (source.equals("source_act_menu")) { // 建立新計畫

            if (isAchieve) {
                RetryQueueHelper.showSnackbar(this, getString(R.string.msg_ach_build));
            }

            // Replaces the listener set in setListeners. Instead of a bare finish, it returns
            // RESULT_CANCELED with a bundle telling MenuAct that the result came from this screen
            // and was not a first build.
            img_build_title_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores rapid repeat taps so that setResult and finish run once.
                    if (SupportUtils.isDoubleClick()) {
                        return;
                    }

                    AnalyticsHelper.logEvent(BuildAct.this, "計畫-使用左上back");

                    Bundle bundle = new Bundle();
                    bundle.putString("source", "source_act_build");
                    bundle.putBoolean("key_bundle_first_build", false);

                    Intent intent = new Intent();
                    intent.putExtra("to_act_menu", bundle);
                    intent.setClass(BuildAct.this, MenuAct.class);

                    BuildAct.this.setResult(RESULT_CANCELED, intent);
                    BuildAct.this.finish();
                }
            });

            // Derives a name from the default string through the repository. It is stored both as
            // the plan name and as defaultName, so an unchanged name still counts as "default" in
            // the analytics.
            defaultName = PlanRepository.generateUniquePlanName(this, getString(R.string.project_default_name));
            mTPlan.setName(defaultName);
            // Only the label is cut to 8 characters by SupportUtils.truncate; mTPlan keeps the
            // full name.
            txt_project_name.setText(SupportUtils.truncate(defaultName, 8));

            return false;

        } else if (source.equals("source_act_launch")) {    // 進入應用程式, 建立第一個計畫

            // A first build has no screen to go back to, so the arrow is hidden. INVISIBLE rather
            // than GONE keeps the title bar layout unchanged.
            img_build_title_back.setVisibility(View.INVISIBLE);
            txt_title.setText(R.string.msg_buildFirstPlan);

            defaultName = getString(R.string.project_default_name);

            return true;

        } else if (source.equals("source_act_introduction")) {

            // The introduction source is handled exactly like the launch source.
            img_build_title_back.setVisibility(View.INVISIBLE);
            txt_title.setText(R.string.msg_buildFirstPlan);

            defaultName = getString(R.string.project_default_name);

            return true;
        }

        // Reached only for an unrecognised source. It returns false, so the back arrow keeps the
        // plain finish listener.
        defaultName = getString(R.string.project_default_name);

        return false;
    }

    /**
     * Logs one creation event, then one event each for the icon index, whether the name changed,
     * the length, and the amount bucket. An icon index outside 0..11 or a timeLength outside 0..2
     * logs nothing for that part.
     */
    public void logBuildAnalytics() {

        AnalyticsHelper.logEvent(this, "計畫-建立");
        // The index comes from the plan's image URL, the same URL that applyProjectImage stores.
        // Case 0 is treated as the untouched default type.
        switch (PlanRepository.getIconIndex(mTPlan.getImgUrl())) {
            case 0:// 選擇儲蓄
                AnalyticsHelper.logEvent(this, "計畫-使用預設類型(儲蓄)");
                break;
            case 1:// 選擇投資
                AnalyticsHelper.logEvent(this, "計畫-更改為投資");
                break;
            case 2:// 選擇禮物
                AnalyticsHelper.logEvent(this, "計畫-更改為禮物");
                break;
            case 3:// 選擇美食
                AnalyticsHelper.logEvent(this, "計畫-更改為美食");
                break;
            case 4:// 選擇家庭
                AnalyticsHelper.logEvent(this, "計畫-更改為家庭");
                break;
            case 5:// 選擇寵物
                AnalyticsHelper.logEvent(this, "計畫-更改為寵物");
                break;
            case 6:// 選擇學習
                AnalyticsHelper.logEvent(this, "計畫-更改為學習");
                break;
            case 7:// 選擇人生
                AnalyticsHelper.logEvent(this, "計畫-更改為人生");
                break;
            case 8:// 選擇健身
                AnalyticsHelper.logEvent(this, "計畫-更改為健身");
                break;
            case 9:// 選擇旅行
                AnalyticsHelper.logEvent(this, "計畫-更改為旅行");
                break;
            case 10:// 選擇美妝
                AnalyticsHelper.logEvent(this, "計畫-更改為美妝");
                break;
            case 11:// 選擇音樂
                AnalyticsHelper.logEvent(this, "計畫-更改為音樂");
                break;
        }

        // 名字沒修改 vs 名字有修改
        if (mTPlan.getName().equals(defaultName)) {
            AnalyticsHelper.logEvent(this, "計畫-使用預設名稱");
        } else {
            AnalyticsHelper.logEvent(this, "計畫-更改名稱");
        }

        switch (mTPlan.getTimeLength()) {
            case 0:
                AnalyticsHelper.logEvent(this, "計畫-360天");
                break;
            case 1:
                AnalyticsHelper.logEvent(this, "計畫-180天");
                break;
            case 2:
                AnalyticsHelper.logEvent(this, "計畫-90天");
                break;
        }

        // The upper bounds are inclusive: 100 falls in the first bucket, 101..350 in the second,
        // 351..1000 in the third, and 1001 and above in the last. For example, 350 is checked as
        // less than 351 and logs the second bucket.
        if (mTPlan.getEverySave() < 101) {
            AnalyticsHelper.logEvent(this, "計畫-100以下");
        } else if (mTPlan.getEverySave() < 351) {
            AnalyticsHelper.logEvent(this, "計畫-101~350");
        } else if (mTPlan.getEverySave() < 1001) {
            AnalyticsHelper.logEvent(this, "計畫-351~1000");
        } else {
            AnalyticsHelper.logEvent(this, "計畫-1000以上");
        }
    }

    /**
     * Mirrors logBuildAnalytics case for case but with the first-plan event names. A category
     * added to one method must be added to the other to keep the two reports in step.
     */
    public void logFirstBuildAnalytics() {

        AnalyticsHelper.logEvent(this, "第一筆計畫-建立");
        switch (PlanRepository.getIconIndex(mTPlan.getImgUrl())) {
            case 0: // 選擇儲蓄
                AnalyticsHelper.logEvent(this, "第一筆計畫-使用預設類型(儲蓄)");
                break;
            case 1: // 選擇投資
                AnalyticsHelper.logEvent(this, "第一筆計畫-更改為投資");
                break;
            case 2: // 選擇禮物
                AnalyticsHelper.logEvent(this, "第一筆計畫-更改為禮物");
                break;
            case 3: // 選擇美食
                AnalyticsHelper.logEvent(this, "第一筆計畫-更改為美食");
                break;
            case 4: // 選擇家庭
                AnalyticsHelper.logEvent(this, "第一筆計畫-更改為家庭");
                break;
            case 5: // 選擇寵物
                AnalyticsHelper.logEvent(this, "第一筆計畫-更改為寵物");
                break;
            case 6: // 選擇學習
                AnalyticsHelper.logEvent(this, "第一筆計畫-更改為學習");
                break;
            case 7: // 選擇人生
                AnalyticsHelper.logEvent(this, "第一筆計畫-更改為人生");
                break;
            case 8: // 選擇健身
                AnalyticsHelper.logEvent(this, "第一筆計畫-更改為健身");
                break;
            case 9: // 選擇旅行
                AnalyticsHelper.logEvent(this, "第一筆計畫-更改為旅行");
                break;
            case 10:// 選擇美妝
                AnalyticsHelper.logEvent(this, "第一筆計畫-更改為美妝");
                break;
            case 11:// 選擇音樂
                AnalyticsHelper.logEvent(this, "第一筆計畫-更改為音樂");
                break;
        }

        // 名字沒修改 vs 名字有修改
        if (mTPlan.getName().equals(defaultName)) {
            AnalyticsHelper.logEvent(this, "第一筆計畫-使用預設名稱");
        } else {
            AnalyticsHelper.logEvent(this, "第一筆計畫-更改名稱");
        }

        switch (mTPlan.getTimeLength()) {
            case 0:
                AnalyticsHelper.logEvent(this, "第一筆計畫-360天");
                break;
            case 1:
                AnalyticsHelper.logEvent(this, "第一筆計畫-180天");
                break;
            case 2:
                AnalyticsHelper.logEvent(this, "第一筆計畫-90天");
                break;
        }

        if (mTPlan.getEverySave() < 101) {
            AnalyticsHelper.logEvent(this, "第一筆計畫-100以下");
        } else if (mTPlan.getEverySave() < 351) {
            AnalyticsHelper.logEvent(this, "第一筆計畫-101~350");
        } else if (mTPlan.getEverySave() < 1001) {
            AnalyticsHelper.logEvent(this, "第一筆計畫-351~1000");
        } else {
            AnalyticsHelper.logEvent(this, "第一筆計畫-1000以上");
        }
    }

    /**
     * Refreshes only the three preview totals, from the current amount times 360, 180 and 90;
     * saveGoal is left to the caller. For example, 50 gives $18,000, $9,000 and $4,500. The
     * products are int, so amounts above 5,965,232 overflow in the 360-day total.
     */
    public final void updateMethodAmounts() {
        int total360 = mTPlan.getEverySave() * 360;
        txt_method_360_count.setText(String.format("$%s", SupportUtils.formatWithCommas(total360)));

        int total180 = mTPlan.getEverySave() * 180;
        txt_method_180_count.setText(String.format("$%s", SupportUtils.formatWithCommas(total180)));

        int total90 = mTPlan.getEverySave() * 90;
        txt_method_90_count.setText(String.format("$%s", SupportUtils.formatWithCommas(total90)));
    }

    /**
     * When the update runs, it sets the per-period amount to everySave + num (if isAdd) or to
     * everySave, zeroes thisTimesSaving, refreshes all four amount labels, and sets saveGoal to
     * the total for the current timeLength. The length handlers call it with isAdd false and num
     * 0.
     */
    public final void updateEverySave(boolean isAdd, int everySave, int num, int differNum, int specNum) {

        int width = ((RelativeLayout.LayoutParams) ll_method_360.getLayoutParams()).width;
        int w = ll_method_360.getMeasuredWidth();

        new StringBuilder().append("saveCountOrMethodChange: method.w1: ").append(width);
        new StringBuilder().append("saveCountOrMethodChange: method.w2: ").append(w);

        // Text sizes change only when the starting amount hits one of these exact values. Going up
        // from 250 gives 18dp and from 2750 gives 16dp; going down from 300 gives 20dp and from
        // 2800 gives 18dp. The check uses the amount before the step and runs even if the update
        // below is skipped.
        if (num > 0) {
            if (everySave == 250) {
                txt_method_360.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                txt_method_360_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                txt_method_180.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                txt_method_180_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                txt_method_90.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                txt_method_90_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            } else if (everySave == 2750) {
                txt_method_360.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                txt_method_360_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                txt_method_180.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                txt_method_180_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                txt_method_90.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                txt_method_90_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }
        }
        if (num < 0) {
            if (everySave == 300) {
                txt_method_360.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                txt_method_360_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                txt_method_180.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                txt_method_180_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                txt_method_90.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                txt_method_90_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            } else if (everySave == 2800) {
                txt_method_360.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                txt_method_360_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                txt_method_180.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                txt_method_180_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                txt_method_90.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                txt_method_90_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
        }

        // A non-negative step always applies. A negative step applies only while the current
        // amount is above differNum. For example, with differNum 50, isAdd true and num -50: 100
        // becomes 50, while 50 stays unchanged because 50 > 50 is false.
        if ((everySave > differNum) || (num >= 0)) {

            int new_everySave;
            if (isAdd) {
                new_everySave = everySave+num;
            } else {
                new_everySave = everySave;
            }

            mTPlan.setEverySave(new_everySave);
            // Any call that reaches this point resets it, including a pure length change where num
            // is 0.
            mTPlan.setThisTimesSaving(0);

            txt_period_save_count.setText(String.format("$%s", SupportUtils.formatWithCommas(new_everySave)));

            int total360 = new_everySave * 360;
            txt_method_360_count.setText(String.format("$%s", SupportUtils.formatWithCommas(total360)));

            int total180 = new_everySave * 180;
            txt_method_180_count.setText(String.format("$%s", SupportUtils.formatWithCommas(total180)));

            int total90 = new_everySave * 90;
            txt_method_90_count.setText(String.format("$%s", SupportUtils.formatWithCommas(total90)));

            // timeLength 0, 1 and 2 map to the 360, 180 and 90-day totals. Any other value leaves
            // the previous saveGoal in place.
            switch (mTPlan.getTimeLength()) {
                case 0:
                    mTPlan.setSaveGoal(total360);
                    break;
                case 1:
                    mTPlan.setSaveGoal(total180);
                    break;
                case 2:
                    mTPlan.setSaveGoal(total90);
                    break;
            }

        }
    }

    /**
     * Paints all three length options as unselected, with the pressed background, grey text and a
     * blank check. Callers restyle the chosen option afterwards, so this must run before that
     * restyling and not after it.
     */
    public final void resetMethodSelection() {
        rl_method_360.setBackgroundResource(R.drawable.build_method_pressing_ch_color);
        rl_method_180.setBackgroundResource(R.drawable.build_method_pressing_ch_color);
        rl_method_90.setBackgroundResource(R.drawable.build_method_pressing_ch_color);

        txt_method_360.setTextColor(Color.parseColor("#b3b3b3"));
        txt_method_360_count.setTextColor(Color.parseColor("#b3b3b3"));
        txt_method_180.setTextColor(Color.parseColor("#b3b3b3"));
        txt_method_180_count.setTextColor(Color.parseColor("#b3b3b3"));
        txt_method_90.setTextColor(Color.parseColor("#b3b3b3"));
        txt_method_90_count.setTextColor(Color.parseColor("#b3b3b3"));

        img_method_360_check.setImageResource(R.drawable.clear_img);
        img_method_180_check.setImageResource(R.drawable.clear_img);
        img_method_90_check.setImageResource(R.drawable.clear_img);
    }

    /**
     * Loads the theme into mTopic and colours the title bar, name, amount and bottom bar. The
     * 360-day option is styled as selected here, before mTPlan exists, so the initial highlight
     * does not come from the plan's timeLength. Theme values other than Default and Darker keep
     * the layout's own styling.
     */
    public final void applyTopicStyle() {

        mTopic = TopicStyleHelper.loadTopicStyle(this);
        switch (mTopic) {

            case Default:
                int primary = getResources().getColor(R.color.style_default_calendar_red_light_0);
                rl_build_title.setBackgroundColor(primary);
                txt_project_name.setTextColor(primary);
                txt_period_save_count.setTextColor(primary);

                rl_method_360.setBackgroundResource(R.drawable.build_act_time_len_method_bg_default);
                txt_method_360.setTextColor(primary);
                txt_method_360_count.setTextColor(primary);
                img_method_360_check.setImageResource(R.drawable.check_0_ff6666);

                rl_bottom_bar.setBackgroundResource(R.drawable.build_act_build_plan_bg_default);
                break;

            case Darker:
                int primaryDark = getResources().getColor(R.color.style_darker_calendar_blue_dark_0);
                rl_build_title.setBackgroundColor(primaryDark);
                txt_project_name.setTextColor(primaryDark);
                txt_period_save_count.setTextColor(primaryDark);

                rl_method_360.setBackgroundResource(R.drawable.build_act_time_len_method_bg_darker);
                txt_method_360.setTextColor(primaryDark);
                txt_method_360_count.setTextColor(primaryDark);
                img_method_360_check.setImageResource(R.drawable.check_0_ff6666);
                // Both themes use the same check drawable, so the darker theme tints it to its own
                // colour.
                TopicStyleHelper.tintImageView(this, img_method_360_check, R.color.style_darker_calendar_blue_dark_0);

                rl_bottom_bar.setBackgroundResource(R.drawable.build_act_build_plan_bg_darker);
                break;
        }
    }

    /**
     * Copies the dialog text into the plan and into the label cut to 8 characters. An empty name
     * is accepted here and only rejected later by onBuildClick. A blocked double tap returns
     * without dismissing the dialog.
     */
    private void saveProjectName(EditText edtxt_dialog_editname, AlertDialog alertDialog, View v) {
        if (SupportUtils.isDoubleClick()) {
            return;
        }

        String name = edtxt_dialog_editname.getText().toString();
        mTPlan.setName(name);
        txt_project_name.setText(SupportUtils.truncate(name, 8));

        alertDialog.dismiss();
    }

    public static void dismissDialog(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    public static void onEditDialogDismissed(DialogInterface dialogInterface) {
    }

    /**
     * Builds a new dialog on every call, prefilled with the plan's current name. Cancel only
     * dismisses, and enter saves through saveProjectName. Because the dialog is cancelable, back
     * or an outside tap also closes it without saving.
     */
    public final void showEditNameDialog() {
        AnalyticsHelper.logScreenView(this, "-編輯名稱");

        View view = getLayoutInflater().inflate(R.layout.dialog_edit_projectname, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        // With a transparent window background, only the inflated layout's own background shows
        // around the dialog.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout ll_dialog_editname_enter = (LinearLayout) view.findViewById(R.id.ll_dialog_editname_enter);
        ImageView img_edit_proj_name_cancel = (ImageView) view.findViewById(R.id.img_edit_proj_name_cancel);

        EditText edtxt_dialog_editname = (EditText) view.findViewById(R.id.edtxt_dialog_editname);
        edtxt_dialog_editname.setText(mTPlan.getName());
        // Puts the cursor after the existing text so that typing appends to it.
        edtxt_dialog_editname.setSelection(edtxt_dialog_editname.getText().length());

        TextView txt_dialog_editimg_title = (TextView) view.findViewById(R.id.txt_dialog_editimg_title);
        TOPIC topicStyle = TopicStyleHelper.loadTopicStyle(this);

        switch (topicStyle) {
            case Default:
                txt_dialog_editimg_title.setTextColor(getResources().getColor(R.color.style_default_calendar_red_light_0));
                ll_dialog_editname_enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default);
                break;

            case Darker:
                txt_dialog_editimg_title.setTextColor(getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                ll_dialog_editname_enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker);
                break;
        }

        img_edit_proj_name_cancel.setOnClickListener(v -> dismissDialog(alertDialog, v));
        ll_dialog_editname_enter.setOnClickListener(v -> saveProjectName(edtxt_dialog_editname, alertDialog, v));
        alertDialog.setOnDismissListener(dialog -> onEditDialogDismissed(dialog));

        alertDialog.show();
    }

    /**
     * Upload callback. It looks up the stored plan by name to write the "created" timeline entry,
     * then always finishes with RESULT_OK, whether or not the lookup succeeded. A failed upload
     * stores no plan, so it returns at once and leaves the screen open.
     */
    private void onPlanSaved(boolean isSuccess, String realReturnID) {
        if (!isSuccess) return;
        // Look the saved plan up by name to write its timeline entry.
        ArrayList<TablePlan> specPlans = PlanRepository.getPlansByName(this, mTPlan.getName());
        // A null lookup shows a toast and writes no timeline entry. The code below still builds
        // the result from the in-memory name.
        if (specPlans == null) {
            Toast.makeText(BuildAct.this, "計畫資料錯誤, 請重新進入頁面", Toast.LENGTH_SHORT).show();
        } else {
            // No stored plan has this name. The entry is built from the in-memory plan's IDs and
            // the localized build message. The callback is null, so its outcome is not awaited
            // before finishing.
            if (specPlans.size() == 0) {
                String tipContent = String.format(getString(R.string.msg_tableLog_buildMsg), mTPlan.getName());
                TimelineEntry timelineEntry = new TimelineEntry(
                        0,
                        mTPlan.getID(),
                        mTPlan.getServerId(),
                        tipContent,
                        Calendar.getInstance().getTimeInMillis()
                );

                UploadDBMethod.uploadLogWithCallback(
                        BuildAct.this,
                        timelineEntry,
                        null);
            } else if (specPlans.size() > 1) {
                new StringBuilder().append("onClick: #-ERROR: have duplicate name in table plan, mTPlan.getName(): ").append(mTPlan.getName());
                // More than one stored plan shares the name, so only a toast is shown and no
                // timeline entry is written.
                Toast.makeText(BuildAct.this, "已有相同名字, 在資料頁面中喔！", Toast.LENGTH_SHORT).show();
            } else {
                // Exactly one match. The entry uses that stored plan's local ID together with the
                // server ID handed back by the upload.
                TimelineEntry timelineEntry = new TimelineEntry(
                        0,
                        specPlans.get(0).getID(),
                        realReturnID,
                        "建立『" + specPlans.get(0).getName() + "』",
                        Calendar.getInstance().getTimeInMillis()
                );

                UploadDBMethod.uploadLogWithCallback(
                        BuildAct.this,
                        timelineEntry,
                        null);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("source", "source_act_build");
        // Falls back to the in-memory name when the lookup found nothing. Otherwise the first
        // match's name is used.
        if (specPlans == null || specPlans.size() == 0) {
            bundle.putString("plan_name", mTPlan.getName());
        } else {
            bundle.putString("plan_name", specPlans.get(0).getName());
        }
        // The two branches below differ only in which analytics set they log. Both return the same
        // bundle under "to_act_menu".
        bundle.putBoolean("key_bundle_first_build", isFirstBuild);
        if (isFirstBuild) {
            logFirstBuildAnalytics();

            Intent intent = new Intent();
            intent.putExtra("to_act_menu", bundle);

            setResult(RESULT_OK, intent);

            BuildAct.this.finish();
        } else {
            logBuildAnalytics();

            Intent intent = new Intent();
            intent.putExtra("to_act_menu", bundle);

            setResult(RESULT_OK, intent);
            BuildAct.this.finish();
        }
    }

    /**
     * The stored URL is what getIconIndex later maps to the 0..11 category in the analytics.
     */
    private void applyProjectImage(String imgUrl) {
        mTPlan.setImgUrl(imgUrl);
        img_project.setImageDrawable(getResources().getDrawable(PlanRepository.getIconResource(imgUrl)));
    }

    private void onImageClick(View v) {
        if (SupportUtils.isDoubleClick()) {
            return;
        }

        // The dialog reports the chosen image URL back through the lambda, which applies it to the
        // plan and the icon view.
        EditDialogs.showEditImageDialog(
                this,
                mTPlan,
                imgUrl -> applyProjectImage(imgUrl));
    }

    private void onNameClick(View v) {
        if (SupportUtils.isDoubleClick()) {
            return;
        }

        showEditNameDialog();
    }

    /**
     * Only constructs the dialog. The chosen amount comes back later through
     * SaveGoalCallback.onPositiveAction, which updates mTPlan and the labels.
     */
    private void onPeriodSaveClick(View v) {
        new EvSaveDialog(
                this,
                mTPlan.getEverySave(),
                new SaveGoalCallback(this)
        );
    }

    /**
     * Selects the 360-day length: timeLength 0, and a finish date 360 days from now with its time
     * fields cleared by DateHelper.
     */
    private void onMethod360Click(View v) {
        if (SupportUtils.isDoubleClick()) {
            return;
        }

        mTPlan.setTimeLength(0);

        Calendar calGoalEnd = Calendar.getInstance();
        calGoalEnd.add(Calendar.DATE, 360);
        DateHelper.clearTime(calGoalEnd);
        mTPlan.setFinishDate(calGoalEnd.getTimeInMillis());

        // Called with isAdd false and num 0, so the amount stays the same and only the totals and
        // goal are recomputed for the new length.
        updateEverySave(false, mTPlan.getEverySave(), 0, 50, Integer.MAX_VALUE);
        // Clears all three options first, then the switch below highlights the 360-day one in the
        // current theme.
        resetMethodSelection();

        switch (mTopic) {
            case Default:
                rl_method_360.setBackgroundResource(R.drawable.build_act_time_len_method_bg_default);
                int primary = getResources().getColor(R.color.style_default_calendar_red_light_0);
                txt_method_360.setTextColor(primary);
                txt_method_360_count.setTextColor(primary);
                img_method_360_check.setImageResource(R.drawable.check_0_ff6666);
                break;
            case Darker:
                rl_method_360.setBackgroundResource(R.drawable.build_act_time_len_method_bg_darker);
                int primaryDark = getResources().getColor(R.color.style_darker_calendar_blue_dark_0);
                txt_method_360.setTextColor(primaryDark);
                txt_method_360_count.setTextColor(primaryDark);
                img_method_360_check.setImageResource(R.drawable.check_0_ff6666);
                TopicStyleHelper.tintImageView(this, img_method_360_check, R.color.style_darker_calendar_blue_dark_0);
                break;
        }
    }

    /**
     * Same steps as the 360-day handler, with timeLength 1 and 180 days.
     */
    private void onMethod180Click(View v) {
        if (SupportUtils.isDoubleClick()) {
            return;
        }

        mTPlan.setTimeLength(1);

        Calendar calGoalEnd = Calendar.getInstance();
        calGoalEnd.add(Calendar.DATE, 180);
        DateHelper.clearTime(calGoalEnd);
        mTPlan.setFinishDate(calGoalEnd.getTimeInMillis());

        updateEverySave(false, mTPlan.getEverySave(), 0, 50, Integer.MAX_VALUE);
        resetMethodSelection();

        switch (mTopic) {
            case Default:
                rl_method_180.setBackgroundResource(R.drawable.build_act_time_len_method_bg_default);
                int primary = getResources().getColor(R.color.style_default_calendar_red_light_0);
                txt_method_180.setTextColor(primary);
                txt_method_180_count.setTextColor(primary);
                img_method_180_check.setImageResource(R.drawable.check_0_ff6666);
                break;
            case Darker:
                rl_method_180.setBackgroundResource(R.drawable.build_act_time_len_method_bg_darker);
                int primaryDark = getResources().getColor(R.color.style_darker_calendar_blue_dark_0);
                txt_method_180.setTextColor(primaryDark);
                txt_method_180_count.setTextColor(primaryDark);
                img_method_180_check.setImageResource(R.drawable.check_0_ff6666);
                TopicStyleHelper.tintImageView(this, img_method_180_check, R.color.style_darker_calendar_blue_dark_0);
                break;
        }
    }

    /**
     * Selects the 90-day length: timeLength 2 and a finish date 90 days ahead. Here clearTime runs
     * on today before the days are added.
     */
    private void onMethod90Click(View v) {

        mTPlan.setTimeLength(2);

        Calendar calGoalEnd = Calendar.getInstance();
        DateHelper.clearTime(calGoalEnd);
        calGoalEnd.add(Calendar.DATE, 90);
        mTPlan.setFinishDate(calGoalEnd.getTimeInMillis());

        updateEverySave(false, mTPlan.getEverySave(), 0, 50, Integer.MAX_VALUE);
        resetMethodSelection();

        switch (mTopic) {
            case Default:
                rl_method_90.setBackgroundResource(R.drawable.build_act_time_len_method_bg_default);
                int primary = getResources().getColor(R.color.style_default_calendar_red_light_0);
                txt_method_90.setTextColor(primary);
                txt_method_90_count.setTextColor(primary);
                img_method_90_check.setImageResource(R.drawable.check_0_ff6666);
                break;
            case Darker:
                rl_method_90.setBackgroundResource(R.drawable.build_act_time_len_method_bg_darker);
                int primaryDark = getResources().getColor(R.color.style_darker_calendar_blue_dark_0);
                txt_method_90.setTextColor(primaryDark);
                txt_method_90_count.setTextColor(primaryDark);
                img_method_90_check.setImageResource(R.drawable.check_0_ff6666);
                TopicStyleHelper.tintImageView(this, img_method_90_check, R.color.style_darker_calendar_blue_dark_0);
                break;
        }
    }

    /**
     * Builds only when the name is non-empty and not already stored. Otherwise a warning dialog
     * with a single "got it" button explains which rule failed. A valid plan is uploaded, and
     * onPlanSaved takes the outcome.
     */
    private void onBuildClick(View v) {
        if (SupportUtils.isDoubleClick()) {
            return;
        }

        String projName = mTPlan.getName();
        if (PlanRepository.isPlanNameExists(BuildAct.this, projName) || projName.length() == 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(BuildAct.this);

            View view = getLayoutInflater().inflate(R.layout.dialog_message_warning, null);

            TextView txt_dialog_warn_msg = (TextView) view.findViewById(R.id.txt_dialog_warn_msg);
            TextView txt_dialog_warn_enter = (TextView) view.findViewById(R.id.txt_dialog_warn_enter);
            TextView txt_dialog_warn_cancel = (TextView) view.findViewById(R.id.txt_dialog_warn_cancel);

            // The warning has nothing to confirm, so the enter button is hidden and the cancel
            // button is relabelled to act as the only button.
            txt_dialog_warn_enter.setVisibility(View.GONE);
            txt_dialog_warn_cancel.setText(R.string.btn_msg_GotIt_dialog);

            String text = "";
            // An empty name takes precedence over the duplicate message, since isPlanNameExists is
            // also evaluated for it.
            if (projName.length() == 0) {
                text += getString(R.string.msg_setName_beforeStart);
            } else {
                // The message quotes the label text, which is cut to 8 characters, rather than the
                // plan's full name.
                text += String.format(getString(R.string.msg_projName_duplicated), txt_project_name.getText());
            }

            txt_dialog_warn_msg.setText(text);

            builder.setView(view);

            final AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(true);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            txt_dialog_warn_cancel.setOnClickListener(v_1 -> dismissWarningDialog(alertDialog, v_1));
            txt_dialog_warn_enter.setOnClickListener(v_1 -> dismissWarningEnter(alertDialog, v_1));

            alertDialog.show();

        } else {

            // The callback receives a success flag and the server-side ID, which onPlanSaved puts
            // into the timeline entry.
            UploadDBMethod.uploadPlan(
                    this,
                    mTPlan,
                    (isSuccess, realReturnID) -> onPlanSaved(isSuccess, realReturnID)
            );
        }
    }

    /**
     * Used for sources other than the menu. It finishes without setResult, so the caller gets
     * RESULT_CANCELED with no data.
     */
    private void onBackClick(View v) {
        finish();
    }

    public static void dismissWarningDialog(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    public static void dismissWarningEnter(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }
}
