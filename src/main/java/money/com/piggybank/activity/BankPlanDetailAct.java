/*
 * Shows one savings plan in detail: its name, current and goal amounts, reward points, progress
 * label, an interest rate fetched over HTTP, and a RecyclerView timeline of daily saving records
 * mixed with log entries, newest first. onCreate calls initViews, loadPlanFromIntent,
 * initViews_TxtImg, initContent and bindListeners in that order, because the later steps read the
 * views and the plan that the earlier ones set. onResume compares the plan's stored total with its
 * saving rows; on a mismatch it writes, uploads and redraws. Results from the edit screen either
 * redraw this screen or pass the plan back to the menu and close.
 */
package money.com.piggybank.activity;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import navigation.ActivityNavigator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import money.com.piggybank.R;
import money.com.piggybank.dialog.DialogHelper;
import money.com.piggybank.dialog.PreventClickDialog;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.BankActionHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.HttpHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.RefreshHelper;
import money.com.piggybank.helper.upload_db.UploadSyncManager;
import money.com.piggybank.model.RecordItem;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.model.TimelineEntry;

import app.log.LogQuery;
import app.log.PlanRepository;
import app.log.SavingRepository;

import listener.RecyclerItemListener;

import app.support.SupportUtils;

import adapter.DetailAdapter;

public class BankPlanDetailAct extends AppCompatActivity {

  public static final String TAG = "BankPlanDetailAct";

  @BindView(R.id.tv_iRate) public TextView tv_iRate;
  @BindView(R.id.rv_detail) public RecyclerView rv_detail;
  @BindView(R.id.ll_back) public LinearLayout ll_back;
  @BindView(R.id.ll_ileo) public LinearLayout ll_ileo;

  public RelativeLayout titleBar;
  public RelativeLayout topLayout;
  public LinearLayout progressLayout;
  public LinearLayout rewardLayout;
  public RelativeLayout bottomLayout;

  public ImageView backButton;
  public ImageView pointButton;
  public ImageView editButton;
  public ImageView infoButton;
  public ImageView rewardPointImage;
  public TextView titleText;
  public TextView pointCountText;
  public TextView nowSavingText;
  public TextView nowSavingCountText;
  public TextView goalCountText;
  public TextView progressText;
  public TextView progressCountText;
  public TextView rewardText;
  public TextView rewardCountText;
  public TextView savingDataText;
  public TextView saveButtonText;

  /**
   * The plan being shown. loadPlanFromIntent sets it, and the methods below read it without a null
   * check, so it must be loaded before initViews_TxtImg, initContent and bindListeners run.
   */
  public TablePlan plan;
  /**
   * Timeline rows in display order, newest day first. buildRecords fills it, and reloadRecords
   * clears and refills the same list before it notifies the adapter.
   */
  public ArrayList<RecordItem> records;
  public DetailAdapter adapter;
  /**
   * The plan's list position, read from the incoming bundle as "pos" and returned unchanged to the
   * menu by returnToMenu.
   */
  public int position;

  /**
   * The rate parsed from fetchDreamRate. It stays 0 until a fetch succeeds, is reset to 0 on
   * failure, and is what onILeoClick shows in the rate dialog.
   */
  public float rate = 0;
  /**
   * These three hold the layout's original reward styling, captured in initViews before any
   * greying, so a finished plan can get its normal look back after an earlier pass greyed it.
   */
  private ColorStateList rewardTextColors;
  private ColorStateList rewardCountTextColors;
  private Drawable rewardPointDrawable;
  /**
   * Must run before initViews_TxtImg, which both greys the reward views and restores them from the
   * colours and drawable captured here.
   */
  public final void initViews() {
    this.titleBar = (RelativeLayout) this.findViewById(R.id.rl_detail_title_bar);
    this.backButton = (ImageView) this.findViewById(R.id.img_detail_back);
    this.pointButton = (ImageView) this.findViewById(R.id.img_detail_point);
    this.titleText = (TextView) this.findViewById(R.id.txt_detail_title);
    this.pointCountText = (TextView) this.findViewById(R.id.txt_detail_point_count);
    this.topLayout = (RelativeLayout) this.findViewById(R.id.rl_detail_top);
    this.nowSavingText = (TextView) this.findViewById(R.id.txt_detail_now_saving);
    this.nowSavingCountText = (TextView) this.findViewById(R.id.txt_detail_now_saving_count);
    this.goalCountText = (TextView) this.findViewById(R.id.txt_detail_goal_count);

    this.editButton = (ImageView) this.findViewById(R.id.img_detail_edit);
    this.progressLayout = (LinearLayout) this.findViewById(R.id.ll_detail_progress);
    this.progressText = (TextView) this.findViewById(R.id.txt_detail_progress);
    this.progressCountText = (TextView) this.findViewById(R.id.txt_detail_progress_count);
    this.rewardLayout = (LinearLayout) this.findViewById(R.id.ll_detail_reward);
    this.rewardText = (TextView) this.findViewById(R.id.txt_detail_reward);
    this.rewardCountText = (TextView) this.findViewById(R.id.txt_detail_reward_count);
    this.rewardPointImage = (ImageView) this.findViewById(R.id.txt_detail_reward_point);
    this.rewardTextColors = this.rewardText.getTextColors();
    this.rewardCountTextColors = this.rewardCountText.getTextColors();
    this.rewardPointDrawable = this.rewardPointImage.getDrawable();

    this.bottomLayout = (RelativeLayout) this.findViewById(R.id.rl_detail_bottom);
    this.savingDataText = (TextView) this.findViewById(R.id.txt_detail_saving_data);
    this.saveButtonText = (TextView) this.findViewById(R.id.txt_detail_save_btn);
    this.infoButton = (ImageView) this.findViewById(R.id.img_detail_info);
  }

  /**
   * Builds the timeline rows from the plan and then creates the adapter over them. It needs plan
   * to be set already.
   */
  public final void initContent() {
    this.records = new ArrayList<>();
    this.buildRecords();
    LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    adapter = new DetailAdapter(
        this, this.records, this.plan.getImgDrawableRes(), inflater, this.plan);
    // Vertical and not reversed, so index 0 of records, the newest day, is drawn at the top.
    LinearLayoutManager mReLayoutMgr =
        new LinearLayoutManager(/** context **/this, /** orientation **/   LinearLayoutManager.VERTICAL,
            /** reverse layout **/false);
    this.rv_detail.setLayoutManager(mReLayoutMgr);
    this.rv_detail.setAdapter(adapter);
  }

  public final void initViews_TxtImg() {
    // The rate request is asynchronous. Its callbacks update tv_iRate through runOnUiThread, so
    // the view is touched on the UI thread whichever thread the callback arrives on.
    // refreshDetails calls this method again, so each refresh starts a new fetch.
    BankActionHelper.getInstance().fetchDreamRate(this, this.plan, 100, 365, new HttpHelper.HttpCallback() {
      @Override
      public void onSuccess(int responseCode, String data) {
        // Only the text before the first comma is parsed. For example, "1.25,x" gives a rate of
        // 1.25.
        String[] rateAndTime = data.split(",");
        rate = Float.parseFloat(rateAndTime[0]);

        runOnUiThread(() -> {
          showFetchedRate();
        });
      }

      @Override
      public void onFailure(int responseCode, String data) {
        rate = 0;

        runOnUiThread(() -> {
          showZeroRate();
        });
      }
      private void showZeroRate() {
        String baseMsg = BankPlanDetailAct.this.getResources().getString(R.string.txt_msg_iLeo_rate);
        tv_iRate.setText(String.format(baseMsg, "0"));
      }
      private void showFetchedRate() {
        String baseMsg = BankPlanDetailAct.this.getResources().getString(R.string.txt_msg_iLeo_rate);
        tv_iRate.setText(String.format(baseMsg, String.valueOf(rate)));
      }
    });
    // The title is shortened by SupportUtils.truncate with a limit of 8.
    this.titleText.setText(SupportUtils.truncate(this.plan.getName(), 8));

    String msgNowSaving =
        String.format(Locale.TAIWAN, getString(R.string.msg_detailAct_nowSaving), SupportUtils.formatWithCommas(this.plan.getNowSaving()));
    this.nowSavingCountText.setText(msgNowSaving);

    String msgGoal =
        String.format(Locale.TAIWAN, getString(R.string.msg_detailAct_goal), SupportUtils.formatWithCommas(this.plan.getSaveGoal()));
    this.goalCountText.setText(msgGoal);

    // Reward points shown for each time-length code: 0 and 4 give 500, 1 gives 300, 2 gives 100
    // and 3 gives 50. Any other code leaves the reward text as it was.
    switch (this.plan.getTimeLength()) {
      case 4: {
        this.rewardCountText.setText(String.valueOf(500));
        break;
      }
      case 3: {
        this.rewardCountText.setText(String.valueOf(50));
        break;
      }
      case 2: {
        this.rewardCountText.setText(String.valueOf(100));
        break;
      }
      case 1: {
        this.rewardCountText.setText(String.valueOf(300));
        break;
      }
      case 0: {
        this.rewardCountText.setText(String.valueOf(500));
        break;
      }
      default: {
        break;
      }
    }
    // This greys the reward for unfinished plans and restores the layout's colours for finished
    // plans.
    if (!this.plan.isFinish()) {
      this.rewardText.setTextColor(Color.parseColor("#d0d0d0"));
      this.rewardCountText.setTextColor(Color.parseColor("#d0d0d0"));
      // - Reward point image.
      this.rewardPointImage.setImageResource(R.drawable.point_grey);
    } else {
      this.rewardText.setTextColor(this.rewardTextColors);
      this.rewardCountText.setTextColor(this.rewardCountTextColors);
      this.rewardPointImage.setImageDrawable(this.rewardPointDrawable);
    }
    // Builds a label of the form days + "/" + unit name + " ". For example, 12 days and a unit
    // name "U" give "12/U ", 5 characters long.
    String progressTimeUnit = this.getString(PlanRepository.getTimeLengthNameResource(this.plan.getTimeLength()))
        + " ";
    String progressDay = String.format(Locale.TAIWAN, "%s", this.plan.getThroughDays());
    String progressText = String.format(Locale.TAIWAN, "%s/%s", progressDay, progressTimeUnit);

    Spannable spannable = new SpannableString(progressText);
    final int txtColor = Color.parseColor("#bdbdbd");

    final int sp28 = 28;
    final int sp14 = 14;
    // In "12/U " the day count (indices 0 to 2) is drawn at 28sp.
    spannable.setSpan(new AbsoluteSizeSpan(sp28, true),
        0,
        progressDay.length(),
        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    // This span starts after the digits and is as long as the unit string (2 in the example). It
    // covers "/U", so the trailing space keeps the default size.
    spannable.setSpan(new AbsoluteSizeSpan(sp14, true),
        progressDay.length(),
        progressDay.length() + progressTimeUnit.length(),
        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    // Everything after the day count, "/U " in the example, is drawn in a lighter grey.
    spannable.setSpan(new ForegroundColorSpan(txtColor),
        progressDay.length(),
        progressText.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    this.progressCountText.setText(spannable);
  }

  /**
   * Opens the reward screen with request code 5503, passing the achievement name and point count.
   * onActivityResult handles only 5501, so a result for 5503 falls to its default branch.
   */
  public void openRewardPage(String des, String rewardNum) {
    Bundle bundle = new Bundle();
    bundle.putString("source", "source_act_plan_detail");
    bundle.putString("key_ach_name", des);
    bundle.putString("key_ach_point", rewardNum);
    ActivityNavigator.navigate(
        this, RewardAct.class, "to_act_reward", bundle, 5503);
    overridePendingTransition(R.anim.fade_in, R.anim.still_300);
  }

  /**
   * Handles results from the edit screen (request 5501). RESULT_OK reloads the plan and redraws.
   * -100 forwards the plan to the menu with the same code and closes. -101 refetches the plan and
   * redraws. -102 just closes.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case 5501: {
        switch (resultCode) {
          case Activity.RESULT_OK: {
            this.reloadPlan();
            // reloadPlan keeps the current plan when the lookup returns null, so the adapter gets
            // either the fresh plan or the one already shown.
            this.adapter.setPlan(this.plan);
            if (this.plan != null) {
              this.reloadRecords();
              this.refreshDetails();
            }
            break;
          }
          case -100: {
            Bundle bundle = new Bundle();
            bundle.putString("source", "source_act_plan_detail");
            bundle.putSerializable("table_plan", this.plan);
            Intent backMenuWithData = new Intent(this, MenuAct.class);
            backMenuWithData.putExtra("to_act_menu", bundle);
            setResult(-100, backMenuWithData);
            finish();
            break;
          }
          case -101: {
            // If the plan cannot be found again, the screen is still redrawn using the plan it
            // already has.
            TablePlan newPlan = PlanRepository.getPlanById(this, this.plan.getID());
            if (newPlan != null) {
              this.plan = newPlan;
              this.adapter.setPlan(newPlan);
            }
            this.refreshDetails();
            this.reloadRecords();

            break;
          }
          case -102: {
            finish();
            break;
          }
        }
        break;
      }
      default:
        break;
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bank_plan_detail);
    ButterKnife.bind(this);
    // Logs a fixed screen name for analytics.
    AnalyticsHelper.logScreenView(this, "iLEO - 存錢歷程");

    // The order matters: the views must exist, and the plan must be loaded, before text, records
    // and listeners use them.
    this.initViews();
    this.loadPlanFromIntent();
    this.initViews_TxtImg();
    this.initContent();
    this.bindListeners();
    BankActionHelper.checkNetworkAndWarn(this);
  }

  /**
   * Also runs right after onCreate, so the first display is reconciled as well. It also runs again
   * each time the user returns from another screen.
   */
  @Override public void onResume() {
    super.onResume();
    this.syncNowSaving();
  }

  public final void bindListeners() {
    this.backButton.setOnClickListener(this::onBackButtonClick);
    this.editButton.setOnClickListener(this::onEditClick);
    this.infoButton.setOnClickListener(this::onInfoClick);
    // A tap is passed on to the item view's own click listener. A long press on a LOG row shows a
    // snackbar of "MM/dd" plus up to 15 characters of the entry text. It is ignored for non-LOG
    // rows and refused when the plan is finished.
    this.rv_detail.addOnItemTouchListener(new RecyclerItemListener(this.rv_detail) {
      @Override public void onItemClick(RecyclerView.ViewHolder vh) {
        vh.itemView.callOnClick();
      }

      @Override public void onItemLongClick(RecyclerView.ViewHolder vh) {
        if (plan.isFinish()) {
          SupportUtils.showSnackbar(BankPlanDetailAct.this,
              getString(R.string.msg_already_finish));
          return;
        }
        int pos = vh.getAdapterPosition();
        RecordItem ri = adapter.getRecords().get(pos);
        switch (ri.type) {
          case LOG: {
            // The date shown is the plan's start date, not the date of the log entry.
            long startDate = plan.getStartDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(startDate));
            String day = DateHelper.dateFormat.format(calendar.getTime());
            // This assumes the formatted text has the month at characters 5-6 and the day at 8-9,
            // as in a yyyy-MM-dd layout.
            String month = day.substring(5, 7);
            String date = day.substring(8, 10);
            String timeText = String.format("%s/%s", month, date);
            String entry = ri.timelineEntry.getMessage();
            String showText = timeText + SupportUtils.truncate(entry, 15);
            SupportUtils.showSnackbar(BankPlanDetailAct.this, showText);
            break;
          }
          default: {
            break;
          }
        }
      }
    });

    // If any of today's saving rows has extra_2 equal to this plan's server id, today's save is
    // done. The button is then greyed and shows a toast instead of opening the save dialog.
    for (TableSavingData saving : SavingRepository.getSavingData(this, Calendar.getInstance())) {
      if (saving.getExtra_2().equals(plan.getServerId())) {
        this.saveButtonText.setBackgroundColor(
            this.getResources().getColor(R.color.piggy_grey_light_7));
        this.saveButtonText.setOnClickListener(this::onSaveDisabledClick);
        break;
      }
    }
    // Still false only when the loop found no saving for today, so the normal save handler is
    // attached exactly once in that case.
    if (!this.saveButtonText.hasOnClickListeners()) {
      this.saveButtonText.setOnClickListener(this::onSaveClick);
    }

    this.ll_ileo.setOnClickListener(this::onILeoClick);
    this.ll_back.setOnClickListener(this::onCloseClick);
  }

  private void onBackButtonClick(View v) {
    // Ignores a second tap that comes within SupportUtils' double-click window.
    if (SupportUtils.isDoubleClick()) return;
    this.returnToMenu();
  }

  private void onEditClick(View v) {
    if (SupportUtils.isDoubleClick()) return;
    if (this.plan.isFinish()) {
      SupportUtils.showSnackbar(this, getString(R.string.msg_already_finish));
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString("source", "source_act_plan_detail");
    bundle.putSerializable("table_plan", this.plan);
    // Request 5501 makes the edit screen's result come back to onActivityResult's 5501 branch.
    ActivityNavigator.navigate(
        this, BankPlanEditAct.class, "to_act_edit", bundle, 5501);
  }

  private void onInfoClick(View v) {
    DialogHelper.showOneOptionDialog(this,
        getResources().getString(R.string.txt_title_detail_notification),
        getResources().getString(R.string.txt_msg_detail_notification),
        getResources().getString(R.string.btn_msg_enter_dialog),
        BankPlanDetailAct::onEnterConfirmed
    );
  }

  public static void onEnterConfirmed(boolean isEnter) {
  }

  private void onSaveDisabledClick(View v) {
    Toast.makeText(this, getResources().getString(R.string.txt_msg_iLeo_finishTodaySave), Toast.LENGTH_SHORT).show();
  }

  /**
   * Shows a blocking dialog while the save dialog runs. DismissCallback closes it when the save
   * flow finishes, and the delayed post closes it after 10 seconds if it is still open.
   */
  private void onSaveClick(View v) {
    if (SupportUtils.isDoubleClick()) return;

    if (this.plan.isFinish()) {
      SupportUtils.showSnackbar(this, getString(R.string.msg_already_finish));
      return;
    }

    final PreventClickDialog pcd = new PreventClickDialog(this);
    pcd.show();
    // A Handler created here with no arguments is bound to this thread's looper, so the dismiss
    // runs on the UI thread.
    new Handler().postDelayed(() -> dismissLoadingDialog(pcd), 10000);

    BankActionHelper.getInstance().showSaveMoneyDialog(
        this,
        this.plan,
        new DismissCallback(this, pcd));
  }

  private void onILeoClick(View v) {
    // The rate is passed as text, so a rate of 1.25 shows as "1.25" and the default 0 shows as
    // "0.0".
    DialogHelper.showRateDialog(this,
        String.valueOf(this.rate),
        BankPlanDetailAct::onRateConfirmed);
  }

  public static void onRateConfirmed(boolean isOkayEnabled) {

  }

  /**
   * Safe to call more than once: it does nothing if the activity is finishing or the dialog has
   * already been dismissed.
   */
  private void dismissLoadingDialog(PreventClickDialog pcd) {
    if (this.isFinishing()) return;
    if (pcd != null && pcd.isShowing()) {
      pcd.dismiss();
    }
  }

  private void onCloseClick(View v) {
    this.finish();
  }

  /**
   * A menu or edit source passes the plan in the bundle, and any other non-null source gets a
   * default plan. With no bundle or no source, plan is left unset.
   */
  public final void loadPlanFromIntent() {
    Intent intent = this.getIntent();
    Bundle bundle = intent.getBundleExtra("to_act_plan_detail");
    if (bundle == null) return;

    String source = bundle.getString("source");
    if (source != null) {
      // Bundle.getInt returns 0 when "pos" is absent.
      this.position = bundle.getInt("pos");
      if (source.equals("source_act_menu")) {
        this.plan = (TablePlan) bundle.getSerializable("table_plan");
        // Request code 5609 from the menu means today's save was already made, which is reported
        // with a snackbar.
        if (intent.getIntExtra("ex_key_req_code", -1) == 5609) {
          SupportUtils.showSnackbar(this, getString(R.string.msg_detail_today_already));
        }
      } else if (source.equals("source_act_edit")) {
        this.plan = (TablePlan) bundle.getSerializable("table_plan");
      } else {
        this.plan = PlanRepository.createDefaultPlan(this);
      }
    }
  }

  /**
   * Sums thisSave over the plan's saving rows that are not disabled (extra_2 = server id and
   * disable = 0). For example, rows of 100 and 50 against a stored 120 set nowSaving to 150. That
   * total is then written to the database, uploaded, reloaded and redrawn.
   */
  public final void syncNowSaving() {
    String selection = "extra_2 = ?" + " and " + "disable = ?";
    String[] selectionArgs = new String[2];
    selectionArgs[0] = String.valueOf(this.plan.getServerId());
    selectionArgs[1] = String.valueOf(0);
    TableSavingData[] savings = SavingRepository.querySavingsArray(this, selection, selectionArgs);
    int storedSaving = this.plan.getNowSaving();
    int totalSaving = 0;
    for (TableSavingData saving : savings) {
      totalSaving += saving.getThisSave();
    }
    // Keep the plan's stored total in line with its saving records.
    if (storedSaving != totalSaving) {
      this.plan.setNowSaving(totalSaving);
      DbTableHelper.updateUserPlan(PiggybankDbHelper.getDatabase(this), this.plan);
      UploadSyncManager.uploadPlan(this, this.plan);
      this.reloadPlan();
      if (this.plan != null) {
        this.refreshDetails();
        this.reloadRecords();
        // Matching totals skip all of this, so resuming with consistent data does no writes or
        // uploads.
        RefreshHelper.refresh(this);
      }
    }
  }

  // Utils.
  public final void returnToMenu() {
    Intent backMenuWithData = new Intent(this, MenuAct.class);
    Bundle bundle = new Bundle();
    bundle.putString("source", "source_act_plan_detail");
    bundle.putSerializable("table_plan", this.plan);
    bundle.putInt("pos", this.position);
    backMenuWithData.putExtra("to_act_menu", bundle);
    setResult(Activity.RESULT_OK, backMenuWithData);
    finish();
  }

  /**
   * Replaces plan with the database copy looked up by ID. A null lookup leaves the current plan in
   * place.
   */
  public void reloadPlan() {
    TablePlan newPlan = PlanRepository.getPlanById(this, this.plan.getID());
    if (newPlan != null) {
      this.plan = null;
      this.plan = newPlan;
    }
  }

  @Override public void onBackPressed() {
    this.returnToMenu();
  }

  /**
   * Rebuilds the timeline in the same list instance and hands the adapter a freshly loaded plan,
   * while this.plan itself is not reloaded here.
   */
  public void reloadRecords() {
    this.records.clear();
    this.buildRecords();
    TablePlan newPlan = PlanRepository.getPlanById(this, this.plan.getID());
    if (newPlan != null) {
      this.adapter.setPlan(newPlan);
    }
    this.adapter.setImageResId(this.plan.getImgDrawableRes());
    this.adapter.notifyDataSetChanged();
  }

  /**
   * Redraws only the header and progress views; the timeline is refreshed separately by
   * reloadRecords.
   */
  public void refreshDetails() {
    this.initViews_TxtImg();
  }

  /**
   * Get all records of this plan from the beginning date to the present date in order.
   * */
  public final void buildRecords() {
    final Calendar today = Calendar.getInstance();
    final Calendar kPointerDateNextNext = Calendar.getInstance();
    final Calendar planStartDay = Calendar.getInstance();
    final Calendar planFinishDay = Calendar.getInstance();

    final Calendar kPointerDate = Calendar.getInstance();

    final Calendar kPointerDateNextDay = Calendar.getInstance();

    final Calendar kPointerFinishDay = Calendar.getInstance();

    // Only today is reset to midnight. The pointer starts at the exact start timestamp and moves
    // in 24-hour steps.
    DateHelper.clearTime(today);
    planStartDay.setTime(new Date(this.plan.getStartDate()));
    planFinishDay.setTime(new Date(this.plan.getFinishDate()));
    kPointerDate.setTime(planStartDay.getTime());
    kPointerDateNextDay.setTime(kPointerDate.getTime());
    kPointerDateNextDay.setTimeInMillis(kPointerDateNextDay.getTimeInMillis()
        + PlanRepository.daysToMillis(1));

    DateHelper.clearTime(kPointerDateNextNext);
    kPointerDateNextNext.setTimeInMillis(kPointerDateNextNext.getTimeInMillis()
        + PlanRepository.daysToMillis(1));

    ArrayList<TimelineEntry> dateLog =
        LogQuery.queryByExtra(this, this.plan.getServerId());
    String planId = String.valueOf(this.plan.getID());
    String anyBankId = String.valueOf(0);

    // Number of days to list, up to the finish date or today.
    int spanDays = today.getTimeInMillis() >= planFinishDay.getTimeInMillis()
        ? DateHelper.countDaysBetween(planStartDay, planFinishDay)
        : DateHelper.countDaysBetween(planStartDay, today);

    // Each day from the start adds one RECORD row at index 0 and then its logs. For two days with
    // logs a and b on the start day and c on day 2, the list ends as [c, R2, b, R1, a].
    for (int i = 0; i < spanDays; i++) {
      TableSavingData tSD =
          SavingRepository.getSavingData(this, kPointerDate, this.plan.getServerId());
      // A day with no stored saving gets a zero-amount placeholder dated to that day, so every day
      // still shows a row.
      if (tSD == null) {
        tSD = new TableSavingData(0, this.plan.getID(), 0, 0,
            kPointerDate.getTimeInMillis(), System.currentTimeMillis(),
            false, this.plan.getExtra_0());
        tSD.setPlanServerId(this.plan.getExtra_0());
        this.records.add(0, new RecordItem(RecordItem.Type.RECORD, null, tSD));
      } else {
        this.records.add(0, new RecordItem(RecordItem.Type.RECORD, null, tSD));
      }
      ArrayList<TimelineEntry> dateLogTemp =
          LogQuery.queryBetween(this, this.plan.getServerId(), kPointerDate);
      // True only on the first pass, since the pointer starts exactly at the start date and then
      // moves by whole days.
      if (kPointerDate.getTimeInMillis() == planStartDay.getTimeInMillis()) {
        for (int j = 0; j < dateLogTemp.size(); j++) {
          // On the start day, the first log goes to the very bottom of the list and later logs go
          // above the record, so that log stays the oldest row.
          if (j == 0) {
            records.add(new RecordItem(RecordItem.Type.LOG, dateLogTemp.get(0), null));
          } else {
            records.add(0, new RecordItem(RecordItem.Type.LOG, dateLogTemp.get(j), null));
          }
        }
      } else {
        for (int k = 0; k < dateLogTemp.size(); k++) {
          records.add(0,
              new RecordItem(RecordItem.Type.LOG, dateLogTemp.get(k), null));
        }
      }
      // *Move pointer to the next date.
      kPointerDate.setTimeInMillis(kPointerDate.getTimeInMillis() + PlanRepository.daysToMillis(1));

    }
  }
}
