/*
 * Shows a reward screen once an achievement is finished. onCreate inflates the layout and logs a
 * screen view. initViews finds the widgets and colours characters 4 to 7 of the point text red,
 * bindListeners attaches the tap handler, and checkIntent fills in the achievement title and point
 * value from the "to_act_reward" bundle. A tap either plays a collect animation and returns
 * RESULT_OK after a delay, or returns at once with RESULT_OK or RESULT_CANCELED. Both return paths
 * hand back a "to_act_menu" bundle whose source is "source_act_hint_login".
 */
package money.com.piggybank.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import money.com.piggybank.R;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.RetryQueueHelper;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.PlanFinishHelper;

public class RewardAct extends AppCompatActivity {

    public RelativeLayout rewardLayout;
    public LinearLayout rewardContainer;
    public TextView achievementText;
    public TextView pointText;
    public TextView loginHintText;
    public ImageView rewardImage;

    /**
     * Used only when the member is not logged in: true makes a tap return RESULT_OK instead of
     * RESULT_CANCELED.
     */
    public boolean pointsReady = false;

    /**
     * Chooses the component set on the result intent: AchievementAct when true, RewardAct
     * otherwise.
     */
    public boolean fromAchievement = false;

    @Override
    public void finish() {
        // The fade-out transition is applied after super.finish, so every exit uses it, including
        // both return methods.
        super.finish();
        this.overridePendingTransition(R.anim.still_300, R.anim.fade_out);
    }

    /**
     * Runs after the 1300 ms delay in onRewardClick, which gives the collect animation time to
     * play before the result is set and the screen closes.
     */
    private void finishAfterAnimation(){
        returnWithResult();
    }

    /**
     * Checks in a fixed order: a logged-in member gets the animated path, then pointsReady decides
     * between returning OK and cancelling.
     */
    private void onRewardClick(View view) {
        if(MemberHelper.isLoggedIn(RewardAct.this)){
            // The snackbar repeats the current point text, which by now holds the value
            // substituted by checkIntent.
            RetryQueueHelper.showSnackbar(this, pointText.getText().toString());
            rewardContainer.setVisibility(View.INVISIBLE);
            loginHintText.setVisibility(View.INVISIBLE);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.gotpoint_anim);
            rewardImage.startAnimation(animation);
            PlanFinishHelper.playBonusFeedback(this);

            // The no-argument Handler posts to the calling thread's looper, here the main thread,
            // so returnWithResult runs on the UI thread.
            new Handler().postDelayed(this::finishAfterAnimation, 1300L);
            return;
        }

        if(pointsReady) {
            returnWithResult();
            return;
        }

        returnWithoutLogin();
    }

    /**
     * Expects the launching intent to carry the "to_act_reward" bundle; its "source" string picks
     * which keys supply the title and point value.
     */
    public final void checkIntent() {
        Bundle getBundle = getIntent().getBundleExtra("to_act_reward");

        String strSource = getBundle.getString("source");

        if (strSource != null) {
            switch (strSource) {
                case "source_act_menu":
                    String achId = getBundle.getString("key_ach_point");
                    String achName = getBundle.getString("key_ach_name");

                    achievementText.setText(String.format(getString(R.string.msg_reward_ach_finish), achName));

                    // Characters 4..7 of the point text are replaced by the actual point value
                    String text = pointText.getText().toString();
                    // For example, "You 000 pts" becomes "You " + "250" + " pts" when the point is
                    // "250", and red covers indices 4 to 7. The text needs at least 7 characters,
                    // and the span grows with the length of the inserted value.
                    String pt = text.substring(0, 4);
                    String badTag = text.substring(7, text.length());
                    SpannableString spannable = new SpannableString(pt + achId + badTag);
                    spannable.setSpan(new ForegroundColorSpan(Color.RED),
                            4,
                            4 + achId.length(),
                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                    pointText.setText(spannable);
                    break;
                // Reads the same two keys as the menu case and rebuilds the point text the same
                // way.
                case "source_act_plan_detail":
                    String achIdDetail = getBundle.getString("key_ach_point");
                    String achNameDetail = getBundle.getString("key_ach_name");

                    achievementText.setText(String.format(getString(R.string.msg_reward_ach_finish), achNameDetail));

                    String textDetail = pointText.getText().toString();
                    String ptDetail = textDetail.substring(0, 4);
                    String badTagDetail = textDetail.substring(7, textDetail.length());
                    SpannableString spannableDetail = new SpannableString(ptDetail + achIdDetail + badTagDetail);
                    spannableDetail.setSpan(new ForegroundColorSpan(Color.RED),
                            4,
                            4 + achIdDetail.length(),
                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                    pointText.setText(spannableDetail);
                    break;
                case "source_retry_api":
                    // The retry source supplies its point and title under its own keys, "point"
                    // and "title".
                    String point = getBundle.getString("point");
                    String title = getBundle.getString("title");
                    String times = getBundle.getString("used_times");
                    String msg = getBundle.getString("msg");

                    achievementText.setText(String.format(getString(R.string.msg_reward_ach_finish), title));

                    String textAPI = pointText.getText().toString();
                    String ptAPI = textAPI.substring(0, 4);
                    String badTagAPI = textAPI.substring(7, textAPI.length());
                    SpannableString spannableAPI = new SpannableString(ptAPI + point + badTagAPI);
                    spannableAPI.setSpan(new ForegroundColorSpan(Color.RED),
                            4,
                            4 + point.length(),
                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                    pointText.setText(spannableAPI);

                    break;
                default:
                    new StringBuilder().append("checkIntent: strSource: ").append(strSource);
                    break;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public final void initViews() {
        rewardLayout = findViewById(R.id.rl_reward);
        rewardContainer = findViewById(R.id.ll_reward);
        achievementText = findViewById(R.id.txt_reward_ach);
        pointText = findViewById(R.id.txt_reward_point);
        loginHintText = findViewById(R.id.txt_with_no_login);
        rewardImage = findViewById(R.id.img_reward_anim);

        // Pre-colours the same index range that checkIntent later replaces, so the highlight is
        // present even when no source matches. toString in checkIntent drops this span, which is
        // why each case sets a new one.
        SpannableString spannable = new SpannableString(pointText.getText());
        spannable.setSpan(new ForegroundColorSpan(Color.RED),
                4,
                7,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        pointText.setText(spannable);

        // Logged-in members see a filled button with the claim-reward label in place of the login
        // hint.
        if(MemberHelper.isLoggedIn(this)) {
            loginHintText.setBackgroundResource(R.drawable.dialog_btn_enter_fill_f66);
            loginHintText.setText(getString(R.string.btn_msg_getReward));
            loginHintText.setTextColor(Color.WHITE);
        }
    }

    public final void bindListeners() {
        loginHintText.setOnClickListener(this::onRewardClick);
    }

    /**
     * Differs from returnWithResult only in reporting RESULT_CANCELED.
     */
    public final void returnWithoutLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("source", "source_act_hint_login");

        Intent back = new Intent();
        back.putExtra("to_act_menu", bundle);

        if(fromAchievement) {
            back.setClass(this, AchievementAct.class);
        } else {
            back.setClass(this, RewardAct.class);
        }

        setResult(RESULT_CANCELED, back);

        finish();
    }

    public final void returnWithResult() {
        Bundle bundle = new Bundle();
        bundle.putString("source", "source_act_hint_login");

        Intent back = new Intent();
        back.putExtra("to_act_menu", bundle);

        if(fromAchievement) {
            back.setClass(RewardAct.this, AchievementAct.class);
        } else {
            back.setClass(RewardAct.this, RewardAct.class);
        }

        // The calling activity receives RESULT_OK together with the "to_act_menu" bundle.
        setResult(RESULT_OK, back);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);

        AnalyticsHelper.logScreenView(this, "成就獎勵");

        // initViews must run before checkIntent, which reads and rewrites pointText, and before
        // bindListeners, which needs loginHintText assigned.
        initViews();

        bindListeners();

        checkIntent();
    }
}
