/*
 * Launch screen that routes the user onward. On create it advances plan days, wires a tap handler,
 * uploads the notification clock when no plans exist, and then reads the launch intent. When the
 * intent carries push extras, it goes straight to MenuAct with them. Otherwise a tap or a 750 ms
 * timer leads to IntroductionAct on first run or to MenuAct after that. The "first_login"
 * preference is the shared state that switches between those two destinations.
 */
package money.com.piggybank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import navigation.ActivityNavigator;

import money.com.piggybank.R;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.PlanDayUpdater;
import money.com.piggybank.helper.UploadPayloadBuilder;
import money.com.piggybank.helper.upload_db.UploadDBApi;
import money.com.piggybank.model.ObjFCMKeyValue;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.PlanRepository;
import app.support.PrefsHelper;
import app.support.SupportUtils;
import log.ErrorReporter;

/**
 * 開啟頁。
 * <p>
 * 顯示應用程式啟動畫面，根據 SharedPreferences 中的首次登入紀錄引導至引導頁或選單頁。
 * 若啟動時帶有 FCM 推播資料，則將其轉交給選單頁處理。
 */
public class LaunchAct extends AppCompatActivity {

    /**
     * 處理使用者點擊啟動畫面的事件。
     *
     * @param view 被點擊的 View。
     */
    private void onLaunchClicked(View view) {
        // Returns early when isDoubleClick reports a repeated tap, so a burst of taps cannot start
        // navigation twice.
        if (SupportUtils.isDoubleClick()) {
            return;
        }

        navigateNext();
    }

    /**
     * 處理由推播通知開啟時帶入的 Intent 資料。
     * 若帶有 url_v2 等資料，將其轉換為 FCM Object 並導向 MenuAct 解析；
     * 否則延遲後導向下一個頁面。
     */
    public final void handleLaunchIntent() {
        final Intent intent = getIntent();
        if (intent != null) {
            final Bundle extras = intent.getExtras();
            // Only the presence of "url_v2" selects the push path; the other five extras are read
            // with getString and may be null inside the object.
            if (extras != null && extras.containsKey("url_v2")) {
                final ObjFCMKeyValue value = new ObjFCMKeyValue(
                        extras.getString("url_v2"),
                        extras.getString("webview_title"),
                        extras.getString("alert_title_v2"),
                        extras.getString("alert_msg_v2"),
                        extras.getString("alert_confirm_v2"),
                        extras.getString("alert_cancel_v2")
                );

                openFcmNotification(value);
            } else {
                // The delay keeps the splash visible; a tap can call navigateNext sooner. If the
                // intent is null, neither branch runs and only a tap moves on.
                new Handler().postDelayed(this::navigateNext, 750);
            }
        }
    }

    /**
     * 若推播時間尚未設定則寫入預設值，並在已登入時將推播時間上傳至雲端。
     */
    public final void uploadNotificationSetting() {
        // Falls back to 21 when "ntf_clock" has never been stored.
        final int rptClockSetting = PrefsHelper.getInt(this, "ntf_clock", 21);
        if (rptClockSetting == -1) {
            PrefsHelper.putInt(this, "ntf_clock", 21);
        }

        // The upload happens only for a logged-in member: {"up_ntf": clock} is wrapped with an
        // empty server id and sent to the PREF table with the user token.
        if (MemberHelper.isLoggedIn(this)) {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("up_ntf", rptClockSetting);
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorReporter.getInstance().log(e.toString());
            }

            final String jsonStr = UploadPayloadBuilder.wrapWithServerId(jsonObject, "");
            UploadDBApi.putRequest(
                    this,
                    UploadDBApi.UploadTable.PREF,
                    MemberHelper.getUserToken(this),
                    jsonStr,
                    (success, message) -> onUploadResult(success, message));
        }
    }

    /**
     * 決定導向下一個頁面，執行轉場後結束本頁。
     */
    public final void navigateNext() {
        // A tap and the 750 ms timer both call this; only the first one moves on.
        if (isFinishing()) return;
        // Defaults to true when never stored. It is cleared before opening the intro, so every
        // later launch goes to MenuAct.
        final boolean firstIn = PrefsHelper.getBoolean(this, "first_login", true);
        final Bundle bundle = new Bundle();
        if (firstIn) {
            bundle.putString("source", "source_act_launch");
            bundle.putBoolean("key_bundle_first_build", true);
            PrefsHelper.putBoolean(this, "first_login", false);
            ActivityNavigator.navigate(this, IntroductionAct.class, "to_act_introduction", bundle);
        } else {
            bundle.putString("source", "source_act_menu");
            bundle.putBoolean("key_bundle_first_build", false);
            ActivityNavigator.navigate(this, MenuAct.class, "to_act_menu", bundle);
        }

        // Set after starting the next activity and before finish so the custom animation applies
        // to this switch.
        overridePendingTransition(R.anim.pop_break, R.anim.alpha_down);
        finish();
    }

    /**
     * 帶著 FCM 推播資料開啟 MenuAct。
     *
     * @param obj 推播通知之 Object
     */
    public final void openFcmNotification(ObjFCMKeyValue obj) {
        final Bundle bundle = new Bundle();
        bundle.putString("source", "source_act_menu");
        bundle.putString("source", "source_notification_job_scheduler");
        // MenuAct receives the push object under "key_fcm_bundle_req_obj". The navigation key here
        // differs from the normal menu route.
        bundle.putSerializable("key_fcm_bundle_req_obj", obj);

        ActivityNavigator.navigate(this, MenuAct.class, "bdl_key_fcm", bundle);
        // Finishing removes the launch screen, so back from MenuAct does not return here.
        finish();
    }

    public static void onUploadResult(boolean success, String message) {

    }

    /**
     * 設定啟動畫面的點擊事件。
     */
    public final void setupLaunchClick() {
        ((ConstraintLayout) findViewById(R.id.cl_launch)).setOnClickListener(this::onLaunchClicked);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        AnalyticsHelper.logScreenView(this, "開啟頁");
        // Plan days are advanced before the plan count below is read.
        PlanDayUpdater.advancePlanDays(this);

        setupLaunchClick();

        final int countPlans = PlanRepository.countPlans(this);
        // The notification setting is handled only when the repository holds zero plans.
        if (countPlans == 0) {
            uploadNotificationSetting();
        }

        // Runs last, after the click listener exists, so a tap still works while the 750 ms timer
        // is pending.
        handleLaunchIntent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
