/*
 * Selectable card for one savings option, showing the total saved over a plan's length, the
 * interest rate with its bank, and the extra earning. setPlanData stores the plan values and calls
 * refreshViews, which also finds the three labels, so it must run before updateSaveInfo or
 * applyTopicStyle use them. applyTopicStyle restyles the card from the chosen flag and the topic;
 * setIsChosen only records the flag, so the caller restyles afterwards.
 */
package money.com.piggybank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.log.PlanRepository;

import java.text.DecimalFormat;

import money.com.piggybank.R;
import money.com.piggybank.model.BankModel;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

import app.support.SupportUtils;

public class OptionView extends LinearLayout {

    // region Field
    public int everySave = 100;
    /**
     * Extra earning shown in the rate label; it stays 0 until updateSaveInfo supplies it.
     */
    public int extraSave = 0;
    /**
     * Converted to a day count by PlanRepository.getTimeLengthDays before any label shows it.
     */
    public int timeLength = 0;
    public float interestRate = 0;
    public boolean chosen = false;
    public TablePlan plan;

    public TextView saveLabel;
    public TextView rateLabel;
    public TextView noteLabel;
    // endregion

    public OptionView(Context context) {
        super(context);
    }

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Only Default and Darker set a border and text colour; any other topic keeps null and 0,
     * which a chosen card would then use. An unchosen card always gets the grey border and grey
     * text, with the rate and note hidden.
     */
    public void applyTopicStyle(TopicStyleHelper.TOPIC topic) {
        Drawable selected_border = null;
        int textColor = 0;
        switch (topic) {
            case Default: {
                selected_border = getResources().getDrawable(R.drawable.bg_block_2dp_pink);
                textColor = getResources().getColor(R.color.colorMainBackground);
                break;
            }
            case Darker: {
                selected_border = getResources().getDrawable(R.drawable.bg_block_2dp_darker);
                textColor = getResources().getColor(R.color.style_darker_calendar_blue_dark_0);
                break;
            }
        }
        if (!chosen) {
            setBackground(getResources().getDrawable(R.drawable.bg_block_2dp_gray));
        } else {
            setBackground(selected_border);
        }
        saveLabel.setTextColor(chosen ? textColor : getResources().getColor(R.color.piggy_grey_light_7));
        rateLabel.setTextColor(!chosen ? getResources().getColor(R.color.piggy_grey_light_7) : textColor);
        rateLabel.setVisibility(chosen ? VISIBLE : GONE);
        noteLabel.setVisibility(chosen ? VISIBLE : GONE);
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setIsChosen(boolean chosen) {
        this.chosen = chosen;


    }

    public int getEverySave() {
        return everySave;
    }

    public int getExtraSave() {
        return extraSave;
    }

    public float getInterestRate() {
        return interestRate;
    }

    public void setPlanData(int everySave, float interestRate, int timeLength, TablePlan plan) {
        this.everySave = everySave;
        this.interestRate = interestRate;
        this.timeLength = timeLength;
        this.plan = plan;

        refreshViews();
    }

    /**
     * Replaces the amount, rate and earning and rewrites both labels without finding the views
     * again, so refreshViews must have run. The rate gets one decimal here and two in
     * refreshViews: 2.5 shows as "2.5" here and "2.50" there.
     */
    public void updateSaveInfo(int everySave, float rate, int fixedDepositEarning) {
        this.everySave = everySave;
        interestRate = rate;
        extraSave = fixedDepositEarning;

        DecimalFormat fmt = new DecimalFormat("##0.0");
        int days = PlanRepository.getTimeLengthDays(timeLength);
        // The total is days times everySave: 30 days at 100 gives 3000 before comma formatting.
        saveLabel.setText(String.format(getResources().getString(R.string.txt_msg_onlineBank_saveOption), days, SupportUtils.formatWithCommas(days * everySave)));
        String bankName = planBankName();
        rateLabel.setText(String.format(getResources().getString(R.string.txt_msg_onlineBank_rate), fmt.format(interestRate), bankName, SupportUtils.formatWithCommas(extraSave)));
    }

    /**
     * bankNames is keyed by BANK_TYPE, while the plan keeps its bank key in extra_2 as that enum's
     * name, so the key is matched by name. An unknown key gives an empty name.
     */
    private String planBankName() {
        for (BankModel.BANK_TYPE type : BankModel.BANK_TYPE.values()) {
            if (type.name().equals(plan.getExtra_2())) return BankModel.bankNames.get(type);
        }
        return "";
    }

    public int getTimeLength() {
        return timeLength;
    }

    /**
     * Finds the labels by id on every call, so this view's children must already be inflated. The
     * rate label uses extraSave as it stands, which is 0 before updateSaveInfo.
     */
    public void refreshViews() {
        saveLabel = (TextView) findViewById(R.id.tv_save);
        rateLabel = (TextView) findViewById(R.id.tv_rate);
        noteLabel = (TextView) findViewById(R.id.tv_note);
        DecimalFormat fmt = new DecimalFormat("##0.00");

        int days = PlanRepository.getTimeLengthDays(timeLength);

        saveLabel.setText(String.format(getResources().getString(R.string.txt_msg_onlineBank_saveOption), days, SupportUtils.formatWithCommas(days * everySave)));
        String bankName = planBankName();
        rateLabel.setText(String.format(getResources().getString(R.string.txt_msg_onlineBank_rate), fmt.format(interestRate), bankName, SupportUtils.formatWithCommas(extraSave)));
    }
}
