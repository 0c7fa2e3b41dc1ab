/*
 * Activity showing one saving plan: a header with saved amount, goal, reward points and elapsed
 * days, plus a list mixing daily saving records with robot log entries. onCreate binds views,
 * reads the plan from the intent, renders the header, builds the list and wires listeners.
 * onResume recomputes the saved total from the database and refreshes the screen when it differs.
 * The save button and long presses open dialogs guarded by a PreventClickDialog, which is also
 * force-closed after 10 seconds. The callback classes in this package reload mTPlan, mRecordItems
 * and mAdapter, then chain the confirm animation, interstitial ad and checkAchievement. Results go
 * back to the menu through returnToMenu.
 */
package money.com.piggybank.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import navigation.ActivityNavigator;

import app.log.LogQuery;
import app.log.PlanRepository;
import app.log.SavingRepository;

import app.support.SupportUtils;

import adapter.PlanDetailAdapter;

import callback.DialogCallback2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import money.com.piggybank.R;
import money.com.piggybank.dialog.AnimationDialogs;
import money.com.piggybank.dialog.EditSavingDialog;
import money.com.piggybank.dialog.PreventClickDialog;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.BankActionHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.InterstitialAdHelper;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.PlanApiHelper;
import money.com.piggybank.helper.PlanFinishHelper;
import money.com.piggybank.helper.RefreshHelper;
import money.com.piggybank.helper.upload_db.UploadSyncManager;
import money.com.piggybank.model.RecordItem;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.model.TimelineEntry;

/**
 * 存錢計畫明細頁。
 * <p>
 * 顯示特定存錢計畫的每日存款紀錄與機器人日誌混合列表。
 * 允許使用者記錄每日存款（BankActionHelper）、
 * 編輯計畫（EditAct）、補存與編輯過往紀錄（EditSavingDialog）。
 * 達成計畫全額計畫得到點數。
 * <p>
 * 主要元件：
 * - PlanDetailAdapter：顯示存款紀錄與機器人日誌
 * - BankActionHelper：存款操作對話框
 * - EditSavingDialog：編輯每日存款對話框
 */
public class PlanDetailAct extends AppCompatActivity {

    public static final String TAG = "PlanDetailAct";

    // Views
    public RelativeLayout titleBar, topLayout, bottomLayout;
    public ImageView backImage, pointImage, editImage, infoImage;
    public TextView titleText, pointCountText, nowSavingText, nowSavingLabel, goalText, progressText, progressLabel;
    public LinearLayout progressLayout, rewardLayout;
    public TextView rewardCountText, rewardLabel, saveButton, savingDataText;
    public ImageView rewardPointImage;
    /**
     * Original colours and drawable captured in bindViews so renderPlan can restore them after
     * greying them out for an unfinished plan.
     */
    private ColorStateList mRewardLabelColors, mRewardCountColors;
    private Drawable mRewardPointDrawable;

    public ListView listView;

    // Current plan
    public TablePlan mTPlan;
    public int mParent_position;  // plan 在清單中的索引（onBackPressed 回傳 MenuAct 用）

    // Adapter
    public PlanDetailAdapter mAdapter;
    /**
     * Backing list handed to mAdapter; reloadRecords clears and refills this same list object
     * rather than replacing it, then notifies mAdapter.
     */
    public ArrayList<RecordItem> mRecordItems;

    // region ② 回報結果回選單頁
    private void onBackClick(View v) {
        if (SupportUtils.isDoubleClick()) {
            return;
        }
        returnToMenu();
    }
    // endregion

    // region ④ 編輯存錢計畫（導向 EditAct）
    private void onEditClick(View v) {
        if (SupportUtils.isDoubleClick()) {
            return;
        }
        // A finished plan cannot be edited; otherwise the plan is serialized into the bundle and
        // EditAct is started with request code 5501, which onActivityResult handles.
        if (mTPlan.isFinish()) {
            SupportUtils.showSnackbar(this, getString(R.string.msg_already_finish));
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("source", "source_act_plan_detail");
            bundle.putSerializable("table_plan", mTPlan);
            ActivityNavigator.navigate(this, EditAct.class, "to_act_edit", bundle, 5501);
        }
    }
    // endregion

    // region ② 點按資訊圖示顯示長按提示
    private void onInfoClick(View v) {
        SupportUtils.showSnackbar(this, getString(R.string.msg_hint_long_press));
    }
    // endregion

    // region 無法確認今日已存，10 秒後自動解除防重複提交對話框
    private void dismissTodayDialog(PreventClickDialog progressDialog) {
        // Runs from the 10-second Handler timer; the isFinishing and isShowing checks make it do
        // nothing when a callback already closed the dialog or the screen is going away.
        if (!isFinishing()) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }
    // endregion

    // region 無法確認已存款，10 秒後自動解除防重複提交對話框
    private void dismissPastDialog(PreventClickDialog progressDialog) {
        // Same checks as dismissTodayDialog, used by the past-date timer.
        if (!isFinishing()) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }
    // endregion

    // region 長按明細項目
    // 長按存款紀錄時打開編輯存款對話框，長按機器人日誌時顯示日誌訊息
    // 1. 對於本日的記錄，跳出輸入金額的對話框更新本日存款
    // 2. 對於過去的記錄，跳出對話框補存或修改
    // 金額為 0 的記錄只顯示提示
    private boolean onRecordLongPress(AdapterView<?> parent, View view, int position, long id) {
        // Finished plans allow no edits; every branch returns false, so the long press is not
        // consumed.
        if (mTPlan.isFinish()) {
            SupportUtils.showSnackbar(this, getString(R.string.msg_already_finish));
            return false;
        }

        // Items are either RECORD, carrying savingData, or LOG, carrying timelineEntry, as
        // loadRecords builds them.
        RecordItem ri = (RecordItem) mAdapter.getItem(position);
        switch (ri.type) {
            case RECORD:
                Calendar c = Calendar.getInstance();
                // With the time part cleared, a record counts as today only when its createTime
                // equals today's cleared time exactly.
                DateHelper.clearTime(c);
                // 如果是今天的記錄
                if (c.getTimeInMillis() == ri.savingData.getCreateTime()) {
                    // 今日未存錢，只顯示提示
                    if (ri.savingData.getThisSave() == 0) {
                        SupportUtils.showSnackbar(this, getString(R.string.msg_toast_edit_0_today));
                    } else {
                        // Blocks further taps while EditSavingDialog is open; the callback chain
                        // or the 10-second timer closes it.
                        final PreventClickDialog progressDialog = new PreventClickDialog(this);
                        progressDialog.show();
                        // 如果10秒鐘後還沒成功，則強行去除防點連續提交的對話框
                        new Handler().postDelayed(() -> dismissTodayDialog(progressDialog), 10000);

                        // Baseline is the plan's thisTimesSaving before editing; TodaySaveCallback
                        // compares it with the reloaded plan to see whether the amount increased.
                        final int[] tmpThisSave = new int[1];
                        tmpThisSave[0] = mTPlan.getThisTimesSaving();
                        EditSavingDialog.showEditSavingDialog(this, mTPlan, ri.savingData, new TodaySaveCallback(this, tmpThisSave, progressDialog));
                    }
                } else {
                    if (ri.savingData.getThisSave() == 0) {
                        SupportUtils.showSnackbar(this, getString(R.string.msg_toast_edit_0_past));
                    } else {
                        // 過去的存款可補存或修改
                        final PreventClickDialog progressDialog = new PreventClickDialog(this);
                        progressDialog.show();
                        // 如果10秒鐘後還沒成功，則強行去除防點連續提交的對話框
                        new Handler().postDelayed(() -> dismissPastDialog(progressDialog), 10000);

                        // 保留原始值以供更新使用
                        final int[] tmpThisSave = new int[1];
                        // For a past day the baseline is that record's own thisSave, which
                        // PastSaveCallback compares with item.savingData afterwards.
                        tmpThisSave[0] = ri.savingData.getThisSave();

                        EditSavingDialog.showEditSavingDialog(this, mTPlan, ri.savingData, new PastSaveCallback(this, tmpThisSave, ri, progressDialog));
                    }
                }

                break;
            case LOG:
                Calendar ca = Calendar.getInstance();
                ca.setTime(new Date(mTPlan.getStartDate()));
                // The month/day prefix comes from mTPlan's start date; the substrings assume
                // slashDateFormat puts the month at indexes 5–6 and the day at 8–9.
                String dateStr = DateHelper.slashDateFormat.format(ca.getTime());

                // 取得月份與日期，例如 2016-01-02 → 01/02
                String md = String.format("%s/%s", dateStr.substring(5, 7), dateStr.substring(8, 10));

                // The truncated log message is appended straight after the prefix with no
                // separator.
                SupportUtils.showSnackbar(this, md + SupportUtils.truncate(ri.timelineEntry.getMessage(), 15));
                break;
            default:
                // 錯誤訊息（未輸出）
                new StringBuilder().append("onItemLongClick: #-ERROR: ri.type:").append(ri.type);
                break;
        }

        return false;
    }
    // endregion

    // region 無法確認記帳已存，10 秒後自動解除防重複提交對話框
    private void dismissPayDialog(PreventClickDialog progressDialog) {
        // 如果原畫面消失showDialog會報錯
        if (!isFinishing()) {
            if (progressDialog != null) {    // 如果原畫面消失需要判斷要不要消失

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }
    // endregion

    // region 存錢計畫明細頁，按下小豬存錢存本次金額
    private void onSaveClick(View v) {
        if (SupportUtils.isDoubleClick()) {    // 防點連續提交
            return;
        }

        if (mTPlan.isFinish()) {
            SupportUtils.showSnackbar(this, getString(R.string.msg_already_finish));
            return;
        }

        // Shown before the amount dialog so taps are blocked until SaveButtonCallback closes it in
        // onDismiss or onSaveFinished, or until the 10-second timer does.
        final PreventClickDialog progressDialog = new PreventClickDialog(this);
        progressDialog.show();
        // 如果10秒鐘後還沒成功，則強行去除防點連續提交的對話框
        new Handler().postDelayed(() -> dismissPayDialog(progressDialog), 10000);

        // 顯示輸入金額的對話框
        BankActionHelper.getInstance().showSaveMoneyDialog(this, mTPlan, new SaveButtonCallback(this, progressDialog));
    }
    // endregion

    // region 檢查是否達成 每日存錢金額並且已經成功記帳
    /**
     * 檢查是否達成每日存錢金額並且已經成功記帳
     * 1. 本日存錢達成每日存錢金額時，已登入則上傳成就，否則提示登入
     * 2. 若達成計畫目標總金額，則獲得最後的點數
     *
     * @param comeFrom true 為本日存錢；
     *                 false 為補存及修改過往日期的
     */
    public final void checkAchievement(TablePlan plan, boolean comeFrom, DialogCallback2 dialogCallback2) {
        // The daily-target branch needs both today's saving (comeFrom true) and thisTimesSaving at
        // least everySave, e.g. 120 against 100; a past-date edit never uploads or prompts login
        // here.
        if (plan.getThisTimesSaving() >= plan.getEverySave() && comeFrom) {
            // 是否已登入，若是則直接上傳，否則提示登入會有成就點數相關資訊
            if (MemberHelper.isLoggedIn(this)) {
                long currentTime = System.currentTimeMillis();
                // The upload result is ignored; both callbacks are empty.
                PlanApiHelper.sendBankPlanRequest(this, currentTime, plan, null, new DialogCallback2() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            } else {
                // 提示登入可得成就點數
                String msg = getString(R.string.msg_to_hint_ach_save);
                String point = getString(R.string.msg_to_hint_ach_save_point);
                openHintLogin(msg, point);
            }
        }

        // 計畫已存滿計畫總金額
        if (plan.isFinish()) {
            // A finished plan claims its bonus from either source; an unfinished past-date edit
            // shows the pay-off toast instead, and an unfinished today save shows nothing.
            PlanFinishHelper.claimPlanBonus(this, plan);
        } else if (!comeFrom) {
            String msg = getString(R.string.ach_msg_pay_off);
            SupportUtils.showToastCentered(this, msg);
        }

        // The caller's callback always runs last, after the calls above return; the dismiss
        // callbacks use it to close the progress dialog.
        dialogCallback2.onSuccess();
    }
    // endregion

    // region 儲存完畢，顯示存錢動畫
    /**
     * 儲存完畢，顯示存錢動畫，再顯示插頁廣告後檢查成就
     *
     * @param comeFrom true 為本日存錢；
     *                 false 為補存及修改過往日期的
     */
    public final void showConfirmDialog(TablePlan plan, boolean comeFrom, DialogCallback2 dialogCallback2) {

        // Chains three steps: save animation, then interstitial ad, then checkAchievement with the
        // same plan, comeFrom and callback. If the animation reports failure, nothing further runs
        // and dialogCallback2 is never called.
        AnimationDialogs.showSaveAnimationByVersion(this, new DialogCallback2() {
            @Override
            public void onSuccess() {
                InterstitialAdHelper.INSTANCE.showInterstitialAd(
                    PlanDetailAct.this,
                    () -> checkAchievement(plan, comeFrom, dialogCallback2)
                );
            }

            @Override
            public void onFailure() {
            }
        });
    }
    // endregion

    // region 讀入選單頁送過來的計畫
    // 從選單頁來此存款計畫明細
    public final void readPlanFromIntent() {
        // 打開裝載資料的包裹
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("to_act_plan_detail");

        // 如果是手動開啟這一頁，則不解析資料
        if (bundle == null) {
            return;
        }
        String source = bundle.getString("source");

        if (source != null) {
            // pos is stored only when a source string is present, so returnToMenu reports the
            // plan's list position back.
            mParent_position = bundle.getInt("pos");    // 紀錄是哪一個計畫被點開
        }

        // Menu and edit sources both take the serialized plan; any other source gets a default
        // plan from PlanRepository.
        if (source.equals("source_act_menu")) {
            mTPlan = (TablePlan) bundle.getSerializable("table_plan");

            // 今天已存過
            if (intent.getIntExtra("ex_key_req_code", -1) == 5609) {
                SupportUtils.showSnackbar(this, getString(R.string.msg_detail_today_already));
            }
        } else if (source.equals("source_act_edit")) {
            mTPlan = (TablePlan) bundle.getSerializable("table_plan");
        } else {
            mTPlan = PlanRepository.createDefaultPlan(this);
        }
    }
    // endregion

    // region 比對計畫及紀錄的現存金額 看看有無差異再更新資料庫
    /**
     * 比對計畫及紀錄的現存金額
     * 看看有無差異再更新資料庫
     */
    public final void syncNowSaving() {
        // Sums thisSave over every saving row whose extra_2 equals the plan's server id and whose
        // disable is 0, e.g. rows of 100, 50 and 0 give 150. Only when that sum differs from
        // mTPlan's nowSaving is the plan updated in the database, uploaded, reloaded and the
        // screen refreshed.
        int nowSaving = 0;

        String sWhere = "extra_2 = ?"
                + " and " + "disable = ?";
        String[] sArgs = new String[]{String.valueOf(mTPlan.getServerId()), String.valueOf(0)};

        // An empty result leaves the sum at 0, which still triggers the update when the plan holds
        // a non-zero amount.
        TableSavingData[] tSavingDatas = SavingRepository.querySavingsArray(this, sWhere, sArgs);

        for (TableSavingData tSavingData : tSavingDatas) {
            nowSaving += tSavingData.getThisSave();
        }

        // 與Db比較有無差異，再更新
        if (mTPlan.getNowSaving() != nowSaving) {
            mTPlan.setNowSaving(nowSaving);
            DbTableHelper.updateUserPlan(PiggybankDbHelper.getDatabase(this), mTPlan);
            UploadSyncManager.uploadPlan(this, mTPlan);

            reloadPlan();
            if (mTPlan != null) {
                refreshHeader();
                reloadRecords();
                RefreshHelper.refresh(this);
            }
        }
    }
    // endregion

    // region 回選單頁
    public final void returnToMenu() {
        // Packs the current plan and its list position under to_act_menu and finishes with
        // RESULT_OK; both the back icon and the system back key end here.
        Intent intentT = new Intent(PlanDetailAct.this, MenuAct.class);
        Bundle bundle = new Bundle();    // 打開包裹
        bundle.putString("source", "source_act_plan_detail");
        bundle.putSerializable("table_plan", mTPlan);
        bundle.putInt("pos", mParent_position);
        intentT.putExtra("to_act_menu", bundle);    // 塞入紀錄

        setResult(RESULT_OK, intentT);
        finish();
    }
    // endregion

    // region 對畫面上的小物件們賦值或賦類型
    public final void bindViews() {
        // 計畫標題
        titleBar = (RelativeLayout) findViewById(R.id.rl_detail_title_bar);
        backImage = (ImageView) findViewById(R.id.img_detail_back);
        pointImage = (ImageView) findViewById(R.id.img_detail_point);
        titleText = (TextView) findViewById(R.id.txt_detail_title);
        pointCountText = (TextView) findViewById(R.id.txt_detail_point_count);

        // 標題下方那兩個框框
        topLayout = (RelativeLayout) findViewById(R.id.rl_detail_top);
        nowSavingLabel = (TextView) findViewById(R.id.txt_detail_now_saving);
        nowSavingText = (TextView) findViewById(R.id.txt_detail_now_saving_count);
        goalText = (TextView) findViewById(R.id.txt_detail_goal_count);
        editImage = (ImageView) findViewById(R.id.img_detail_edit);
        progressLayout = (LinearLayout) findViewById(R.id.ll_detail_progress);
        progressLabel = (TextView) findViewById(R.id.txt_detail_progress);
        progressText = (TextView) findViewById(R.id.txt_detail_progress_count);
        rewardLayout = (LinearLayout) findViewById(R.id.ll_detail_reward);
        rewardLabel = (TextView) findViewById(R.id.txt_detail_reward);
        rewardCountText = (TextView) findViewById(R.id.txt_detail_reward_count);
        rewardPointImage = (ImageView) findViewById(R.id.txt_detail_reward_point);
        // Must run before renderPlan, which overwrites these views' colours and image for
        // unfinished plans.
        mRewardLabelColors = rewardLabel.getTextColors();
        mRewardCountColors = rewardCountText.getTextColors();
        mRewardPointDrawable = rewardPointImage.getDrawable();

        // 下方的明細
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_detail_bottom);
        savingDataText = (TextView) findViewById(R.id.txt_detail_saving_data);

        listView = (ListView) findViewById(R.id.list_detail);

        saveButton = (TextView) findViewById(R.id.txt_detail_save_btn);
        infoImage = (ImageView) findViewById(R.id.img_detail_info);
    }
    // endregion

    // region 設定ListView的 Adapter
    // 設定ListView的 Adapter
    public final void setupAdapter() {
        // 讀出記錄準備畫面的內容
        mRecordItems = new ArrayList<>();
        // loadRecords fills mRecordItems before the adapter is built, so mTPlan must already be
        // set by readPlanFromIntent.
        loadRecords();

        // 建立 Adapter
        mAdapter = new PlanDetailAdapter(this, mRecordItems,
                mTPlan.getImgDrawableRes(),
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
                mTPlan);

        listView.setAdapter(mAdapter);
    }
    // endregion

    // region ①  Listeners
    // Listeners
    public final void setListeners() {
        // ② 回報結果回選單頁
        backImage.setOnClickListener(v -> onBackClick(v));
        // ④ 編輯存錢計畫
        editImage.setOnClickListener(v -> onEditClick(v));

        // ② 點按資訊圖示顯示長按提示
        infoImage.setOnClickListener(v -> onInfoClick(v));

        listView.setOnItemLongClickListener((parent, view, position, id) -> onRecordLongPress(parent, view, position, id));
        saveButton.setOnClickListener(v -> onSaveClick(v));
    }
    // endregion

    // region 渲染計畫內容
    // 渲染計畫內容
    public final void renderPlan() {
        titleText.setText(SupportUtils.truncate(mTPlan.getName(), 8));
        nowSavingText.setText(String.format(Locale.TAIWAN, getString(R.string.msg_detailAct_nowSaving), SupportUtils.formatWithCommas(mTPlan.getNowSaving())));
        goalText.setText(String.format(Locale.TAIWAN, getString(R.string.msg_detailAct_goal), SupportUtils.formatWithCommas(mTPlan.getSaveGoal())));

        // Reward points depend only on the time-length code: 0 gives 500, 1 gives 300, 2 gives
        // 100; any other code leaves the text as it was.
        switch (mTPlan.getTimeLength()) {
            case 0:
                rewardCountText.setText("500");
                break;
            case 1:
                rewardCountText.setText("300");
                break;
            case 2:
                rewardCountText.setText("100");
                break;
            default:
                // 錯誤訊息（未輸出）
                new StringBuilder().append("initTxtAndImg: #-ERROR: mTPlan.getTimeLength(): ").append(mTPlan.getTimeLength());
                break;
        }

        // 更改說明這一大段
        if (!mTPlan.isFinish()) {
            // 文字變灰色
            rewardLabel.setTextColor(Color.parseColor("#d0d0d0"));
            // Unfinished plans show the reward in grey; finished ones get back the colours and
            // drawable saved in bindViews.
            rewardCountText.setTextColor(Color.parseColor("#d0d0d0"));
            rewardPointImage.setImageResource(R.drawable.point_grey);
        } else {
            rewardLabel.setTextColor(mRewardLabelColors);
            rewardCountText.setTextColor(mRewardCountColors);
            rewardPointImage.setImageDrawable(mRewardPointDrawable);
        }

        // 「已完成 x天/計畫期間」
        String mTimeLength = getString(PlanRepository.getTimeLengthNameResource(mTPlan.getTimeLength())) + " ";
        String days = String.format(Locale.TAIWAN, "%s", mTPlan.getThroughDays());
        String finishPiggybankDays = String.format(Locale.TAIWAN, "%s/%s", days, mTimeLength);
        // Example: 12 days through and a period name N plus a space gives "12/N "; both spans run
        // from days.length() to the end, so "/N " is grey and 30 px while "12" keeps the view's
        // style.
        Spannable spannable = new SpannableString(finishPiggybankDays);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#bdbdbd")), days.length(), finishPiggybankDays.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(30), days.length(), finishPiggybankDays.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressText.setText(spannable);
    }
    // endregion

    // region 登入頁
    // 登入頁
    public void openHintLogin(String ach, String achPoint) {
        // Starts HintLoginAct with the achievement texts and request code 5502, then applies a
        // fade-in transition.
        Bundle bundle = new Bundle();
        bundle.putString("source", "source_act_plan_detail");
        bundle.putString("key_ach_name", ach);
        bundle.putString("key_ach_point", achPoint);
        ActivityNavigator.navigate(this, HintLoginAct.class, "to_act_hint_login", bundle, 5502);
        overridePendingTransition(R.anim.fade_in, R.anim.still_300);
    }
    // endregion

    // region 成就點數及領取方法頁
    // 成就點數及領取方法頁
    public void openReward(String ach, String achPoint) {
        // Starts RewardAct with the achievement texts and request code 5503, using the same
        // fade-in transition.
        Bundle bundle = new Bundle();
        bundle.putString("source", "source_act_plan_detail");
        bundle.putString("key_ach_name", ach);
        bundle.putString("key_ach_point", achPoint);
        ActivityNavigator.navigate(this, RewardAct.class, "to_act_reward", bundle, 5503);
        overridePendingTransition(R.anim.fade_in, R.anim.still_300);
    }
    // endregion

    // region 0. 回應 EditAct 回傳訊息
    // 0. 回應 EditAct 回傳訊息
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // EditAct 回傳（來自 ④ 編輯存錢計畫）
        if (requestCode == 5501) {
            // Edit saved: re-read the plan by ID and rebuild list and header from it.
            if (resultCode == RESULT_OK) {    // 修改計畫完成回計畫明細
                reloadPlan();
                mAdapter.setPlan(mTPlan);
                if (mTPlan != null) {
                    reloadRecords();    // 重新設定記錄
                    refreshHeader();    // 更新上方的資訊
                }
            } else if (resultCode == -100) {    // 刪除計畫完成回選單頁
                Intent intentBack = new Intent(this, MenuAct.class);
                Bundle bundle = new Bundle();
                bundle.putString("source", "source_act_plan_detail");
                bundle.putSerializable("table_plan", mTPlan);
                // 塞入紀錄
                intentBack.putExtra("to_act_menu", bundle);

                setResult(-100, intentBack);
                finish();
            } else if (resultCode == -101) {
                // 檢查是否有Db版本的新計畫
                TablePlan tPlan = PlanRepository.getPlanById(this, mTPlan.getID());
                if (tPlan != null) {
                    mTPlan = tPlan;
                    mAdapter.setPlan(mTPlan);
                }

                // 1. 更改頁面
                refreshHeader();
                reloadRecords();    // 重新設定記錄
            }
        }
    }
    // endregion

    // region 回選單頁
    // 回選單頁
    @Override
    public void onBackPressed() {
        returnToMenu();
    }
    // endregion

    // region ①  建立畫面
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be bound before the plan is rendered, setupAdapter needs both
        // mTPlan and listView, and listeners come last once mAdapter exists.
        super.onCreate(savedInstanceState);

        // init.
        setContentView(R.layout.activity_plan_detail);
        // 記錄畫面瀏覽
        AnalyticsHelper.logScreenView(this, "存錢歷程");

        // 對畫面上的小物件們賦值或賦類型
        bindViews();

        // 讀入選單頁送過來的計畫
        readPlanFromIntent();

        // 渲染計畫內容
        renderPlan();

        // 設定 ListView 相關。
        setupAdapter();
        // Listeners
        setListeners();
    }
    // endregion

    // region 更新上方金額
    // 更新上方金額
    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the header follows the database total each time the screen
        // comes back.
        syncNowSaving();
    }
    // endregion

    // region ③  讀出記錄準備畫面的內容
    /**
     * 從計畫開始日起逐日讀出存款紀錄與機器人日誌，
     * 直到今天或計畫結束日（取較早者），新的日期排在列表前面
     */
    public final void loadRecords() {
        // Walks day by day from the start date, inserting each day's record at index 0 and its
        // logs at index 0 after it, so newer days sit on top. Example: day 1 with logs a and b,
        // then day 2 with logs c and d, ends as [d, c, R2, b, R1, a]. Within a day, logs appear in
        // reverse query order above their record, and the first day's first log goes to the very
        // end.
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar finishDate = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        Calendar tempTomorrow = Calendar.getInstance();
        Calendar tmpCal = Calendar.getInstance();

        // 今天 年月日（時間歸零）
        DateHelper.clearTime(today);

        // 計畫開始日.....
        startDate.setTime(new Date(mTPlan.getStartDate()));
        finishDate.setTime(new Date(mTPlan.getFinishDate()));
        // 用來計數的，從開始存錢的第一天開始
        calendar.setTime(startDate.getTime());
        // 開始日的隔天
        tempTomorrow.setTime(calendar.getTime());
        tempTomorrow.setTimeInMillis(tempTomorrow.getTimeInMillis() + PlanRepository.daysToMillis(1));

        // 今天的明天年月日
        DateHelper.clearTime(tomorrow);
        tomorrow.setTimeInMillis(tomorrow.getTimeInMillis() + PlanRepository.daysToMillis(1));

        LogQuery.queryByExtra(this, mTPlan.getServerId());

        String[] values = new String[]{String.valueOf(mTPlan.getID()),
                String.valueOf(0)};

        // (今天的年月日 - 計畫結束日) >= 0，則 forNum = (計畫結束日-計畫開始日)
        // (今天的年月日 - 計畫結束日) < 0 ，則 forNum = (今天日-計畫開始日)
        int forNum;
        // The count runs to today instead of the finish date while the plan is still running, so
        // days after today are not listed.
        if (today.getTimeInMillis() >= finishDate.getTimeInMillis()) {
            forNum = DateHelper.countDaysBetween(startDate, finishDate);
        } else {
            forNum = DateHelper.countDaysBetween(startDate, today);
        }

        // calendar advances by daysToMillis(1) each pass, keeping the start date's time of day.
        for (int i = 0; i < forNum; i++) {
            // 儲存 query 結果
            TableSavingData tSavingData = SavingRepository.getSavingData(this, calendar, mTPlan.getServerId());

            // 當天沒有存款紀錄時，建立一筆金額為 0 的紀錄
            if (tSavingData == null) {
                // A day with no stored row gets an in-memory placeholder with amount 0 and
                // createTime set to that day; it is not saved here, and onRecordLongPress only
                // shows a hint for it.
                tSavingData = new TableSavingData(0, mTPlan.getID(), 0, 0,
                        calendar.getTimeInMillis(),
                        System.currentTimeMillis(),
                        false, mTPlan.getExtra_0());
                tSavingData.setPlanServerId(mTPlan.getExtra_0());
                mRecordItems.add(0, new RecordItem(RecordItem.Type.RECORD, null, tSavingData));
            } else {
                mRecordItems.add(0, new RecordItem(RecordItem.Type.RECORD, null, tSavingData));
            }

            // 機器人
            ArrayList<TimelineEntry> entries = LogQuery.queryBetween(this, mTPlan.getServerId(), calendar);

            // 第一天
            if (calendar.getTimeInMillis() == startDate.getTimeInMillis()) {
                for (int j = 0; j < entries.size(); j++) {
                    // Appending rather than inserting keeps the first day's first log at the
                    // bottom of the whole list.
                    if (j == 0) {    // 第一天的第一個機器人日誌放在列表最後
                        mRecordItems.add(new RecordItem(RecordItem.Type.LOG, entries.get(0), null));
                    } else {
                        mRecordItems.add(0, new RecordItem(RecordItem.Type.LOG, entries.get(j), null));
                    }
                }
            } else {
                for (int j = 0; j < entries.size(); j++) {
                    mRecordItems.add(0, new RecordItem(RecordItem.Type.LOG, entries.get(j), null));
                }
            }

            // 下一天
            calendar.setTimeInMillis(calendar.getTimeInMillis() + PlanRepository.daysToMillis(1));
        }
    }

    /**
     * 重設 record 內容並通知 Adapter 更新
     */
    public void reloadRecords() {
        // Clears and refills the same list, gives the adapter the plan re-read from the database
        // when found and the icon from mTPlan, then notifies it.
        mRecordItems.clear();
        loadRecords();    // 重新設定記錄

        TablePlan tPlan = PlanRepository.getPlanById(this, mTPlan.getID());
        if (tPlan != null) {
            mAdapter.setPlan(tPlan);
        }
        mAdapter.setIconRes(mTPlan.getImgDrawableRes());
        mAdapter.notifyDataSetChanged();
    }
    // endregion

    // region 重set單一個 TablePlan
    public void reloadPlan() {
        // 從資料庫重新取出 plan
        TablePlan tPlan = PlanRepository.getPlanById(this, mTPlan.getID());
        // Keeps the current mTPlan when the database lookup returns null.
        if (tPlan != null) {
            mTPlan = tPlan;
        }
    }
    // endregion

    // region 更新上方資訊內容
    public void refreshHeader() {
        // Re-renders the whole header from mTPlan; call reloadPlan first to show database values.
        renderPlan();
    }
    // endregion
}
