/*
 * Shows a screen for choosing between a normal plan and a bank plan, with colors chosen by the
 * stored topic style. onCreate binds the layout, sets the new-label visibility, looks up the
 * toolbar views and applies the style, and only then attaches the click handlers. The normal-plan
 * button either opens the plan builder or shows a VIP warning dialog, depending on the conditions
 * checked in onNormalPlanClick. The dialog's OK button opens the VIP page. OK results from the
 * builder and bank screens are handed back to this screen's caller, and then this screen closes.
 */
package money.com.piggybank.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import app.databinding.PlanSelectBindingBase;

import app.log.PlanRepository;

import app.support.SupportUtils;

import extras.IntentExtras;

import java.util.Calendar;

import log.ErrorReporter;

import money.com.piggybank.R;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.version_3_0.helper.SubscribeHelper;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;
import money.com.piggybank.version_3_0.view.activity.VipDescriptionActivity;

import navigation.ActivityNavigator;

public class BuildChooseTypeAct extends AppCompatActivity {
    public static final String TAG = "BuildChooseTypeAct";

    public PlanSelectBindingBase binding;
    public LinearLayout backButton;
    public ConstraintLayout toolbar;
    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come first, because updateBannerVisibility, initViews and bindClickListeners
        // all read binding.
        this.binding = DataBindingUtil.setContentView(this, R.layout.activity_build_choose_type);

        IntentExtras.logExtras(getIntent(), TAG);

        AnalyticsHelper.logScreenView(this, "選擇計畫類型頁");
        updateBannerVisibility();
        // initViews must run before bindClickListeners, because it assigns backButton; otherwise
        // backButton would still be null when its listener is set.
        initViews();
        bindClickListeners();
    }

    private void onNormalPlanClick(View v) {
        // The count is taken before the login check, so it runs even when the click then does
        // nothing.
        int noFinishPlan = PlanRepository.countUnfinishedLocalPlans(this);
        // A member who is not logged in gets no response from this button.
        if (MemberHelper.isLoggedIn(this)) {

            // The warning appears only when all three conditions hold: no active secondary serial,
            // hasPlan is false, and there is at least one unfinished local plan. For example, 2
            // unfinished plans with no serial and no plan shows the dialog, while 0 unfinished
            // plans goes straight to the builder.
            if (!SubscribeHelper.INSTANCE.isSecondarySerialActive() && !MemberHelper.hasPlan(this) && noFinishPlan != 0) {
                showVipWarningDialog();
            } else {
                startBuildAct();
            }
        }
    }

    private void onBankPlanClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("source", "source_act_choose_plan_bank");
        // Request code 5303 is matched in onActivityResult, where an OK result closes this screen
        // with result code -104.
        ActivityNavigator.navigate(this, BuildChooseBankAct.class, "source_act_choose_plan_bank", bundle, 5303);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * The method is static, so it needs no activity instance. The double-click guard drops a quick
     * second tap, and the isShowing check skips a dialog that is already closed.
     */
    public static void onCancelClick(Dialog dialog, View v) {
        if (SupportUtils.isDoubleClick()) return;

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void onVipClick(Dialog dialog, View v) {
        if (SupportUtils.isDoubleClick()) return;

        // The VIP screen is started before the dialog is dismissed.
        startVipActivity();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public final void updateBannerVisibility() {
        // This is the difference between a fixed epoch-millisecond instant and now. It stays
        // positive while the current time is before that instant, so the label shows until then
        // and is hidden from then on.
        long offset = 1601481600000L - Calendar.getInstance().getTimeInMillis();
        if (offset > 0) {
            binding.ivNewLabel.setVisibility(View.VISIBLE);
        } else {
            binding.ivNewLabel.setVisibility(View.GONE);
        }
    }

    public final void bindClickListeners() {
        binding.btnBuildPlanNormal.setOnClickListener(this::onNormalPlanClick);
        binding.btnBuildPlanBank.setOnClickListener(this::onBankPlanClick);
        backButton.setOnClickListener(this::onBackClick);
    }

    public final void initViews() {
        this.toolbar = findViewById(R.id.toolbar);
        // The title and back views are looked up inside the toolbar, not in the whole layout.
        this.titleView = this.toolbar.findViewById(R.id.txt_detail_title);
        this.backButton = this.toolbar.findViewById(R.id.ll_back);

        this.titleView.setText(getResources().getText(R.string.txt_title_choosePlanType));
        try {
            String context = getString(R.string.txt_msg_choosePlanType_online);
            String p0str = getString(R.string.txt_msg_choosePlanType_online_p0);
            String p1str = getString(R.string.txt_msg_choosePlanType_online_p1);

            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.piggy_red_light_1));

            SpannableStringBuilder spannable = new SpannableStringBuilder(context);
            // This colors the part of the message that starts right after the p0 text and is as
            // long as the p1 text, so the message is expected to begin with p0 followed by p1. For
            // example, a p0 of 4 characters and a p1 of 6 colors characters 4 through 9.
            spannable.setSpan(span, p0str.length(), p0str.length() + p1str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            binding.tvBankContent.setText(spannable);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
        applyTopicStyle();
    }

    public final void startBuildAct() {
        Bundle bundle = new Bundle();
        bundle.putString("source", "source_act_build");
        // Request code 5302 is matched in onActivityResult, which forwards an OK result together
        // with its data.
        ActivityNavigator.navigate(this, BuildAct.class, "to_act_build", bundle, 5302);
    }

    public final void startVipActivity() {
        Bundle bundle = new Bundle();
        ActivityNavigator.navigate(this, VipDescriptionActivity.class, bundle, 10008);
    }

    public final void applyTopicStyle() {

        RelativeLayout rlTitleBar = toolbar.findViewById(R.id.rl_detail_title_bar);
        ConstraintLayout clNormalPlan = findViewById(R.id.cl_normal_plan);
        ConstraintLayout clBankPlan = findViewById(R.id.cl_bank_plan);
        TextView tvNormalTitle = findViewById(R.id.tv_normal_title);
        TextView tvBankTitle = findViewById(R.id.tv_bank_title);
        Button btnNormalPlan = findViewById(R.id.btn_build_plan_normal);
        Button btnBankPlan = findViewById(R.id.btn_build_plan_bank);

        TopicStyleHelper.TOPIC topicStyle = TopicStyleHelper.loadTopicStyle(this);
        // Only Default and Darker are handled; any other topic value keeps the layout's own
        // backgrounds and colors.
        switch (topicStyle) {
            case Default:
                rlTitleBar.setBackgroundColor(getResources().getColor(R.color.style_default_calendar_bg_gradient_start));
                clNormalPlan.setBackgroundResource(R.drawable.bg_block_2dp_pink);
                clBankPlan.setBackgroundResource(R.drawable.bg_block_2dp_pink);
                tvNormalTitle.setTextColor(getResources().getColor(R.color.style_default_calendar_bg_gradient_start));
                tvBankTitle.setTextColor(getResources().getColor(R.color.style_default_calendar_bg_gradient_start));
                btnNormalPlan.setBackgroundResource(R.drawable.bg_btn_pink);
                btnBankPlan.setBackgroundResource(R.drawable.bg_btn_pink);
                break;
            case Darker:
                rlTitleBar.setBackgroundColor(getResources().getColor(R.color.style_darker_calendar_bg_gradient_start));
                clNormalPlan.setBackgroundResource(R.drawable.bg_block_2dp_darker);
                clBankPlan.setBackgroundResource(R.drawable.bg_block_2dp_darker);
                tvNormalTitle.setTextColor(getResources().getColor(R.color.style_darker_calendar_bg_gradient_start));
                tvBankTitle.setTextColor(getResources().getColor(R.color.style_darker_calendar_bg_gradient_start));
                btnNormalPlan.setBackgroundResource(R.drawable.bg_btn_darker);
                btnBankPlan.setBackgroundResource(R.drawable.bg_btn_darker);
                break;
        }
    }

    public final void showVipWarningDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_vip_warning);
        // The dialog window draws no background of its own behind the layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key and touches outside the dialog both dismiss it without pressing either
        // button.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
        TextView tvOk = dialog.findViewById(R.id.tv_ok);

        TopicStyleHelper.TOPIC topicStyle = TopicStyleHelper.loadTopicStyle(this);
        switch (topicStyle) {
            case Default:
                tvTitle.setTextColor(getResources().getColor(R.color.style_default_calendar_red_light_0));
                tvOk.setBackgroundResource(R.drawable.dialog_right_btn_fill_default);
                break;
            case Darker:
                tvTitle.setTextColor(getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                tvOk.setBackgroundResource(R.drawable.dialog_right_btn_fill_darker);
                break;
        }

        // Cancel only dismisses the dialog, while OK opens the VIP page first and then dismisses
        // it.
        tvCancel.setOnClickListener(view -> onCancelClick(dialog, view));
        tvOk.setOnClickListener(view -> onVipClick(dialog, view));

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes, and results that are not OK, leave this screen open.
        if (requestCode == 5302) {
            if (resultCode == RESULT_OK) {
                // The builder's result data is passed on unchanged to whatever started this
                // screen.
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 5303) {
            if (resultCode == RESULT_OK) {
                // The bank screen's data is dropped, so the caller only sees result code -104.
                setResult(-104);
                finish();
            }
        }
    }
}
