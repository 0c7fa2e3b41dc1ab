/*
 * Starts CalendarActivity as soon as it is created, passing on widget or push extras, and finishes
 * itself in onActivityResult when that request (code 7000) returns. It also holds the month grid
 * logic, which must run in order. updateMonthInfo writes the selected month's layout into
 * monthInfo, buildCalendarCells turns it into 42 or 35 CalendarCellStatus cells and sizes
 * gv_calendar, and fillPlanStatuses tags the in-month cells with active plans and their saving
 * state. checkAndRemind drives the daily multi-save flow, followed by bonus claims, server reports
 * and a point refresh through fetchPoint. handleBoardAction routes board taps, and
 * observeMemberStatus resets the point label after a logout.
 */
package money.com.piggybank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import butterknife.BindView;

import navigation.ActivityNavigator;

import java.util.ArrayList;
import java.util.Calendar;

import adapter.PlaceholderHolder;
import callback.DialogCallback;
import callback.DialogCallback2;
import callback.SaveResultCallback;
import log.ErrorReporter;
import money.com.piggybank.R;
import money.com.piggybank.dialog.AnimationDialogs;
import money.com.piggybank.dialog.FcmCustomDialog;
import money.com.piggybank.dialog.MultiSaveDialogs;
import money.com.piggybank.dialog.PreventClickDialog;
import money.com.piggybank.helper.BankActionHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.InterstitialAdHelper;
import money.com.piggybank.helper.MemberHelper;
import money.com.piggybank.helper.PlanApiHelper;
import money.com.piggybank.helper.PlanFinishHelper;
import money.com.piggybank.helper.RefreshHelper;
import money.com.piggybank.helper.ServerApi;
import money.com.piggybank.model.CalendarCellStatus;
import money.com.piggybank.model.DataPlan;
import money.com.piggybank.model.MonthInfo;
import money.com.piggybank.model.ObjPiggyBoard;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.version_3_0.view.activity.CalendarActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.PlanRepository;
import app.log.SavingRepository;
import app.support.PrefsHelper;
import app.support.SupportUtils;

/**
 * 首頁
 */
public class MenuAct extends AppCompatActivity
{
    @BindView(R.id.tv_topbar_point) public TextView tv_topbar_point;//儲蓄點數
    /**
     * Hidden after a configured delay by the MenuAct$5 lifecycle observer, which reaches it
     * through its activity field.
     */
    @BindView(R.id.img_btn_floating_ad) public ImageButton _imgBtnFloatingAd;
    /**
     * buildCalendarCells sets its height to heightFullRow or heightNotFullRow, depending on
     * whether the month needs a sixth week row.
     */
    @BindView(R.id.gv_calendar) public GridView gv_calendar;
    /**
     * Both board click listeners below hide this layout.
     */
    @BindView(R.id.ll_board) public LinearLayout ll_board;


    /**
     * handleBoardAction switches on its action type without a null check, so it must be assigned
     * before a board tap reaches that method.
     */
    public ObjPiggyBoard ob_board;//看板內容


    /**
     * The month shown by the grid; refreshCalendar passes it to both updateMonthInfo and
     * buildCalendarCells, so it must be non-null by then.
     */
    public Calendar currentCalendar;
    /**
     * Each index is the grid position row * 7 + column, with 42 entries for a six-row month and 35
     * for a five-row one.
     */
    public ArrayList<CalendarCellStatus> cellStatuses;//行事曆裡的日期格子狀態
    /**
     * clearPlans empties both plan lists in place, and this class never creates them, so they must
     * be assigned before it runs.
     */
    public ArrayList<TablePlan> arrayList_plan;
    public ArrayList<DataPlan.Type> arrayList_planType;
    public int count_plan, count_savedNow = 0;
    public ArrayList<TablePlan> arrayList_todo = new ArrayList<>();

    public int firstPlanRaw = 0;
    public int lastRaw = 0;
    public int yet_sum = 0;
    /**
     * -1 means the height is not known yet; buildCalendarCells resizes the grid only when the
     * matching value is positive.
     */
    public int heightFullRow = -1;
    public int heightNotFullRow = -1;
    public boolean continued = false;
    /**
     * The SAVE board action sets this to true just before it runs checkAndRemind.
     */
    public boolean isBackForResumeCalendar = false;

    /**
     * Starts the daily saving flow: a click-blocking overlay, then the multi-save dialog, and
     * after a successful save the animation, an interstitial ad and the per-plan follow-up in
     * processPlans.
     */
    public void checkAndRemind()
    {
        // A count of 0 skips the whole flow, including the overlay.
        if (PlanRepository.countPlansNotSavedToday(this, Calendar.getInstance()) != 0)
        {
            // The overlay is final so that every callback below can dismiss the same instance.
            final PreventClickDialog dialog = new PreventClickDialog(this);
            dialog.show();

            // The overlay is dismissed after 10000 ms (10 s) at the latest, even if no callback
            // closes it. On the success path it is otherwise closed only in processPlans, after
            // the animation and the ad.
            new Handler().postDelayed(() ->
            {
                // Dismisses only while the activity is not finishing and the overlay is still up,
                // since a callback may already have closed it.
                if (!isFinishing() && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }, 10000);

            MultiSaveDialogs.showMultiSaveDialog(this, new SaveResultCallback()
            {
                // Cancelling dismisses the overlay at once and rebuilds the calendar and plan
                // lists, with no server call.
                @Override
                public void onSaveCancelled()
                {
                    if (!isFinishing())
                    {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    refreshCalendar();
                    clearPlans(true);
                }

                @Override
                public void onSaveSucceeded(
                        boolean showPlanComplete,
                        ArrayList<TablePlan> completedPlans,
                        String summaryMessage
                )
                {
                    // The calendar and plan lists are rebuilt before the animation, so the grid
                    // reflects the new savings while the later steps run.
                    refreshCalendar();
                    clearPlans(true);
                    RefreshHelper.refresh(MenuAct.this);

                    // On confirm, the interstitial ad runs first, and completedPlans are handled
                    // only after it closes. onCancel does nothing, so the overlay then stays until
                    // the 10-second timeout.
                    AnimationDialogs.showSaveAnimationByVersion(
                            MenuAct.this,
                            new DialogCallback2()
                            {
                                @Override
                                public void onConfirm()
                                {
                                    InterstitialAdHelper.INSTANCE.showInterstitialAd(MenuAct.this, new InterstitialAdHelper.AdCloseDelegate()
                                    {
                                        @Override
                                        public void onAdClosed()
                                        {
                                            retryPlans(completedPlans);
                                        }
                                    });
                                }

                                @Override
                                public void onCancel()
                                {
                                }

                                private void retryPlans(ArrayList<TablePlan> plans)
                                {
                                    processPlans(plans);
                                }
                            }
                    );
                }

                // Reached only through retryPlans after the ad closes. It dismisses the overlay,
                // then for each plan either claims the finish bonus or reports the saving to the
                // server.
                public void processPlans(ArrayList<TablePlan> plans)
                {
                    if (!isFinishing())
                    {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    // A null list returns before the loop and so also skips the login hint at the
                    // end.
                    if (plans == null) {
                        return;
                    }

                    Calendar today;
                    for (int i = 0; i < plans.size(); ++i)
                    {
                        TablePlan todo = plans.get(i);
                        // Example: saveGoal 1000 with nowSaving 1000 takes this branch. The bonus
                        // is claimed only when getFinishDate exactly equals today's time-cleared
                        // millisecond value, so a plan whose finish date is another day gets
                        // nothing here.
                        if (todo.getNowSaving() >= todo.getSaveGoal()){
                            today = Calendar.getInstance();
                            DateHelper.clearTime(today);
                            if (todo.getFinishDate() == today.getTimeInMillis())
                            {
                                PlanFinishHelper.claimPlanBonus(MenuAct.this, todo);
                            }
                        }else{
                            // Example: nowSaving 500 of saveGoal 1000, with thisTimesSaving 100
                            // and everySave 100, sends a bank plan request stamped with the
                            // current time, for logged-in users only. Its confirm callback
                            // refetches the point balance, and a plan with thisTimesSaving below
                            // everySave is skipped.
                            if (todo.getThisTimesSaving() >= todo.getEverySave()){
                                if (MemberHelper.isLoggedIn(MenuAct.this)){
                                    PlanApiHelper.sendBankPlanRequest(MenuAct.this, System.currentTimeMillis(), todo, null, new DialogCallback2() {
                                        @Override
                                        public void onConfirm()
                                        {
                                            fetchPoint();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                }
                            }
                        }
                    }

                    // Guests get the login hint once, after the loop, however many plans were
                    // processed.
                    if (!MemberHelper.isLoggedIn(MenuAct.this)) {
                        openHintLogin(getString(R.string.msg_to_hint_ach_save),getString(R.string.msg_to_hint_ach_save_point));
                    }
                }
            });
        }
    }

    /**
     * 開啟行事曆
     */
    public final void openCalendar() {
        // A plain intent to CalendarActivity with no extras, used when neither the widget nor the
        // push case below applies.
        Intent intent = new Intent();
        intent.setClass(this, CalendarActivity.class);
        // A widget tap and a push notification open this screen with their extras; the calendar
        // reads them under request code 10105 (widget: the extras as they came) and 10104 (push).
        Bundle fcm = getIntent().getBundleExtra("bdl_key_fcm");
        // The widget check comes first, so a launch carrying both widget ids and a push bundle
        // takes the widget path.
        if (getIntent().hasExtra("appWidgetIds")) {
            intent = ActivityNavigator.buildIntent(this, CalendarActivity.class, null, 10105);
            intent.putExtras(getIntent());
        } else if (fcm != null) {
            Bundle bundle = new Bundle();
            // Only the serialized object is forwarded, moved from key_fcm_bundle_req_obj to
            // fcm_obj_bundle_key; the rest of the push bundle is dropped.
            bundle.putSerializable("fcm_obj_bundle_key", fcm.getSerializable("key_fcm_bundle_req_obj"));
            intent = ActivityNavigator.buildIntent(this, CalendarActivity.class, bundle, 10104);
        }
         // Request code 7000 is the one onActivityResult answers by finishing this activity.
         startActivityForResult(intent, 7000);
    }
    /**
     * 開啟簽到PageHint
     */
    public void openHintLogin( String title,String strPoint) {
        Bundle bundle = new Bundle();
        bundle.putString("source","source_act_menu");
        bundle.putString("key_ach_name",title);
        bundle.putString("key_ach_point",strPoint);
        // Opens HintLoginAct with request code 5604. Calling overridePendingTransition right after
        // the start applies the fade-in animation to that transition.
        ActivityNavigator.navigate(this, HintLoginAct.class, "to_act_hint_login", bundle, 5604);
        overridePendingTransition(R.anim.fade_in, R.anim.still_300);
    }
    /**
     * handleBoardAction uses this for the market actions when no member is logged in.
     */
    public void openMarketFallback() {
        openMarket();
    }
    public void openMarket() {
        Bundle bundle = new Bundle();
        bundle.putString("source","source_act_menu");

        // Reuses this activity's own launch intent object instead of a new one. Every extra this
        // screen was started with therefore travels to MarketAct, and getIntent() here afterwards
        // returns the retargeted intent.
        Intent intent = getIntent();
        intent.putExtra("to_act_market", bundle);
        intent.setClass(this, MarketAct.class);
        // Request code 5605 matches the logged-in market path in handleBoardAction;
        // onActivityResult takes no action for it.
        startActivityForResult(intent, 5605);
    }
    /**
     * 開啟紅利PageHint
     */
    public void openReward( String title,String strPoint) {
        Bundle bundle = new Bundle();
        bundle.putString("source","source_act_menu");
        bundle.putString("key_ach_name",title);
        bundle.putString("key_ach_point",strPoint);
        // Same pattern as openHintLogin, targeting RewardAct with request code 5606.
        ActivityNavigator.navigate(this, RewardAct.class, "to_act_reward", bundle, 5606);
        overridePendingTransition(R.anim.fade_in, R.anim.still_300);
    }
    public void clearPlans(boolean refresh)
    {
        // Clears both lists in place, so every holder of these list objects sees them empty.
        arrayList_plan.clear();
        arrayList_planType.clear();
        throw null;
    }

    //監聽會員登入狀態
    public final void observeMemberStatus() {
        // Acts on lifecycle events once the screen is at least STARTED. On finding a logged-out
        // member it zeroes the point label, detaches itself and calls observeMemberStatus again to
        // wait for the next login.
        LifecycleEventObserver logoutObserver = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if(source.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)){
                    if (!MemberHelper.isLoggedIn(MenuAct.this))
                    {
                        tv_topbar_point.setText(SupportUtils.formatWithCommas(0));
                        source.getLifecycle().removeObserver(this);
                        observeMemberStatus();
                    }
                }
            }
        };
        LifecycleEventObserver loginObserver = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if(source.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)){
                    if (MemberHelper.isLoggedIn(MenuAct.this))
                    {
                        // After a login is seen, this observer swaps itself for logoutObserver, so
                        // only one of the pair is attached in each round.
                        source.getLifecycle().addObserver(logoutObserver);
                        source.getLifecycle().removeObserver(this);
                    }
                }
            }
        };
        // Both observers run only on lifecycle events, so a login or logout is noticed at the next
        // event, such as a start or resume, not at once. addObserver replays the events up to the
        // current state, so an observer added while the screen is already started checks the login
        // state immediately.
        getLifecycle().addObserver(loginObserver);
    }
    /**
     * 使用者點選看板後的反應
     */
    public final void handleBoardAction() {
        // An action type without a case here does nothing.
        switch (ob_board.getActionType()) {
            case WEBVIEW:
                if (ob_board.getStrWebUrl() != null) {
                    new StringBuilder()
                            .append("processFCMIntent: url: ")
                            .append(ob_board.getStrWebUrl());

                    Intent intent = new Intent( MenuAct.this, WebViewAct.class);
                    Bundle bundle = new Bundle();
                    // When SupportUtils.isBlank reports true, an empty string is put instead, so
                    // WebViewAct always receives both the url and title keys.
                    if (SupportUtils.isBlank(ob_board.getStrWebUrl()))bundle.putString("url","");
                    else bundle.putString("url",ob_board.getStrWebUrl());
                    if (SupportUtils.isBlank(ob_board.getStrWebTitle()))bundle.putString("title","");
                    else bundle.putString("title",ob_board.getStrWebTitle());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case BROWSER:
                if (ob_board.getStrWebUrl() != null) {
                    new StringBuilder()
                            .append("processFCMIntent: url: ")
                            .append(ob_board.getStrWebUrl());
                    // The browser opens only for a non-null URL; a null one makes the tap do
                    // nothing.
                    SupportUtils.openUrlInBrowser(MenuAct.this,ob_board.getStrWebUrl());
                }
                break;
            case MARKET:
                // Logged-in members reach MarketAct with the board object attached under
                // key_obj_piggyboard_to_market. Guests go through openMarketFallback, which
                // forwards the launch intent's extras but not the board.
                if(MemberHelper.isLoggedIn(MenuAct.this)){
                    Bundle bundle = new Bundle();
                    bundle.putString("source","source_act_menu");
                    bundle.putSerializable("key_obj_piggyboard_to_market",ob_board);
                    ActivityNavigator.navigate(this, MarketAct.class, "to_act_market", bundle, 5605);
                }else{
                    openMarketFallback();
                }
                break;
            case MARKET_SUFFIX:
                if(MemberHelper.isLoggedIn(MenuAct.this)){
                    // Same as MARKET, but a logged-in tap also needs a non-null suffix, otherwise
                    // nothing opens. The suffix itself travels only inside the attached board
                    // object.
                    if (ob_board.getStrSuffix() != null) {
                        new StringBuilder()
                                .append("processFCMIntent: suffix: ")
                                .append(ob_board.getStrSuffix());
                        Bundle bundle = new Bundle();
                        bundle.putString("source","source_act_menu");
                        bundle.putSerializable("key_obj_piggyboard_to_market",ob_board);
                        ActivityNavigator.navigate(this, MarketAct.class, "to_act_market", bundle, 5605);
                    }
                }else{
                    openMarketFallback();
                }
                break;
            case SAVE:
                {
                    isBackForResumeCalendar = true;
                    final Calendar today = Calendar.getInstance();
                    DateHelper.clearTime(today);

                    // Today's date is stored under remind_save in the slash format before the
                    // reminder flow starts.
                    PrefsHelper.putString(this, "remind_save", DateHelper.slashDateFormat.format(today.getTime()));

                    checkAndRemind();
                }
                break;
            case DIALOG:
                // Both callbacks are empty, so neither dialog button triggers any action from this
                // screen.
                FcmCustomDialog dialog = new FcmCustomDialog(this, new DialogCallback(){
                    @Override
                    public void onPositive(String str, int result, Bundle bundle)
                    {
                    }
                    @Override
                    public void onNegative(String str, int result, Bundle bundle)
                    {
                    }
                });
                dialog.getTitleView().setText(ob_board.getStrMsgTitle());
                dialog.getMessageView().setText(ob_board.getStrMsgContent());
                // The button labels are fixed English strings rather than string resources.
                dialog.getOkButton().setText("OK");
                dialog.getCancelButton().setText("Cancel");
                dialog.show();
                break;
        }
    }
    public void fetchPoint() {
        try {
            // The wallet request runs with the member's token, and its result goes to
            // handlePointResponse. The catch covers only exceptions thrown while starting the
            // call, which are printed and sent to ErrorReporter.
            ServerApi.fetchWallet(MemberHelper.getUserToken(this),(success,json)->{
                handlePointResponse(success,json);
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
    }
    private void handlePointResponse(boolean success, JSONObject jObj) {
        try {
            if (success)
            {
                // On success the int under "point" is cached in preferences as "point" and then
                // shown. A missing or non-int value throws JSONException, which is printed, and
                // nothing is stored or shown.
                int point = jObj.getInt("point");
                PrefsHelper.putInt(getApplicationContext(), "point", point);
                // View updates go through runOnUiThread because the callback may arrive off the
                // main thread.
                runOnUiThread(() -> showPoint(point));
            }
            else
            {
                // A failed request shows the bad-network toast and leaves the label and the cached
                // value unchanged.
                runOnUiThread(() -> showNetworkError());
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void showPoint(int point) {
        tv_topbar_point.setText(SupportUtils.formatWithCommas(point));
    }
    private void showNetworkError() {
        SupportUtils.showToastSafely(MenuAct.this, getString(R.string.msg_warn_network_is_bad));
    }
    public View.OnClickListener hideBoardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ll_board.setVisibility(View.GONE);
        }
    };
    /**
     * Hides the board and then runs handleBoardAction for the current ob_board.
     */
    public View.OnClickListener hideBoardAndRefreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ll_board.setVisibility(View.GONE);
            handleBoardAction();
        }
    };
    public final PlaceholderHolder placeholderHolder = new PlaceholderHolder() {};


    /**
     * Created on first use by updateMonthInfo and reused afterwards. buildCalendarCells and
     * fillPlanStatuses read it, so updateMonthInfo must run first.
     */
    public MonthInfo monthInfo;

    /**
     * Fields written only by buildCalendarCells, such as todayCell and the row bounds, keep their
     * earlier values here until that method overwrites them.
     */
    public void updateMonthInfo(Calendar tempCalendar)
    {
        if (monthInfo == null)
        {
            monthInfo = new MonthInfo();
        }

        final Calendar temp_calendar = Calendar.getInstance();
        // Works on a copy because the set and add calls below would otherwise move the caller's
        // calendar.
        temp_calendar.setTime(tempCalendar.getTime());

        // 點選到的一天
        monthInfo.selectedYear = temp_calendar.get(Calendar.YEAR);
        monthInfo.selectedMonth = temp_calendar.get(Calendar.MONTH);
        monthInfo.selectedDay = temp_calendar.get(Calendar.DAY_OF_MONTH);

        Calendar today = Calendar.getInstance();
        // 現在的一天
        monthInfo.todayYear = today.get(Calendar.YEAR);
        monthInfo.todayMonth = today.get(Calendar.MONTH);
        monthInfo.todayDay = today.get(Calendar.DAY_OF_MONTH);

        // 點選的月份第一天是星期幾
        temp_calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives a Sunday-first column from
        // 0 to 6. Example: a month whose 1st is a Wednesday gives 4 - 1 = 3.
        monthInfo.firstWeekday = (temp_calendar.get(Calendar.DAY_OF_WEEK) - 1);

        // 點選的月份的總天數
        monthInfo.daysInMonth = temp_calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // prev_month 的總天數
        temp_calendar.add(Calendar.MONTH, -1);
        // temp_calendar is on day 1, so stepping back a month cannot clamp the day. Example:
        // selecting March yields February's 28 or 29.
        monthInfo.prevMonthDays = temp_calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        monthInfo.firstOffset = monthInfo.firstWeekday;
        monthInfo.firstCell =  (monthInfo.firstOffset);
        // Example: firstCell 3 with 31 days gives lastCell 33 and nextMonthFirstCell 34.
        monthInfo.lastCell = (monthInfo.firstCell + monthInfo.daysInMonth -1);
        monthInfo.nextMonthFirstCell =  (monthInfo.lastCell + 1);
    }

    public void refreshCalendar()
    {
        // The month layout must be computed before the cells are built from it.
        updateMonthInfo(currentCalendar);
        buildCalendarCells(currentCalendar);
        throw null;
    }

    public void buildCalendarCells(Calendar tempCalendar)
    {
        cellStatuses = new ArrayList<>();

        // Six rows of seven cells are always built first; the sixth row is removed later when the
        // month fits in five.
        for(int i = 0; i < 42; i++)
        {
            // The day number this cell would hold in the selected month; it is 0 or less before
            // day 1 and above daysInMonth after the last day. Example: with firstOffset 3, cell 0
            // gives -2 and cell 3 gives 1.
            int dateNum = (i + 1) - monthInfo.firstOffset;

            // todayCell and the today row bounds are set only when the selected year and month
            // equal today's. Otherwise no cell gets isToday or inTodayRow.
            if (monthInfo.selectedYear == monthInfo.todayYear && monthInfo.selectedMonth == monthInfo.todayMonth && dateNum == monthInfo.todayDay)
            {
                monthInfo.todayCell = i;
                monthInfo.todayColumn= i % 7;
                monthInfo.row= i /7;

                monthInfo.todayRowStart= i - monthInfo.todayColumn;
                // Example: today in cell 17 gives column 3, row 2, todayRowStart 14 and
                // todayRowEnd 20.
                monthInfo.todayRowEnd= i + (6 - monthInfo.todayColumn);
            }

            // Cells span day numbers from 1 - firstOffset to 42 - firstOffset, which covers 1 to
            // 31 for any offset up to 6, so the selected day always matches exactly one cell.
            if (dateNum == monthInfo.selectedDay)
            {
                monthInfo.selectedCell = i;
                monthInfo.selectedColumn = i % 7;
                // row is written in both branches, so it ends as the row of whichever of today or
                // the selected day sits at the higher cell index.
                monthInfo.row = i / 7;

                monthInfo.selectedRowStart = i - monthInfo.selectedColumn;
                monthInfo.selectedRowEnd = (i + (6 - monthInfo.selectedColumn));
            }

            // Every cell starts as NONE with an empty plan list; fillPlanStatuses may change both
            // later.
            final CalendarCellStatus cellStatus = new CalendarCellStatus();
            cellStatus.cellType = CalendarCellStatus.CellType.NONE;
            cellStatuses.add(cellStatus);

            cellStatus.plans = new ArrayList<>();

            // Only in-month cells get inMonth, day, isSelected and the today flags; the
            // neighbouring months' cells receive day numbers in the loops below.
            if (i >= monthInfo.firstCell && i <= monthInfo.lastCell)
            {
                if (monthInfo.selectedYear == monthInfo.todayYear && monthInfo.selectedMonth == monthInfo.todayMonth)
                {
                    // Evaluated only for the current month, so stale today values left from
                    // another month are never read.
                    cellStatus.isToday = (i == monthInfo.todayCell);
                    cellStatus.inTodayRow = (i >= monthInfo.todayRowStart && i <= monthInfo.todayRowEnd);
                }

                if(i == monthInfo.selectedCell)
                {
                    cellStatus.isSelected = true;
                }

                cellStatus.inMonth = true;
                cellStatus.day= (i + 1) - monthInfo.firstOffset;
            }
        }

        // prev month
        int day = monthInfo.prevMonthDays;
        // Counts backwards from the previous month's last day. Example: prevMonthDays 28 with
        // firstCell 3 sets cells 2, 1 and 0 to 28, 27 and 26; with firstCell 0 the loop does not
        // run.
        for (int i = (monthInfo.firstCell - 1); i >= 0; --i, --day)
        {
            cellStatuses.get(i).day = day;
        }

        // next month
        int firstNextMonthCell = (monthInfo.lastCell + 1);

        // A value above 35 means the month's last day is in the sixth row. Example: firstOffset 5
        // with 31 days gives lastCell 35, so cells 36 to 41 get days 1 to 6.
        if(firstNextMonthCell > 35)
        {
            for (day = 1; firstNextMonthCell < 42; ++firstNextMonthCell, ++day)
            {
                cellStatuses.get(firstNextMonthCell).day = day;
            }

            if(heightFullRow > 0)
            {
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gv_calendar.getLayoutParams();
                layoutParams.height = heightFullRow;
                gv_calendar.setLayoutParams(layoutParams);
            }

        }
        else
        {
            // Example: firstOffset 3 with 30 days gives lastCell 32, so cells 33 and 34 get days 1
            // and 2. A 28-day month starting on Sunday still keeps five rows, filling 28 to 34
            // with 1 to 7.
            for (day = 1; firstNextMonthCell < 35; ++firstNextMonthCell, ++day)
            {
                cellStatuses.get(firstNextMonthCell).day = day;
            }

            // 刪除多餘的第六列

            for (int i = 0; i < 7; ++i)
            {
                // Each removal shifts the next cell into index 35, so seven removals drop cells 35
                // to 41.
                cellStatuses.remove(35);
            }

            if(heightNotFullRow > 0)
            {
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gv_calendar.getLayoutParams();
                layoutParams.height = heightNotFullRow;
                gv_calendar.setLayoutParams(layoutParams);
            }
        }

        Calendar today = Calendar.getInstance();
        Calendar dayOfMonth1 = Calendar.getInstance();
        DateHelper.clearTime(today);
        dayOfMonth1.setTime(tempCalendar.getTime());
        DateHelper.clearTime(dayOfMonth1);
        // Both calendars are time-cleared, and dayOfMonth1 starts on the 1st of the shown month.
        // fillPlanStatuses advances dayOfMonth1 one day per cell.
        dayOfMonth1.set(Calendar.DAY_OF_MONTH, 1);

        fillPlanStatuses(tempCalendar, dayOfMonth1, today);
    }
    public final void fillPlanStatuses(Calendar tempCalendar, Calendar dayOfMonth1, Calendar today)
    {
        // Active plans come from PlanRepository, savings records for the shown date come from
        // tempCalendar, and the records updated today feed the awaiting-confirmation check.
        TablePlan[] plans = PlanRepository.getActivePlansByStartDesc(this);
        ArrayList<TableSavingData> savingsToday = SavingRepository.getSavingData(this, tempCalendar);
        ArrayList<TableSavingData> savingsForRange = SavingRepository.getSavingsByUpdateDay(this,today);
        long currentTimeMillis = System.currentTimeMillis();

        TableSavingData lastSaveItem = null;
        long convertedTime = 0;
        int planRec = 0;
        String serverIdRec = "";
        // Keeps the record with the latest updateTime. Ties keep the earlier one, and records with
        // updateTime of 0 or less are never chosen.
        for (TableSavingData item: savingsForRange)
        {
            if(item.getUpdateTime() > convertedTime)
            {
                lastSaveItem = item;
                convertedTime = item.getUpdateTime();
                planRec = item.getPlanID();
                serverIdRec = item.getPlanServerId();
            }
        }

        // day is a cell index from firstCell to lastCell, while dayOfMonth1 walks from the 1st in
        // step with it. Because cell firstCell holds day 1, each cell is paired with its own date.
        for (int day = monthInfo.firstCell; day <= monthInfo.lastCell; ++day)
        {
            long dayTime = dayOfMonth1.getTimeInMillis();
            // Counts the plans of this day that end up typed IS_FINISH or ALREADY.
            int yetCount = 0;
            for (int planIndex = 0; planIndex < plans.length; ++planIndex)
            {
                TablePlan planInfo = plans[planIndex];
                // Both range bounds are inclusive; plans not covering this day add nothing to the
                // cell.
                if (dayTime < planInfo.getStartDate() || dayTime > planInfo.getFinishDate()) {
                    continue;
                }

                DataPlan data = new DataPlan();
                data.tablePlan = planInfo;

                if (planInfo.isFinish())
                {
                    data.type = DataPlan.Type.IS_FINISH;
                    yetCount++;
                }
                else
                {
                    // Days up to and including today are YET, and later days are FUTURE.
                    if (dayTime <= today.getTimeInMillis())
                    {
                        data.type = DataPlan.Type.YET;
                    }
                    else
                    {
                        data.type = DataPlan.Type.FUTURE;
                    }
                }

                // Only applies to first-bank-type plans when the latest record is disabled and its
                // plan server id equals this plan's Extra_0. None of these checks involve dayTime,
                // so when they hold, every in-range day of that plan gets the new type, replacing
                // the one set above.
                if(BankActionHelper.isFirstBankType(planInfo.getExtra_2()))
                {
                    if (lastSaveItem != null && convertedTime > 0 && planRec != 0)
                    {
                        if(lastSaveItem.isDisable())
                        {
                            if (planInfo.getExtra_0().equals(String.valueOf(serverIdRec)))
                            {
                                if (lastSaveItem.isDisable())
                                {
                                    // 600000 ms is 10 minutes. Example: a record updated 9 minutes
                                    // ago qualifies, and one updated 11 minutes ago does not.
                                    if (System.currentTimeMillis() - convertedTime <= 600000)
                                    {
                                        data.type = DataPlan.Type.YET_AWAIT_CONFIRM;
                                    }
                                }
                            }
                        }
                    }
                }

                // Finished plans skip the savings scan, since they are already counted.
                if (data.type != DataPlan.Type.IS_FINISH)
                {
                    for (int savingIndex = 0; savingIndex < savingsToday.size(); ++savingIndex)
                    {
                        if(String.valueOf(savingsToday.get(savingIndex).getExtra_2()).equals(planInfo.getServerId()))
                        {
                            // A saving counts only when its createTime equals this cell's
                            // time-cleared date in milliseconds.
                            if (dayTime == savingsToday.get(savingIndex).getCreateTime())
                            {
                                int thisSaving = savingsToday.get(savingIndex).getThisSave();
                                int everySave = planInfo.getEverySave();
                                // Example: everySave 100 with thisSave 100 marks ALREADY and stops
                                // the scan; thisSave 80 leaves the type set above.
                                if (thisSaving >= everySave)
                                {
                                    data.type = DataPlan.Type.ALREADY;
                                    yetCount++;
                                    break;
                                }
                            }
                        }
                    }
                }

                cellStatuses.get(day).plans.add(data);

                // Recomputed after each plan, so the final value reflects all of the day's plans.
                // Example: three plans with two counted give 2 ≠ 3, so the cell is YET; days with
                // no plan stay NONE.
                if(yetCount == cellStatuses.get(day).plans.size())
                {
                    cellStatuses.get(day).cellType = CalendarCellStatus.CellType.ALREADY;
                }
                else
                {
                    cellStatuses.get(day).cellType = CalendarCellStatus.CellType.YET;
                }
            }

            // Advanced once per cell, after all plans are checked, to keep dayOfMonth1 aligned
            // with the next cell index.
            dayOfMonth1.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // setIntent is not called, so getIntent() keeps returning the intent this activity was
        // created with, which is what openCalendar and openMarket read.
        super.onNewIntent(intent);
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }
    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data)
    {
        super.onActivityResult(reqCode, resCode, data);

        // log
        new StringBuilder()
                .append("onActivityResult: requestCode:  ")
                .append(reqCode);
        new StringBuilder()
                .append("onActivityResult: resultCode:   ")
                .append(resCode);

        // Any result for the calendar request closes this screen, whatever the result code. Codes
        // 5604, 5605 and 5606 get no handling here.
        if (reqCode == 7000)
        {
            finish();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu);
        // Every creation goes straight to the calendar, so this screen is left as soon as that
        // request returns.
        launchCalendarOnStart();
    }

    public void launchCalendarOnStart()
    {
        openCalendar();
    }

}
