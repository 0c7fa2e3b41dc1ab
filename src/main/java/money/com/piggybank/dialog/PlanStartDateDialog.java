/*
 * Lets the user move a plan's start date earlier through year, month and day pickers. The allowed
 * window runs from today's midnight minus the plan's length up to the current start date. Building
 * the dialog inflates the layout, finds and styles the views, sets the first picker ranges, binds
 * listeners and shows it. The year and month listeners narrow the month and day limits, so each
 * pick stays inside the window. Confirming clamps the pick, recomputes the start, finish and
 * through days, saves the plan locally, uploads it, closes the dialog and reports "OK" to the
 * listener.
 */
package money.com.piggybank.dialog;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.log.PlanRepository;
import app.support.SupportUtils;
import callback.DateChangeCallback;
import money.com.piggybank.R;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.upload_db.UploadSyncManager;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

/**
 * 變更計畫開始日期 dialog
 */
public class PlanStartDateDialog extends AlertDialog {

    public static final String TAG = PlanStartDateDialog.class.getSimpleName();

    /**
     * The earliest allowed start: today's midnight minus the plan's length in days.
     */
    public Calendar minCalendar;
    /**
     * Today with its time cleared. onConfirmClick overwrites its year, month and day with the
     * pick, so the pick is compared at midnight.
     */
    public Calendar selectedDate;
    /**
     * The plan's current start date, which is also the latest allowed pick. It keeps its time of
     * day.
     */
    public Calendar startCalendar;
    /**
     * A scratch calendar used only to look up month lengths.
     */
    public Calendar tempCalendar;
    public DateChangeCallback listener;
    public Activity activity;
    public TablePlan plan;
    public View contentView;
    public LinearLayout dialogLayout;
    public LinearLayout titleLayout;
    public LinearLayout editLayout;
    public LinearLayout enterLayout;
    public LinearLayout dateRangeLayout;
    public NumberPicker dayPicker;
    public NumberPicker monthPicker;
    public NumberPicker yearPicker;
    public TextView dateRangeText;
    public TextView dateRangeTitleText;
    public TextView enterText;
    public TextView titleText;


    /**
     * Constructing the dialog also shows it, so a caller needs no separate show call.
     */
    public PlanStartDateDialog(Activity context, TablePlan tPlan, DateChangeCallback mListener){
        super(context);

        this.activity = context;
        this.plan = tPlan;
        this.listener = mListener;

        selectedDate = Calendar.getInstance();
        DateHelper.clearTime(selectedDate);
        startCalendar = Calendar.getInstance();
        startCalendar.setTime(new Date(plan.getStartDate()));
        minCalendar = Calendar.getInstance();
        DateHelper.clearTime(minCalendar);
        int timeLength = PlanRepository.getTimeLengthDays(plan.getTimeLength());
        // Moves back by PlanRepository.daysToMillis of the plan's length in days, counted from
        // today's midnight.
        minCalendar.setTimeInMillis(minCalendar.getTimeInMillis() - PlanRepository.daysToMillis(timeLength));
        tempCalendar = Calendar.getInstance();
        // Day 1 keeps later set(MONTH) calls from rolling over. Without it, on the 31st, setting
        // February would normalise into March and give March's length.
        tempCalendar.set(Calendar.DAY_OF_MONTH, 1);

        // 初始化
        contentView = activity.getLayoutInflater().inflate(R.layout.dialog_plan_startdate_change, null);
        setView(contentView);
        // The transparent background shows only the layout's own shape. Back press can cancel the
        // dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);

        // findViews must run first, because initDatePickers and bindListeners use the fields it
        // fills.
        findViews();
        initDatePickers();
        bindListeners();

        show();
    }

    /**
     * Recomputes the month and day limits for a new year. Lower limits come from minCalendar when
     * the year matches its year, and upper limits come from startCalendar when the year matches
     * the start year; other years get full ranges. NumberPicker pulls its value inside any new min
     * or max, so each later getValue reads an already-clamped month.
     */
    private void onYearValueChanged(NumberPicker picker, int oldValue, int newValue) {

        if (minCalendar.get(Calendar.YEAR) == yearPicker.getValue()) {

            monthPicker.setMinValue(minCalendar.get(Calendar.MONTH) + 1);

            // If minCalendar falls on day 16 of month 5 in this year, being on month 5 raises the
            // day minimum to 16.
            if (minCalendar.get(Calendar.MONTH) + 1 == monthPicker.getValue()) {

                dayPicker.setMinValue(minCalendar.get(Calendar.DAY_OF_MONTH));
            } else {

                dayPicker.setMinValue(1);
            }
        } else {

            monthPicker.setMinValue(1);
            dayPicker.setMinValue(1);
        }

        // When the minimum and the start share a year, both blocks apply, so the months run from
        // the minimum's month to the start's month.
        if (yearPicker.getValue() == startCalendar.get(Calendar.YEAR)) {
            // 選擇到起始年， 最大月份是起始月
            monthPicker.setMaxValue(startCalendar.get(Calendar.MONTH) + 1);
            if (monthPicker.getValue() == startCalendar.get(Calendar.MONTH) + 1) {
                // 選擇到起始月， 最大天數是起始日
                dayPicker.setMaxValue(startCalendar.get(Calendar.DAY_OF_MONTH));
            } else {
                // 選擇到小於起始月， 全月最大天數是該月最大天數
                tempCalendar.set(Calendar.YEAR, yearPicker.getValue());
                tempCalendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
                dayPicker.setMaxValue(tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        } else {
            // 選擇到小於起始年， 全年最大月份是 12
            monthPicker.setMaxValue(12);
            // 全月最大天數是該月最大天數
            tempCalendar.set(Calendar.YEAR, yearPicker.getValue());
            tempCalendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
            dayPicker.setMaxValue(tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * Recomputes only the day limits for a new month. The month limits already come from the year
     * listener or initDatePickers.
     */
    private void onMonthValueChanged(NumberPicker picker, int oldValue, int newValue) {

        // Set before the branches so that the max-day lookup uses the picked year and month.
        tempCalendar.set(Calendar.YEAR, yearPicker.getValue());
        tempCalendar.set(Calendar.MONTH, monthPicker.getValue() - 1);

        if (minCalendar.get(Calendar.YEAR) == yearPicker.getValue()) {

            if (minCalendar.get(Calendar.MONTH) + 1 == monthPicker.getValue()) {

                dayPicker.setMinValue(minCalendar.get(Calendar.DAY_OF_MONTH));
            } else {

                dayPicker.setMinValue(1);
            }
        } else {

            dayPicker.setMinValue(1);
        }

        // Only the start month caps the day at the start day; every other month allows its full
        // length.
        if (yearPicker.getValue() == startCalendar.get(Calendar.YEAR)
                && monthPicker.getValue() == startCalendar.get(Calendar.MONTH) + 1) {
            // 選擇到起始月， 最大天數是起始日
            dayPicker.setMaxValue(startCalendar.get(Calendar.DAY_OF_MONTH));
        } else {
            // 選擇到其他月份， 全月最大天數是該月最大天數
            dayPicker.setMaxValue(tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            StringBuilder builder = new StringBuilder();
            builder.append("onValueChange: np_day.max: ").append(dayPicker.getMaxValue());
        }
    }

    /**
     * Turns the picked date into the plan's new start, finish and through days, saves them, and
     * closes the dialog.
     */
    private void onConfirmClick(View view) {
        // Ignores a quick second tap, so the plan is not written and uploaded twice.
        if (SupportUtils.isDoubleClick()) {
            return;
        }

        // Setting only the date fields keeps selectedDate at midnight. A pick of the start day
        // therefore is not later than startCalendar, which keeps the plan's time of day.
        selectedDate.set(Calendar.YEAR, yearPicker.getValue());
        selectedDate.set(Calendar.MONTH, monthPicker.getValue() - 1);
        selectedDate.set(Calendar.DAY_OF_MONTH, dayPicker.getValue());

        long maxDate = startCalendar.getTimeInMillis();
        long minDate = minCalendar.getTimeInMillis();
        long selectedDateMilliSeconds = selectedDate.getTimeInMillis();

        // A pick outside the window falls back to the current start date, which leaves the plan's
        // start as it was.
        long planStartDate = selectedDateMilliSeconds >= minDate && selectedDateMilliSeconds <= maxDate ?
                selectedDateMilliSeconds : maxDate;

        plan.setStartDate(planStartDate);
        Calendar finishCal = Calendar.getInstance();
        Calendar nowCal = Calendar.getInstance();
        DateHelper.clearTime(nowCal);
        finishCal.setTimeInMillis(planStartDate);

        int timeLength = PlanRepository.getTimeLengthDays(plan.getTimeLength());

        // The finish is the new start plus the plan's length, so moving the start earlier moves
        // the finish by the same amount.
        finishCal.setTimeInMillis(finishCal.getTimeInMillis() + PlanRepository.daysToMillis(timeLength));
        plan.setFinishDate(finishCal.getTimeInMillis());

        // 一天的毫秒數
        int newThroughDays = (int) (Math.round((nowCal.getTimeInMillis() - planStartDate) / 86400000.0) + 1L);
        plan.setThroughDays(newThroughDays);

        // The plan is saved locally, then uploaded. Only after that is the dialog closed and the
        // listener given "OK" with -1.
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(activity);
        DbTableHelper.updateUserPlan(db, plan);
        UploadSyncManager.uploadPlan(activity, plan);

        dismiss();
        listener.onResult("OK", -1);
    }

    /**
     * Does nothing when the activity is missing or finishing, or the dialog is already hidden, so
     * a late call is harmless.
     */
    @Override
    public void dismiss() {

        if (activity == null || activity.isFinishing()) {

            return;
        }

        if (!isShowing()) {

            return;
        }

        super.dismiss();
    }

    /**
     * Sets the first ranges around the start date shown at open: max values from startCalendar and
     * min values from minCalendar. The month and day minimums are raised only when the start
     * shares the minimum's year, and for the day, its month. The values are set last because
     * NumberPicker clamps a value to the limits in force.
     */
    public final void initDatePickers() {
        // disable keyboard edit
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        yearPicker.setMaxValue(startCalendar.get(Calendar.YEAR));
        monthPicker.setMaxValue(startCalendar.get(Calendar.MONTH) + 1);
        dayPicker.setMaxValue(startCalendar.get(Calendar.DAY_OF_MONTH));

        yearPicker.setMinValue(minCalendar.get(Calendar.YEAR));

        if (startCalendar.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR)) {

            monthPicker.setMinValue(minCalendar.get(Calendar.MONTH) + 1);

            if (startCalendar.get(Calendar.MONTH) == minCalendar.get(Calendar.MONTH)) {

                dayPicker.setMinValue(minCalendar.get(Calendar.DAY_OF_MONTH));
            } else {

                dayPicker.setMinValue(1);
            }
        } else {

            monthPicker.setMinValue(1);
            dayPicker.setMinValue(1);
        }

        yearPicker.setValue(startCalendar.get(Calendar.YEAR));
        monthPicker.setValue(startCalendar.get(Calendar.MONTH) + 1);
        dayPicker.setValue(startCalendar.get(Calendar.DAY_OF_MONTH));

        // Shows the whole allowed window, earliest first, in DateHelper's slash format.
        SimpleDateFormat dateFormat = DateHelper.slashDateFormat;
        String minDate = dateFormat.format(minCalendar.getTime());
        String maxDate = dateFormat.format(startCalendar.getTime());

        dateRangeText.setText(String.format("%s ~ %s", minDate, maxDate));
    }

    /**
     * Only year and month get listeners, since a day change does not affect any other picker's
     * limits.
     */
    public final void bindListeners() {

        yearPicker.setOnValueChangedListener(
                (NumberPicker picker, int oldValue, int newValue) ->
                        onYearValueChanged(picker, oldValue, newValue));

        monthPicker.setOnValueChangedListener(
                (NumberPicker picker, int oldValue, int newValue) ->
                        onMonthValueChanged(picker, oldValue, newValue));

        enterLayout.setOnClickListener(view -> onConfirmClick(view));
    }

    /**
     * Only the Default and Darker topics are styled; any other topic keeps the layout's own
     * colours.
     */
    public final void applyTopicStyle() {

        TopicStyleHelper.TOPIC topic = TopicStyleHelper.loadTopicStyle(activity);
        switch (topic) {

            case Default:
                titleText.setTextColor(activity.getResources().getColor(R.color.style_default_calendar_red_light_0));
                enterLayout.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default);
                break;

            case Darker:
                titleText.setTextColor(activity.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                enterLayout.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker);
                break;
        }
    }

    /**
     * Does nothing when the activity is missing or finishing, or the dialog is already showing.
     */
    @Override
    public void show() {

        if (activity == null || activity.isFinishing()) {

            return;
        }

        if (isShowing()) {

            return;
        }

        super.show();
    }

    /**
     * Fills the view fields from contentView, then styles them; applyTopicStyle needs titleText
     * and enterLayout to be set first.
     */
    public final void findViews() {
        dialogLayout = (LinearLayout) contentView.findViewById(R.id.ll_dialog);
        titleLayout = (LinearLayout) contentView.findViewById(R.id.ll_title);
        editLayout = (LinearLayout) contentView.findViewById(R.id.ll_edit);
        enterLayout = (LinearLayout) contentView.findViewById(R.id.ll_enter);
        dateRangeLayout = (LinearLayout) contentView.findViewById(R.id.ll_date_range);
        titleText = (TextView) contentView.findViewById(R.id.txt_title);
        enterText = (TextView) contentView.findViewById(R.id.txt_enter);
        dateRangeTitleText = (TextView) contentView.findViewById(R.id.txt_date_range_title);
        dateRangeText = (TextView) contentView.findViewById(R.id.txt_date_range);
        yearPicker = (NumberPicker) contentView.findViewById(R.id.np_year);
        monthPicker = (NumberPicker) contentView.findViewById(R.id.np_month);
        dayPicker = (NumberPicker) contentView.findViewById(R.id.np_day);

        applyTopicStyle();
    }
}
