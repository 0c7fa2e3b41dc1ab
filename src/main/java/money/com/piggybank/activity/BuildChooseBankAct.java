/*
 * Shows one bank option and lets the user continue to that bank's plan builder. A default plan
 * from PlanRepository, tagged with AnalyticsParams.bankTypeName, seeds the bank view. Clicking the
 * bank view toggles isPlanSelected, the button background and selectedPlan, and bindListeners
 * fires that click once, so the screen opens selected. The set-plan button checks how many plans
 * already use that bank type before navigating. An OK result from the next screen is passed back
 * up and closes this one.
 */
package money.com.piggybank.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import navigation.ActivityNavigator;

import app.log.PlanRepository;

import money.com.piggybank.R;
import money.com.piggybank.dialog.DialogHelper;
import money.com.piggybank.helper.BankActionHelper;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.model.AnalyticsParams;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;
import money.com.piggybank.view.ChooseFirstBankView;

import app.support.SupportUtils;

public class BuildChooseBankAct extends AppCompatActivity {

    public ConstraintLayout toolbar;
    public TextView titleText;
    public LinearLayout backLayout;
    public ChooseFirstBankView bankView;
    public Button goSetPlanButton;
    public TextView ruleText;

    public TablePlan selectedPlan;
    public boolean isPlanSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_build_choose_bank);
        ButterKnife.bind(this);
        AnalyticsHelper.logScreenView(this, "選擇銀行頁");

        initViews();
        bindListeners();

        BankActionHelper.checkNetworkAndWarn(this);
    }

    public final void initViews() {
        toolbar = findViewById(R.id.toolbar);
        titleText = toolbar.findViewById(R.id.txt_detail_title);
        backLayout = toolbar.findViewById(R.id.ll_back);
        bankView = findViewById(R.id.view_bank);
        goSetPlanButton = findViewById(R.id.btn_go_set_plan);
        ruleText = findViewById(R.id.tv_rule);

        titleText.setText(getResources().getText(R.string.txt_title_chooseBank));

        TablePlan defaultPlan = PlanRepository.createDefaultPlan(this);
        // Extra_2 holds the bank type, which is later used both to count existing plans and to
        // choose the build activity.
        defaultPlan.setExtra_2(AnalyticsParams.bankTypeName);
        bankView.init(this, defaultPlan);

        // Overwritten by the click fired in bindListeners with bankView.getTablePlan().
        selectedPlan = defaultPlan;

        applyTitleBarStyle();
    }

    public final void bindListeners() {
        bankView.setOnClickListener(this::onBankViewClick);
        // Firing the click right away flips isPlanSelected from false to true, so the button
        // starts in its themed colour and selectedPlan is set.
        bankView.callOnClick();

        goSetPlanButton.setOnClickListener(this::onGoSetPlanClick);
        ruleText.setOnClickListener(this::onRuleClick);

        backLayout.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only RESULT_OK is forwarded, while a cancel keeps this
        // screen open.
        if (resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    public final void applyTitleBarStyle(){

        RelativeLayout bar = toolbar.findViewById(R.id.rl_detail_title_bar);

        TopicStyleHelper.TOPIC style = TopicStyleHelper.loadTopicStyle(this);
        // Only Default and Darker are handled; any other style leaves the bar's background as the
        // layout sets it.
        switch (style){
            case Default:
                bar.setBackgroundColor(getResources().getColor(R.color.style_default_calendar_bg_gradient_start));
                break;
            case Darker:
                bar.setBackgroundColor(getResources().getColor(R.color.style_darker_calendar_bg_gradient_start));
                break;
        }

    }

    private void onGoSetPlanClick(View view) {

        if (isPlanSelected){
            if (selectedPlan != null){

                // Counts saved plans with the same bank type; 3 or more blocks a new plan, while
                // e.g. 2 existing plans lets the user through.
                int planCount = PlanRepository.countPlansByExtra(this, selectedPlan.getExtra_2());

                if (planCount > 2){
                    SupportUtils.showToastSafely(this, this.getResources().getString(R.string.txt_msg_bank_plan_count_over_limit));
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "source_act_choose_plan_bank");
                    bundle.putSerializable("keyBankType", selectedPlan);

                    // The target activity is chosen from the bank type, and request code 0 brings
                    // its result back to onActivityResult.
                    ActivityNavigator.navigate(this, BankActionHelper.getInstance().getBuildActivityClass(selectedPlan.getExtra_2()), "to_act_build_bank_plan", bundle, 0 );
                }
            }
        }

    }

    private void onBankViewClick(View view) {
        // Each click flips the selection, so after the initial click one user tap deselects, grays
        // the button and makes onGoSetPlanClick do nothing.
        isPlanSelected = !isPlanSelected;

        if (isPlanSelected){
            TopicStyleHelper.TOPIC topicStyle = TopicStyleHelper.loadTopicStyle(this);

            switch (topicStyle){
                case Darker:
                    goSetPlanButton.setBackgroundResource(R.drawable.bg_btn_darker);
                    break;
                case Default:
                    goSetPlanButton.setBackgroundResource(R.drawable.bg_btn_pink);
                    break;
            }

            selectedPlan = bankView.getTablePlan();
        }else{
            goSetPlanButton.setBackgroundResource(R.drawable.bg_btn_gray);
            selectedPlan = null;
        }

        bankView.toggleBanner();
    }

    private void onRuleClick(View view) {

        DialogHelper.showOneOptionDialog(this, getResources().getString(R.string.txt_title_iLeo_choose_bank_note), getResources().getString(R.string.txt_msg_iLeo_choose_bank_note),
                "確認",
                BuildChooseBankAct::onConfirmResult);
    }

    public static void onConfirmResult(boolean successClick) {

    }


}
