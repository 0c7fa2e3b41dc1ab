/*
 * Runs the screen where a user sets up a savings plan: a name, a category icon, a daily amount and
 * one of four time lengths, then sends it off for creation. onCreate binds the views, loads the
 * TablePlan held in mPlan (or a default one), fetches the service rule text in the background and
 * opens the name dialog. Each edit writes into mPlan and refreshes its label. Picking a length or
 * changing the daily amount requests a rate and a projected total for that option. Building runs
 * validateAndBuild, then the service rule dialog, the plan upload, a timeline log entry and
 * analytics. It then hands off to the login-checked create flow, and success there finishes the
 * activity with RESULT_OK.
 */
package money.com.piggybank.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import app.sync.SyncManager;

import java.util.ArrayList;
import java.util.Calendar;

import log.ErrorReporter;

import app.log.PlanRepository;

import app.support.PrefsHelper;
import app.support.SupportUtils;

import money.com.piggybank.R;
import money.com.piggybank.dialog.BankEvSaveDialog;
import money.com.piggybank.dialog.DialogHelper;
import money.com.piggybank.dialog.EditDialogs;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.BankActionHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.HttpHelper;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.ServerApi;
import money.com.piggybank.helper.upload_db.UploadDBMethod;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TimelineEntry;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;
import money.com.piggybank.view.OptionView;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildBankPlanAct extends AppCompatActivity {
    public Button buildButton;

    public TextView toolbarTitle;

    public TextView planNameView;

    public TextView categoryText;

    public ImageView categoryImage;

    public TextView everydaySaveText;

    public LinearLayout  backLayout;

    public ConstraintLayout toolbar;

    public ConstraintLayout planNameLayout;

    public ConstraintLayout categoryLayout;

    public ConstraintLayout everydaySaveLayout;

    public LinearLayout saveOptionLayout;

    /**
     * Set by applyTopicStyle and passed to each OptionView whenever its chosen state changes; null
     * until bindViews has run.
     */
    public TopicStyleHelper.TOPIC topicStyle;

    /**
     * Holds the rate from the most recent fetch, whichever option it was for. All four options
     * share this one value, and a failed fetch resets it to 0.
     */
    public float interestRate = 0;

    /**
     * Daily amount used for rate requests and for redrawing options. It starts at 100 and is
     * overwritten by EverySaveCallback, which also writes mPlan and everydaySaveText and calls
     * refreshOptions, hence the public fields.
     */
    public int everySave = 100;

    /**
     * Time-length codes for the four option views in layout order (view_365, view_180, view_90,
     * view_30). Going by the labels in logPlanSettings, code 4 is 365 days, 1 is 180, 2 is 90 and
     * 3 is 30.
     */
    public int[] timeLengthOptions = {4, 1, 2, 3};

    /**
     * Projected totals by option index, parallel to timeLengthOptions; 0 means not fetched yet,
     * cleared by refreshOptions, or the last fetch failed.
     */
    public int[] savedAmounts = {0, 0, 0, 0};

    public ArrayList<OptionView> optionViews;

    public TablePlan mPlan;

    public static final String TAG = "BuildBankPlanAct";

    /**
     * "-1" marks that the service rule has not arrived, and startBuildPlan will not go on while it
     * holds. The two strings are placeholder text until fetchServiceRule fills them.
     */
    public String versionCode = "-1";
    public String serviceRuleTitle = "尚未取得資料";
    public String serviceRule = "尚未取得資料";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_plan_bank);
        ButterKnife.bind(this);
        AnalyticsHelper.logScreenView(BuildBankPlanAct.this, "建立iLEO計畫");
        // Order matters. The rule request starts first so it can finish while the user edits.
        // bindViews must come before loadPlan, which writes toolbarTitle and everydaySaveText.
        // loadPlan must come before setupOptionViews, which needs mPlan and the topicStyle set
        // during bindViews. setupListeners walks the optionViews list built just before it.
        fetchServiceRule();
        bindViews();
        loadPlan();
        setupOptionViews();
        setupListeners();

        // This is the same intent bundle that loadPlan took the plan from; rebuildPlan reads as
        // false when the key is absent.
        Bundle bundle = getIntent().getBundleExtra("to_act_build_bank_plan");
        if(bundle != null) {
            // Rebuild path: restores the name and icon stored by onPlanCreated as "name,imgUrl".
            // The icon is taken after the last comma, so a name may contain commas. An empty or
            // missing preference has no such comma and is skipped. These values
            // bypass the name checks in confirmPlanName, so validateAndBuild checks the name
            // again.
            boolean isNeedRebuild = bundle.getBoolean("rebuildPlan");
            if(isNeedRebuild) {
                //set name and img
                String saved = PrefsHelper.getString(this, "savePlanNotCreateILEO", "");
                int sep = saved.lastIndexOf(',');
                // There must be at least one character after the separator, so "name," is skipped
                // too. For example, "a,b,icon" gives the name "a,b" and the icon key "icon".
                if(sep >= 0 && sep < saved.length() - 1) {
                    String name = saved.substring(0, sep);
                    String img = saved.substring(sep + 1);

                    mPlan.setName(name);
                    // The label shows at most 8 characters through SupportUtils.truncate, while
                    // mPlan keeps the full name.
                    planNameView.setText(SupportUtils.truncate(name, 8));
                    mPlan.setImgUrl(img);
                    categoryImage.setImageDrawable(getResources().getDrawable(
                            PlanRepository.getIconResource(img)));
                    String catgoryName = getResources().getString(PlanRepository.getCategoryNameResource(mPlan.getImgUrl()));
                    categoryText.setText(catgoryName);
                }
            }
        }

        // The name dialog opens on every launch; on the rebuild path it comes up prefilled with
        // the restored name.
        showEditNameDialog();
    }

    /**
     * Runs whenever the name dialog closes and does nothing, so closing without confirming leaves
     * mPlan's name as it was.
     */
    public static void onEditDialogDismissed(DialogInterface dialog) {

    }

    public final void showEditNameDialog() {
        AnalyticsHelper.logScreenView(BuildBankPlanAct.this, "iLEO - 編輯名稱");
        View view = getLayoutInflater().inflate(R.layout.dialog_edit_projectname, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BuildBankPlanAct.this);
        dialogBuilder.setView(view);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        LinearLayout enterLayout = (LinearLayout) view.findViewById(R.id.ll_dialog_editname_enter);
        ImageView cancelView = (ImageView) view.findViewById(R.id.img_edit_proj_name_cancel);
        EditText projNameEditText = (EditText) view.findViewById(R.id.edtxt_dialog_editname);
        TextView titleTxt = (TextView) view.findViewById(R.id.txt_dialog_editimg_title);

        // Only Default and Darker are themed here; any other style keeps the layout's own colors.
        switch (TopicStyleHelper.loadTopicStyle(BuildBankPlanAct.this)) {
            case Default:
                titleTxt.setTextColor(getResources().getColor(R.color.style_default_calendar_red_light_0));
                enterLayout.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default);
                break;
            case Darker:
                titleTxt.setTextColor(getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                enterLayout.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker);
                break;
        }

        // If the label still shows the prompt text, no name has been set, so the field starts
        // empty and shows the prompt only as a hint.
        if(planNameView.getText().toString().equals(
                getResources().getString(R.string.txt_msg_onlineBank_enterPlanName)))
            projNameEditText.setText("");
        else
            projNameEditText.setText(planNameView.getText().toString());
        projNameEditText.setHint(getResources().getString(R.string.txt_msg_onlineBank_enterPlanName));
        // Places the cursor after any prefilled name.
        projNameEditText.setSelection(projNameEditText.getText().length());

        // Cancel only dismisses; the name and labels stay as they were.
        cancelView.setOnClickListener(view1 -> dismissEditDialog(dialog, view1));
        enterLayout.setOnClickListener(view1 -> confirmPlanName(projNameEditText, dialog, view1));
        dialog.setOnDismissListener(dialog1 -> onEditDialogDismissed(dialog1));
        dialog.show();
    }

    public static void dismissEditDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Rejects an empty name, or a name PlanRepository already has, with a toast naming the reason,
     * and keeps the dialog open for another try. When the name is empty, the empty-name message
     * wins even if the name also counts as existing.
     */
    private void confirmPlanName(EditText projNameEditText, AlertDialog dialog, View v) {
        // Returns early when SupportUtils.isDoubleClick reports a repeated tap, so one confirm
        // cannot run twice.
        if(SupportUtils.isDoubleClick())
            return;

        String content = projNameEditText.getText().toString();
        //---Check name duplication
        if(PlanRepository.isPlanNameExists(BuildBankPlanAct.this, content)
                || content.length() == 0) {
            String errorMsg = "";
            if(content.length() == 0) {
                errorMsg += getString(R.string.msg_setName_beforeStart);
            }
            else
                errorMsg += String.format(getString(R.string.msg_projName_duplicated),
                        content);

            SupportUtils.showToastSafely(BuildBankPlanAct.this, errorMsg);

            return;
        }
        mPlan.setName(content);
        planNameView.setText(SupportUtils.truncate(content, 8));
        dialog.dismiss();

        // If the label still shows the select-image prompt, no category has been picked yet, so
        // the icon picker opens right after naming and chains the two first-run steps.
        String categoryStr = categoryText.getText().toString();
        if(categoryStr.equals(getResources().getString(R.string.msg_plzSelectImg)))
            showImagePicker();
    }

    public final void showImagePicker() {
        EditDialogs.showEditImageDialog(BuildBankPlanAct.this, mPlan, imgRes -> applyCategory(imgRes));
    }

    /**
     * Stores the icon key in mPlan and gets both the drawable and the category label from that key
     * through PlanRepository, so the label matches mPlan's icon.
     */
    private void applyCategory(String imgRes) {
        mPlan.setImgUrl(imgRes);
        categoryImage.setImageDrawable(getResources().getDrawable(
            PlanRepository.getIconResource(imgRes)));
        String catgoryName = getResources().getString(PlanRepository.getCategoryNameResource(mPlan.getImgUrl()));
        categoryText.setText(catgoryName);
    }

    /**
     * Toolbar children are looked up inside toolbar, not the whole layout. applyTopicStyle runs
     * last because it colors views found here.
     */
    public final void bindViews() {
        planNameView = (TextView) findViewById(R.id.tv_plan_name);
        categoryText = (TextView) findViewById(R.id.tv_catgory);
        categoryImage = (ImageView) findViewById(R.id.iv_catgory);
        categoryLayout = (ConstraintLayout) findViewById(R.id.cl_edit_catgory);
        everydaySaveText = (TextView) findViewById(R.id.tv_everyday_save_amount);
        planNameLayout = (ConstraintLayout) findViewById(R.id.cl_edit_plan_name);
        everydaySaveLayout = (ConstraintLayout) findViewById(R.id.cl_everydaySave);
        saveOptionLayout = (LinearLayout) findViewById(R.id.ll_save_option);
        buildButton = (Button) findViewById(R.id.btn_go_build);

        //----Toolbar
        toolbar = (ConstraintLayout) findViewById(R.id.toolbar);
        //---Toolbar title
        toolbarTitle = (TextView) toolbar.findViewById(R.id.txt_detail_title);

        //---Back Layout
        backLayout = (LinearLayout) toolbar.findViewById(R.id.ll_back);

        applyTopicStyle();
    }
    public final void applyTopicStyle() {
        RelativeLayout toolbarLayout = (RelativeLayout) toolbar.findViewById(R.id.rl_detail_title_bar);

        // Cached in topicStyle for the OptionView restyling done later in setupOptionViews and
        // onOptionClicked.
        topicStyle = TopicStyleHelper.loadTopicStyle(this);
        switch (topicStyle) {
            case Default:
                int defaultColor = getResources().getColor(R.color.style_default_calendar_red_light_0);
                toolbarLayout.setBackgroundColor(defaultColor);
                planNameView.setTextColor(defaultColor);
                categoryText.setTextColor(defaultColor);
                everydaySaveText.setTextColor(defaultColor);
                buildButton.setBackgroundResource(R.drawable.build_act_build_plan_bg_default);
                break;
            case Darker:
                int darkerColor = getResources().getColor(R.color.style_darker_calendar_blue_dark_0);
                toolbarLayout.setBackgroundColor(darkerColor);
                planNameView.setTextColor(darkerColor);
                categoryText.setTextColor(darkerColor);
                everydaySaveText.setTextColor(darkerColor);
                buildButton.setBackgroundResource(R.drawable.build_act_build_plan_bg_darker);
                break;
        }
    }

    /**
     * Sends one creation event, one event for the icon index, a name event, one event for the
     * time-length code and one for the daily-amount bucket.
     */
    public void logPlanSettings() {
        AnalyticsHelper.logEvent(this, "iLEO - 建立帳戶");

        // The index comes from mPlan's icon key; indexes outside 0 to 11 send no category event.
        switch (PlanRepository.getIconIndex(mPlan.getImgUrl())) {
            case 0:
                AnalyticsHelper.logEvent(this,"iLEO-使用預設類型(儲蓄)");
                break;
            case 1:
                AnalyticsHelper.logEvent(this,"iLEO-更改為投資");
                break;
            case 2:
                AnalyticsHelper.logEvent(this,"iLEO-更改為禮物");
                break;
            case 3:
                AnalyticsHelper.logEvent(this,"iLEO-更改為美食");
                break;
            case 4:
                AnalyticsHelper.logEvent(this,"iLEO-更改為家庭");
                break;
            case 5:
                AnalyticsHelper.logEvent(this,"iLEO-更改為寵物");
                break;
            case 6:
                AnalyticsHelper.logEvent(this,"iLEO-更改為學習");
                break;
            case 7:
                AnalyticsHelper.logEvent(this,"iLEO-更改為人生");
                break;
            case 8:
                AnalyticsHelper.logEvent(this,"iLEO-更改為健身");
                break;
            case 9:
                AnalyticsHelper.logEvent(this,"iLEO-更改為旅行");
                break;
            case 10:
                AnalyticsHelper.logEvent(this,"iLEO-更改為美妝");
                break;
            case 11:
                AnalyticsHelper.logEvent(this,"iLEO-更改為音樂");
                break;
        }

        AnalyticsHelper.logEvent(this,"iLEO-更改名稱");

        // Codes outside 0 to 4 send nothing; the four options on this screen only produce 1 to 4.
        switch (mPlan.getTimeLength()) {
            case 0:
                AnalyticsHelper.logEvent(this,"iLEO-360天");
                break;
            case 1:
                AnalyticsHelper.logEvent(this,"iLEO-180天");
                break;
            case 2:
                AnalyticsHelper.logEvent(this,"iLEO-90天");
                break;
            case 3:
                AnalyticsHelper.logEvent(this,"iLEO-30天");
                break;
            case 4:
                AnalyticsHelper.logEvent(this,"iLEO-365天");
                break;
        }

        // Buckets by daily amount. For example, 100 falls in the first bucket, 350 in the second,
        // 351 in the third and 1001 in the last.
        if(mPlan.getEverySave() < 101)
            AnalyticsHelper.logEvent(this,"iLEO-100以下");
        else if(mPlan.getEverySave() < 351)
            AnalyticsHelper.logEvent(this,"iLEO-101~350");
        else if(mPlan.getEverySave() < 1001)
            AnalyticsHelper.logEvent(this, "iLEO-351~1000");
        else
            AnalyticsHelper.logEvent(this,"iLEO-1000以上");
    }

    /**
     * Fills versionCode, serviceRule and serviceRuleTitle from the JSON response. If the request
     * fails, or parsing fails before versionCode is read, versionCode stays "-1" and
     * startBuildPlan keeps building blocked.
     */
    public final void fetchServiceRule() {
        HttpHelper.get("https://service.example/bank_service_rule", new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(int resultCode, String result) {
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    versionCode = json.getString("versionCode");
                    serviceRule = json.getString("serviceRule");
                    serviceRuleTitle = json.getString("serviceRuleTitle");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorReporter.getInstance().log(e.toString());
                }
            }

            @Override
            public void onFailure(int resultCode, String errorMsg) {

            }
        });
    }

    /**
     * Binds the four option views in timeLengthOptions order and marks the first (code 4) as
     * chosen. It sets mPlan's length and a finish date of today, after DateHelper.clearTime, plus
     * that length's days. Only option 0 is fetched here; the others are fetched when chosen.
     */
    public final void setupOptionViews() {
        optionViews = new ArrayList<>();

        OptionView view1 = (OptionView) findViewById(R.id.view_365);
        OptionView view2 = (OptionView) findViewById(R.id.view_180);
        OptionView view3 = (OptionView) findViewById(R.id.view_90);
        OptionView view4 = (OptionView) findViewById(R.id.view_30);
        OptionView[] views = {view1, view2, view3, view4};

        for (int i = 0; i < views.length; i ++) {
            optionViews.add(views[i]);
            // Each view starts with the everySave field (100 at this point) and a rate of 0, since
            // no fetch has returned yet.
            views[i].setPlanData(everySave, interestRate, timeLengthOptions[i], mPlan);
        }

        //---Set the first one selected
        OptionView firstOptionView = optionViews.get(0);
        firstOptionView.setIsChosen(true);
        firstOptionView.applyTopicStyle(topicStyle);
        //----Plan setting timeLength and finish date
        mPlan.setTimeLength(firstOptionView.getTimeLength());
        Calendar finishDate = Calendar.getInstance();
        DateHelper.clearTime(finishDate);
        finishDate.add(Calendar.DAY_OF_MONTH, PlanRepository.getTimeLengthDays(firstOptionView.getTimeLength()));
        mPlan.setFinishDate(finishDate.getTimeInMillis());

        //---Fetch the first one
        fetchOptionData(0);
    }

    /**
     * day is an option index, not a day count. Fetches the rate and projected total for that
     * option behind a progress dialog, and the callback then redraws that one option view.
     */
    public final void fetchOptionData(final int day) {
        // Skips the request only when a rate is known and this option's total is nonzero. Since
        // the rate is shared, any option whose total is still 0 is requested again.
        if (interestRate != 0 && savedAmounts[day] != 0) return;

        // The progress dialog is indeterminate and is dismissed by either callback path after the
        // option view is redrawn.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                "取得更新資料中...", true);
        BankActionHelper.getInstance().fetchDreamRate(this,
                mPlan,
                everySave,
                PlanRepository.getTimeLengthDays(timeLengthOptions[day]),
                new HttpHelper.HttpCallback() {
                    @Override
            public void onSuccess(final int days, final String result) {
                // Expects "rate,total"; for example, "1.5,36600" sets interestRate to 1.5 and
                // savedAmounts[day] to 36600. Parsing needs a number on each side of the first
                // comma.
                String[] resultList = result.split(",");
                interestRate = Float.parseFloat(resultList[0]);
                savedAmounts[day] = Integer.parseInt(resultList[1]);

                // View and dialog changes are posted with runOnUiThread so they run on the main
                // thread whichever thread delivers the callback.
                runOnUiThread(() -> updateOptionViewOnUi(day, progressDialog));
            }

            @Override
            public void onFailure(final int days, final String errorMsg) {
                // Zeroing both values makes the next call for this option send a new request;
                // meanwhile the view is redrawn with zeros.
                interestRate = 0;
                savedAmounts[day] = 0;

                runOnUiThread(() -> updateOptionView(day, progressDialog));
            }
                    // Redraws option day with the current shared rate and that option's total,
                    // then closes the progress dialog if it is still showing.
                    private void updateOptionView(int day, ProgressDialog progressDialog) {
                        optionViews.get(day).updateSaveInfo(everySave, interestRate, savedAmounts[day]);
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                    private void updateOptionViewOnUi(int day, ProgressDialog progressDialog) {
                        optionViews.get(day).updateSaveInfo(everySave, interestRate, savedAmounts[day]);
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
        });
    }

    /**
     * Called after the daily amount changes. Every cached total is cleared, so options picked
     * later are fetched again.
     */
    public final void refreshOptions() {
        for (int i = 0; i < optionViews.size(); i ++) {
            savedAmounts[i] = 0;
            OptionView optionView = optionViews.get(i);
            // Only the chosen option is fetched again; the others are redrawn with the new every-save amount
            if (optionView.isChosen()) {
                fetchOptionData(i);
            } else {
                // Unchosen options are redrawn with a total of 0 and the last shared rate until
                // they are chosen and fetched.
                optionView.updateSaveInfo(mPlan.getEverySave(), interestRate, savedAmounts[i]);
            }
        }
    }

    /**
     * One listener serves all four option views, and onOptionClicked tells them apart by
     * reference.
     */
    public final void setupListeners() {
        View.OnClickListener optionClickListener = v -> onOptionClicked(v);

        for (int i = 0; i < optionViews.size(); i ++) {
            optionViews.get(i).setOnClickListener(optionClickListener);
        }

        planNameLayout.setOnClickListener(v -> onPlanNameClicked(v));

        categoryLayout.setOnClickListener(v -> onCategoryClicked(v));

        everydaySaveLayout.setOnClickListener(v -> onEverySaveClicked(v));

        buildButton.setOnClickListener(v -> onBuildClicked(v));

        backLayout.setOnClickListener(v -> onBackClicked(v));

    }

    /**
     * Marks the clicked view as chosen and all others as not, restyling each one. It then sets
     * mPlan's length and finish date the same way setupOptionViews does and fetches the clicked
     * index. For example, tapping view_90 (index 2) sets code 2 and a finish date of today plus
     * that code's days.
     */
    private void onOptionClicked(View v) {
        for (int i = 0; i < optionViews.size(); i ++) {
            OptionView optionView = optionViews.get(i);
            if (optionView == v) {
                OptionView selectedOptionView = (OptionView) v;
                selectedOptionView.setIsChosen(true);
                selectedOptionView.applyTopicStyle(topicStyle);
                //----Plan setting timeLength and finish date
                mPlan.setTimeLength(optionView.getTimeLength());
                Calendar finishDate = Calendar.getInstance();
                DateHelper.clearTime(finishDate);
                finishDate.add(Calendar.DAY_OF_MONTH, PlanRepository.getTimeLengthDays(optionView.getTimeLength()));
                mPlan.setFinishDate(finishDate.getTimeInMillis());
                fetchOptionData(i);
            } else {
                optionView.setIsChosen(false);
                optionView.applyTopicStyle(topicStyle);
            }
        }
    }

    private void onPlanNameClicked(View v) {
        if(SupportUtils.isDoubleClick())
            return;

        showEditNameDialog();
    }

    private void onCategoryClicked(View v) {
        if(SupportUtils.isDoubleClick())
            return;

        showImagePicker();
    }

    /**
     * The new amount comes back through EverySaveCallback, which updates this activity's fields,
     * mPlan and the option views.
     */
    private void onEverySaveClicked(View v) {
        BankEvSaveDialog everySaveDialog = new BankEvSaveDialog(BuildBankPlanAct.this,
                mPlan.getEverySave(), new EverySaveCallback(BuildBankPlanAct.this));
    }

    private void onBuildClicked(View v) {
        if(SupportUtils.isDoubleClick())
            return;

        validateAndBuild();
    }

    /**
     * Checks run in order: a name that is empty or already used (warning dialog), a category label
     * still showing its prompt, then a name containing ';' or '@'. Only after all pass does the
     * service rule step start.
     */
    public final void validateAndBuild() {
        String name = mPlan.getName();
        if(PlanRepository.isPlanNameExists(this, name) || name.length() == 0) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BuildBankPlanAct.this);
            View layoutView = getLayoutInflater().inflate(R.layout.dialog_message_warning, null);

            TextView warnMsg = (TextView) layoutView.findViewById(R.id.txt_dialog_warn_msg);
            TextView enterTxt = (TextView) layoutView.findViewById(R.id.txt_dialog_warn_enter);
            TextView cancelTxt = (TextView) layoutView.findViewById(R.id.txt_dialog_warn_cancel);
            // The warning offers a single acknowledge button: the enter button is hidden and the
            // cancel button is relabeled.
            enterTxt.setVisibility(View.GONE);
            cancelTxt.setText(R.string.btn_msg_GotIt_dialog);
            //---Check name duplication
            String errorMsg = "";
            if(name.length() == 0) {
                errorMsg += getString(R.string.msg_setName_beforeStart);
            }
            else
                errorMsg += String.format(getString(R.string.msg_projName_duplicated),
                        name);
            warnMsg.setText(errorMsg);

            dialogBuilder.setView(layoutView);
            final AlertDialog dialog = dialogBuilder.create();
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            cancelTxt.setOnClickListener(view -> dismissWarningCancel(dialog, view));
            enterTxt.setOnClickListener(view -> dismissWarningOk(dialog, view));
            dialog.show();
            return;
        }

        String catgoryName = categoryText.getText().toString();
        // A category label still equal to the prompt string means no icon has been picked.
        if(catgoryName.equals(getResources().getString(R.string.txt_msg_onlineBank_catgory))) {
            SupportUtils.showToastSafely(BuildBankPlanAct.this,
                    getResources().getString(R.string.msg_plzSelectImg));
            return;
        }

        // If the name has both characters, only ';' is reported.
        if(name.contains(";")) {
            SupportUtils.showToastSafely(BuildBankPlanAct.this,
                    "計畫名稱含不可使用的字元 ; ");
            return;
        }else if(name.contains("@")) {
            SupportUtils.showToastSafely(BuildBankPlanAct.this,
                    "計畫名稱含不可使用的字元 @ ");
            return;
        }

        // The build step is posted to the UI thread's queue instead of running inline.
        runOnUiThread(() -> startBuildPlan());
    }

    public static void dismissWarningCancel(final AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    public static void dismissWarningOk(final AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private void startBuildPlan() {
        // Building waits until fetchServiceRule has replaced versionCode. The user gets a wait
        // message and has to tap build again.
        if(versionCode.equals("-1")) {
            Toast.makeText(this, getResources().getString(R.string.msg_wait_for_service_rule),
                    Toast.LENGTH_SHORT).show();
        }else {
            DialogHelper.showBankServiceDialog(BuildBankPlanAct.this, versionCode, serviceRuleTitle, serviceRule, agree -> onServiceRuleAgreed(agree));
        }
    }

    /**
     * A declined rule ends the flow and leaves mPlan unchanged.
     */
    private void onServiceRuleAgreed(boolean agree) {
        if(!agree) return;

        mPlan.setDisable(true);

        //Calculate save goal(Using Every save and timeLength to calc)
        int dayCount = PlanRepository.getTimeLengthDays(mPlan.getTimeLength());
        // For example, 100 a day over a 90-day length gives a goal of 9000. The goal is set again
        // here so it matches the final length choice, because EverySaveCallback used the length
        // chosen at that earlier moment.
        mPlan.setSaveGoal(mPlan.getEverySave() * dayCount);

        // The upload result, including the new plan's server id, arrives in onPlanCreated.
        UploadDBMethod.uploadPlan(this, mPlan,
                (success, planServerId) -> onPlanCreated(success, planServerId));
    }

    /**
     * Upload failure only shows a toast and the screen stays open for another attempt. On success
     * it writes a creation log entry, sends analytics, saves the name and icon for the rebuild
     * path in onCreate, schedules a reminder, sets a started flag and moves to the create flow.
     */
    private void onPlanCreated(boolean success, String dreamIdStr) {
        if(!success) {
            SupportUtils.showToastOnUiThread(BuildBankPlanAct.this, "Build Plan error!");
            return;
        }

        //Add Log
        ArrayList<TablePlan> results = PlanRepository.getPlansByName(BuildBankPlanAct.this,
                mPlan.getName());
        // No stored plan has this name, so the log uses mPlan's own ids and the localized build
        // message.
        if (results.size() == 0) {
            String msg = String.format(getString(R.string.msg_tableLog_buildMsg),
                mPlan.getName());
            //---Set logs in database
            TimelineEntry timelineEntry = new TimelineEntry(0,
                mPlan.getID(), mPlan.getServerId(),
                msg, Calendar.getInstance().getTimeInMillis());
            // The log upload gets no callback, so its outcome is not checked.
            UploadDBMethod.uploadLogWithCallback(this, timelineEntry, null);
        } else if(results.size() > 1) {
            // Duplicate names in the plan table: no log entry is written
        } else {
            // Exactly one match: the log uses that row's local id together with the server id
            // returned by the upload.
            String msg = "建立『";
            msg += results.get(0).getName();
            msg += "』";

            //---Set logs in database
            TimelineEntry timelineEntry = new TimelineEntry(0,
                    results.get(0).getID(), dreamIdStr,
                    msg, Calendar.getInstance().getTimeInMillis());
            UploadDBMethod.uploadLogWithCallback(this, timelineEntry, null);
        }

        Bundle paramsBundle = new Bundle();
        paramsBundle.putString("source", "source_act_build");
        if (results.size() == 0) {
            paramsBundle.putString("plan_name", mPlan.getName());
        } else {
            paramsBundle.putString("plan_name", results.get(0).getName());
        }

        logPlanSettings();

        // Schedule a notification one week from now
        PrefsHelper.putString(this, "savePlanNotCreateILEO", mPlan.getName() + "," + mPlan.getImgUrl());
        // Seconds since the epoch one week ahead. 1000*3600*24*7 = 604,800,000 ms fits in an int;
        // it is added to the current time in ms and then divided by 1000.
        long iLEOAccomplishNotifyInSeconds = (System.currentTimeMillis() + (1000 * 3600 * 24 * 7)) / 1000;
        ServerApi.scheduleYetNotification(this,
                iLEOAccomplishNotifyInSeconds, (status, response) -> logNotificationResult(status, response));
        PrefsHelper.putBoolean(this, "haveStartILEO", Boolean.TRUE);

        jumpToCreatePlan(mPlan);
    }

    public static void logNotificationResult(boolean status, String response) {
        // The scheduling result is not used
    }


    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Only a true result finishes with RESULT_OK; false leaves this screen open.
     */
    private void onBuildResult(boolean success) {
        if(success) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Expects the launching intent to carry the bundle under "to_act_build_bank_plan". Only the
     * plan inside it may be absent, and then PlanRepository supplies a default. Must run after
     * bindViews, since it writes toolbarTitle and everydaySaveText.
     */
    public final void loadPlan() {
        mPlan = (TablePlan) getIntent().getBundleExtra("to_act_build_bank_plan").getSerializable("keyBankType");

        //If plan == null, create a default plan
        if(mPlan == null) {
            mPlan = PlanRepository.createDefaultPlan(this);
        }

        toolbarTitle.setText(getResources().getText(R.string.txt_msg_tile_actBuild));
        everydaySaveText.setText("$" + SupportUtils.formatWithCommas(mPlan.getEverySave()));
    }

    /**
     * Reads the fields the create request needs from plan and opens it through
     * BankActionHelper.checkLoginThenRun, which passes its boolean result to onBuildResult.
     */
    public final void jumpToCreatePlan(TablePlan plan) {
        // Add log
        AnalyticsHelper.logEvent(this, "iLEO - 跳轉去建立計畫");

        String serverId = plan.getServerId();
        String name = plan.getName();
        // Holds getCategoryName's value, which the request sends in its class field.
        String imgUrl = plan.getCategoryName(this);
        int everySave = plan.getEverySave();
        int dayCount = PlanRepository.getTimeLengthDays(plan.getTimeLength());
        int savingGoal = plan.getSaveGoal();
        SyncManager.markFetchDreamList(this);

        // Name and category go through Uri.encode so spaces, commas or '&' stay inside their own
        // query values. The numbers go in as decimal text, and versionCode is the rule version
        // shown in the dialog the user agreed to.
        BankActionHelper.checkLoginThenRun(BuildBankPlanAct.this,
                String.format("https://dream.example/Dream?op=createDreamConfirm&CH=cm&UserID=%s&DreamID=%s&DreamName=%s&EarmarkAmount=%s&DreamClass=%s&DepositPeriod=%s&DreamAmount=%s&Version=%s&apn=YOUR_ANDROID_PACKAGE&isi=YOUR_APP_STORE_ID&ibi=YOUR_IOS_BUNDLE_ID",
                        MemberHelper.getUserId(this),
                        serverId,
                        Uri.encode(name),
                        Integer.valueOf(everySave),
                        Uri.encode(imgUrl),
                        Integer.valueOf(dayCount),
                        Integer.valueOf(savingGoal),
                        versionCode),
                rst -> onBuildResult(rst));
    }
}
