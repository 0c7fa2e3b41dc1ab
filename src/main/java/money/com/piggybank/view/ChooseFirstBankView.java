/*
 * A compound view showing a bank's yearly rate and a promotional banner. The constructors only
 * record the context and the bank name. init must run after the layout's children exist, because
 * it looks up the rate text, banner and container and then calls loadBanner, and every later
 * method reads those fields. loadBanner loads the banner image, makes it open a web page, and
 * requests the rate from ServerApi, whose callback goes through updateRate onto the UI thread.
 * toggleBanner switches between a grey look with the banner hidden and a look with the banner
 * visible, coloured by the saved topic style.
 */
package money.com.piggybank.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;

import money.com.piggybank.R;
import money.com.piggybank.helper.ServerApi;
import money.com.piggybank.model.AnalyticsParams;
import money.com.piggybank.model.BankModel;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseFirstBankView extends ConstraintLayout {
    public Activity activity;
    public Context context;
    public ConstraintLayout bankRect;
    public TextView rateText;
    public ImageView bannerView;
    public String bankName;
    public TablePlan tablePlan;
    public ChooseFirstBankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bank name is the enum constant's name, so getName returns the same text for every
        // instance.
        bankName = BankModel.BANK_TYPE.first_bank.name();
        this.context = context;
    }
    public ChooseFirstBankView(Context context) {
        super(context);
        bankName = BankModel.BANK_TYPE.first_bank.name();
        this.context = context;
    }

    /**
     * Reads Result.msg.getDreamRateData.rate from the response; for a rate of 1.5 the formatted
     * string receives "1.5". A missing key or non-JSON text shows "0" instead.
     */
    private void parseRate(String result) {
        try {
            JSONObject objectAll = new JSONObject(result);
            float rate = (float)objectAll.getJSONObject("Result").getJSONObject("msg").getJSONObject("getDreamRateData").getDouble("rate");
            rateText.setText(String.format(activity.getResources().getString(R.string.txt_msg_iLeo_rate), String.valueOf(rate)));
        } catch (JSONException st) {
            st.printStackTrace();
            rateText.setText(String.format(activity.getResources().getString(R.string.txt_msg_iLeo_rate), "0"));
        }
    }
    private void showRateUnavailable() {
        rateText.setText(String.format(activity.getResources().getString(R.string.txt_msg_iLeo_rate), "-"));
    }
    /**
     * Both outcomes are posted with runOnUiThread so rateText is changed only on the UI thread,
     * whichever thread ServerApi calls back on; a failed request shows "-" rather than "0".
     */
    private void updateRate(boolean success, String result) {
        if(success)
            activity.runOnUiThread(() -> parseRate(result));
        else
            activity.runOnUiThread(() -> showRateUnavailable());

    }
    public String getName() {
        return bankName;
    }

    public TablePlan getTablePlan() {
        return tablePlan;
    }

    public final void loadBanner() {
        Glide.with(getContext()).load(AnalyticsParams.getBannerImageUrl()).placeholder(R.drawable.banner_achievement).into(bannerView);
        bannerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://firstbk.tw/ileoxpiggy1/");
                intent.setData(content_url);
                activity.startActivity(intent);
            }
        });
        // The callback goes through updateRate, which needs activity and rateText, so init sets
        // both before calling this method.
        ServerApi.updateDreamRate(activity,"365","1000",
                (result,data) -> updateRate(result, data));
    }


    public void init(Activity context, TablePlan tablePlan) {
        activity = context;
        this.tablePlan = tablePlan;
        bankRect = findViewById(R.id.cl_bank_rect);
        rateText = findViewById(R.id.tv_year_rate1);
        bannerView = (ImageView) findViewById(R.id.iv_banner1);
        loadBanner();
    }
    public void toggleBanner() {
        if(bannerView.getVisibility() == View.VISIBLE) {
            bannerView.setVisibility(View.GONE);
            rateText.setTextColor(activity.getResources().getColor(R.color.piggy_grey_light_7));
            bankRect.setBackgroundResource(R.drawable.bg_block_2dp_gray);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            TopicStyleHelper.TOPIC topic = TopicStyleHelper.loadTopicStyle(activity);

            // Topics other than Default and Darker leave the colours from the grey state in place.
            switch (topic) {
                case Default:
                    rateText.setTextColor(activity.getResources().getColor(R.color.colorMainBackground));
                    bankRect.setBackgroundResource(R.drawable.bg_block_2dp_pink);
                    break;
                case Darker:
                    rateText.setTextColor(activity.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                    bankRect.setBackgroundResource(R.drawable.bg_block_2dp_darker);
                    break;
            }
        }
    }
}
