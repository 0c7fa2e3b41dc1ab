/*
 * Shows one saving plan as an editable list and writes each accepted change to the local database,
 * then uploads it and triggers a refresh. onCreate reads the plan from the launching intent, binds
 * the views, builds the tableData rows from itemIds and the plan's values, and wires the row click
 * handler. onRowClick then opens a different dialog for each row position. Each confirmed edit
 * changes the shared plan field, patches the matching tableData cell and redraws the list. The
 * time-length dialog hands its choice to TimeLengthCallback, which reads and writes this
 * activity's public plan, tableData, adapter, listView, dialog and option fields.
 */
package money.com.piggybank.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.log.LogQuery;
import app.log.PlanRepository;
import app.log.SavingRepository;
import app.support.SupportUtils;

import callback.ConfirmCallback;
import callback.DialogCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import log.ErrorReporter;

import money.com.piggybank.R;
import money.com.piggybank.adapter.EditListViewAdp;
import money.com.piggybank.config.IntentCode.ActOption;
import money.com.piggybank.dialog.EditDialogs;
import money.com.piggybank.dialog.EvSaveDialog;
import money.com.piggybank.dialog.PlanStartDateDialog;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.RefreshHelper;
import money.com.piggybank.helper.upload_db.UploadDBMethod;
import money.com.piggybank.helper.upload_db.UploadSyncManager;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;
import money.com.piggybank.model.TimelineEntry;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

public class EditAct extends AppCompatActivity {

    public static final String TAG = "EditAct";

    /**
     * Names the eight rows in the same order as itemIds; onRowClick switches on raw positions
     * rather than on these constants.
     */
    public enum listOption {
        NAME, EVERYSAVING, TIMELEN, NOWSAVING, STARTDATE, FINISHDATE, HINTPERIOD, DISABLE
    }

    public RelativeLayout titleBar;
    public ImageView backButton;
    public TextView titleText;
    public ListView listView;
    public LayoutInflater inflater;
    /**
     * Holds only the time-length dialog opened from row 3, so that TimeLengthCallback can dismiss
     * it; the name dialog uses its own local variable instead.
     */
    public AlertDialog dialog;

    /* 儲存映射 {itemName, contentName} */
    public int itemIds[][] = new int[][]{
            {R.string.listData_editAct_item_0, R.string.listData_editAct_content_0},
            {R.string.listData_editAct_item_1, R.string.listData_editAct_content_1},
            {R.string.listData_editAct_item_2, R.string.listData_editAct_content_2},
            {R.string.listData_editAct_item_3, R.string.listData_editAct_content_3},
            {R.string.listData_editAct_item_4, R.string.listData_editAct_content_4},
            {R.string.listData_editAct_item_5_old, R.string.listData_editAct_content_5_old},
            {R.string.listData_editAct_item_6_old, R.string.listData_editAct_content_6_old},
            {R.string.listData_editAct_item_7_old, R.string.listData_editAct_content_7_old},
    };
    /* 文字顏色 */
    public String[] colors = {
            "#808080", "#808080",
            "#ff5151", "#808080",
            "#ff5151", "#808080",
            "#808080", "#808080",
    };
    /* 圖示 */
    public EditListViewAdp.imgType[] imgTypes = {
            EditListViewAdp.imgType.EDIT, EditListViewAdp.imgType.EDIT,
            EditListViewAdp.imgType.EDIT, EditListViewAdp.imgType.EDIT,
            EditListViewAdp.imgType.NONE, EditListViewAdp.imgType.EDIT,
            EditListViewAdp.imgType.NONE, EditListViewAdp.imgType.NONE,
            EditListViewAdp.imgType.NONE,
    };

    public EditListViewAdp adapter;

    /**
     * tableData[row][0] is the label and tableData[row][1] is the value shown. fillTable builds
     * it, and the edit handlers here and TimeLengthCallback patch it in place before redrawing the
     * list.
     */
    public String tableData[][];
    public String planName;
    public TablePlan plan;
    /**
     * Set by readIntentPlan from the request code and passed on to every success dialog, including
     * the one in TimeLengthCallback.
     */
    public ActOption option;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        AnalyticsHelper.logScreenView(this, "編輯頁");

        // The order matters: bindViews and fillTable both dereference plan, fillTable needs
        // listView and inflater from bindViews, and bindListeners checks listView's item count, so
        // the adapter must already be attached.
        readIntentPlan();
        bindViews();
        fillTable(); //填入表格資料
        bindListeners();
    }

    @Override
    public void onBackPressed() {
        // Unlike the title-bar back button, this path does not call setResult, so the caller gets
        // no plan bundle back from it.
        super.onBackPressed();
        AnalyticsHelper.logEvent(this, "編輯計畫-使用原生back");
    }

    /**
     * [讀取傳入事項]
     */
    public final void readIntentPlan() {
        // Any exception, such as a missing "to_act_edit" bundle or a null plan when getName is
        // called, is only printed and reported; plan and planName can then stay null.
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("to_act_edit");
            String source = bundle.getString("source");
            int reqCode = intent.getIntExtra("ex_key_req_code", -1);
            // Request code 5607 marks a launch from the menu. In both branches the plan is read
            // from the bundle only when source names the expected caller; any other non-null
            // source gets a default plan, and a null source leaves plan unset.
            if (reqCode == 5607) {
                if (source != null) {
                    if (source.equals("source_act_menu")) { //從menu 進來
                        plan = (TablePlan) bundle.getSerializable("table_plan");
                    } else {
                        plan = PlanRepository.createDefaultPlan(this);
                    }
                }
                option = ActOption.MENU;
            } else { //從 PlanDetailAct 進來
                if (source != null) {
                    if (source.equals("source_act_plan_detail")) {
                        plan = (TablePlan) bundle.getSerializable("table_plan");
                    } else {
                        plan = PlanRepository.createDefaultPlan(this);
                    }
                }
                option = ActOption.ERROR_EXCEPTION;
            }
            planName = plan.getName();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
    }

    /* 紀錄儲蓄金額 */
    public final void logSaveAmount(int saveAmount) {
        // The thresholds are inclusive upper bounds: 100 falls in the first bucket, 101 and 350 in
        // the second, 351 and 1000 in the third, and 1001 in the last.
        if (saveAmount < 101) {
            AnalyticsHelper.logEvent(this, "編輯計畫-100以下");
        } else if (saveAmount < 351) {
            AnalyticsHelper.logEvent(this, "編輯計畫-101~350");
        } else if (saveAmount < 1001) {
            AnalyticsHelper.logEvent(this, "編輯計畫-351~1000");
        } else {
            AnalyticsHelper.logEvent(this, "編輯計畫-1000以上");
        }
    }

    /**
     * Called back by the icon dialog with the chosen image URL. It stores the URL in the plan and
     * in row 1, attaches a new adapter over the same tableData so the row redraws, saves the plan
     * locally, uploads it, refreshes, and logs the category.
     */
    private void saveImageUrl(String action) {
        plan.setImgUrl(action);
        tableData[1][1] = action;
        adapter = new EditListViewAdp(tableData, colors, imgTypes, inflater);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);

        /* 對資料庫進行修改 */
        SQLiteDatabase db = PiggybankDbHelper.getDatabase(this);
        DbTableHelper.updateUserPlan(db, plan);
        UploadSyncManager.uploadPlan(this, plan);
        RefreshHelper.refresh(this);
        // The category is the icon's index from PlanRepository; only indexes 0 to 11 produce an
        // event in logSaveCategory.
        logSaveCategory(PlanRepository.getIconIndex(plan.getImgUrl()));
    }

    /* 紀錄變更期限的數值 */
    public final void logTimeLength(int timeLength) {
        // Time-length codes 0, 1 and 2 log the 360-, 180- and 90-day events; any other code logs
        // nothing.
        switch (timeLength) {
            case 0: //1年
                AnalyticsHelper.logEvent(this, "編輯計畫-更改為360天");
                break;
            case 1: //6個月
                AnalyticsHelper.logEvent(this, "編輯計畫-更改為180天");
                break;
            case 2: //3個月
                AnalyticsHelper.logEvent(this, "編輯計畫-更改為90天");
                break;
        }
    }

    /**
     * Each index from 0 to 11 logs one category event; any other index falls through the switch
     * and logs nothing.
     */
    public final void logSaveCategory(int categoryIndex) {
        switch (categoryIndex) {
            case 0:
                AnalyticsHelper.logEvent(this, "編輯計畫-更改為儲蓄");
                break;
            case 1:
                AnalyticsHelper.logEvent(this, "編輯計畫-更改為投資");
                break;
            case 2:
                AnalyticsHelper.logEvent(this, "編輯計畫-更改為禮物");
                break;
            case 3:
                AnalyticsHelper.logEvent(this, "編輯計畫-更改為美食");
                break;
            case 4:
                AnalyticsHelper.logEvent(this, "編輯計畫-更改為家庭");
                break;
            case 5:
                AnalyticsHelper.logEvent(this, "編輯計畫-更改為寵物");
                break;
            case 6:
                AnalyticsHelper.logEvent(this, "編輯計畫-更改為學習");
                break;
            case 7:
                AnalyticsHelper.logEvent(this, "編輯計畫-更改為人生");
                break;
            case 8:
                AnalyticsHelper.logEvent(this, "編輯計畫-更改為健身");
                break;
            case 9:
                AnalyticsHelper.logEvent(this, "編輯計畫-更改為旅行");
                break;
            case 10:
                AnalyticsHelper.logEvent(this, "編輯計畫-更改為美妝");
                break;
            case 11:
                AnalyticsHelper.logEvent(this, "編輯計畫-更改為音樂");
                break;
        }
    }

    /**
     * tempSelected is the user's current pick and selected is the snapshot taken when the dialog
     * opened. If all three slots match, the dialog just closes. Otherwise a warning dialog
     * appears, and confirming it runs TimeLengthCallback on tempSelected, which changes the plan.
     */
    private void confirmTimeLength(int[] tempSelected, int[] selected, Calendar startTime, int[] everySave, View v) {
        if (SupportUtils.isDoubleClick()) return;
        if (tempSelected[0] == selected[0] && tempSelected[1] == selected[1] && tempSelected[2] == selected[2]) {
            dialog.dismiss();
        } else {
            AnalyticsHelper.logScreenView(this, "-警告補存");
            String warn = getString(R.string.msg_warn_changeTimeLen);
            EditDialogs.showWarnDialog(true, this, plan, warn,
                    new TimeLengthCallback(this, tempSelected, startTime, everySave, true));
        }
    }

    /**
     * Refuses the three-month option once the plan has already run more than 90 days, and shows a
     * toast instead. Otherwise it sets the one-hot choice to [0,0,1] and moves the highlight and
     * check mark to the three-month row. Example: at 120 days through, the toast shows and the
     * choice stays the same.
     */
    private void selectThreeMonths(int[] selected, RelativeLayout oneYearBG, RelativeLayout sixMonthBG,
                                   RelativeLayout threeMonthBG, ImageView oneYearCheck,
                                   ImageView sixMonthCheck, ImageView threeMonthCheck, View v) {
        if (plan.getThroughDays() > 90) {
            SupportUtils.showToastCentered(this,
                    getString(R.string.msg_warn_change_timeLen_already_90));
        } else {
            selected[0] = 0;
            selected[1] = 0;
            selected[2] = 1;
            oneYearBG.setBackgroundResource(R.drawable.clear_img);
            sixMonthBG.setBackgroundResource(R.drawable.clear_img);
            threeMonthBG.setBackgroundResource(R.drawable.rec_rounded_corners_empty_ff5151);
            oneYearCheck.setImageResource(R.drawable.clear_img);
            sixMonthCheck.setImageResource(R.drawable.clear_img);
            threeMonthCheck.setImageResource(R.drawable.check_0_green);
        }
    }

    /**
     * Same as selectThreeMonths with a 180-day limit. Example: at 150 days through, six months is
     * accepted here while three months is rejected.
     */
    private void selectSixMonths(int[] selected, RelativeLayout oneYearBG, RelativeLayout sixMonthBG,
                                 RelativeLayout threeMonthBG, ImageView oneYearCheck,
                                 ImageView sixMonthCheck, ImageView threeMonthCheck, View v) {
        if (plan.getThroughDays() > 180) {
            SupportUtils.showToastCentered(this,
                    getString(R.string.msg_warn_change_timeLen_already_180));
        } else {
            selected[0] = 0;
            selected[1] = 1;
            selected[2] = 0;
            oneYearBG.setBackgroundResource(R.drawable.clear_img);
            sixMonthBG.setBackgroundResource(R.drawable.rec_rounded_corners_empty_ff5151);
            threeMonthBG.setBackgroundResource(R.drawable.clear_img);
            oneYearCheck.setImageResource(R.drawable.clear_img);
            sixMonthCheck.setImageResource(R.drawable.check_0_green);
            threeMonthCheck.setImageResource(R.drawable.clear_img);
        }
    }

    /**
     * Has no day check, unlike the two shorter options. It is static because it only touches its
     * parameters.
     */
    public static void selectYear(int[] selected, RelativeLayout oneYearBG, RelativeLayout sixMonthBG,
                                  RelativeLayout threeMonthBG, ImageView oneYearCheck,
                                  ImageView sixMonthCheck, ImageView threeMonthCheck, View v) {
        selected[0] = 1;
        selected[1] = 0;
        selected[2] = 0;
        oneYearBG.setBackgroundResource(R.drawable.rec_rounded_corners_empty_ff5151);
        sixMonthBG.setBackgroundResource(R.drawable.clear_img);
        threeMonthBG.setBackgroundResource(R.drawable.clear_img);
        oneYearCheck.setImageResource(R.drawable.check_0_green);
        sixMonthCheck.setImageResource(R.drawable.clear_img);
        threeMonthCheck.setImageResource(R.drawable.clear_img);
    }

    /**
     * Sends the plan, including any edits made on this screen, back with RESULT_OK under
     * "to_act_plan_detail", then finishes.
     */
    private void returnToDetail(View v) {
        if (SupportUtils.isDoubleClick()) return;
        AnalyticsHelper.logEvent(this, "編輯計畫-使用左上back");
        Intent intent = new Intent(this, PlanDetailAct.class);
        Bundle bundle = new Bundle();
        bundle.putString("source", "source_act_edit");
        bundle.putSerializable("table_plan", plan);
        intent.putExtra("to_act_plan_detail", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /* onRowClick 執行的操作 */
    public final void onRowClick(AdapterView<?> parent, View view, final int position, long id) {
        // Positions follow the itemIds rows: 0 name, 1 icon, 2 every-save amount, 3 time length, 5
        // start date and 7 disable. Positions 4 and 6, and any others, reach default and do
        // nothing.
        if (SupportUtils.isDoubleClick()) return;
        AlertDialog.Builder mBuilder;
        View mView;

        switch (position) {
            case 0: { //名稱
                AnalyticsHelper.logScreenView(this, "-編輯名稱");
                mBuilder = new AlertDialog.Builder(EditAct.this);
                mView = getLayoutInflater().inflate(R.layout.dialog_edit_projectname, null);
                mBuilder.setView(mView);
                // This local dialog hides the field of the same name, so the name dialog is never
                // stored in the dialog field.
                AlertDialog dialog = mBuilder.create();
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                LinearLayout enterLayout = mView.findViewById(R.id.ll_dialog_editname_enter);
                EditText editText = mView.findViewById(R.id.edtxt_dialog_editname);
                ImageView cancelButton = mView.findViewById(R.id.img_edit_proj_name_cancel);

                editText.setText(plan.getName());
                // Puts the cursor after the last character of the current name.
                editText.setSelection(plan.getName().length());
                TextView title = mView.findViewById(R.id.txt_dialog_editimg_title);

                // Only the Default and Darker topic styles recolor the title and the enter button;
                // any other style keeps the layout's own look.
                switch (TopicStyleHelper.loadTopicStyle(this)) {
                    case Default:
                        title.setTextColor(getResources().getColor(R.color.style_default_calendar_red_light_0));
                        enterLayout.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default);
                        break;
                    case Darker:
                        title.setTextColor(getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                        enterLayout.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker);
                        break;
                    default:
                        break;
                }

                cancelButton.setOnClickListener(v -> dismissDialog(dialog, v));
                enterLayout.setOnClickListener(v -> saveNewName(editText, dialog, v));
                dialog.show();
                break;
            }
            case 2: { //每天存
                AnalyticsHelper.logScreenView(this, "-每天存");
                // The amount at the moment the dialog opens, used to skip the warning and all
                // writes when the user confirms the same value.
                final int originSave = plan.getEverySave();
                new EvSaveDialog(this, plan.getEverySave(), new DialogCallback() {
                    @Override
                    public void onDialogConfirm(String action, int itemIndex, Bundle bundle) {
                        // A null bundle means no value came back, so the user sees an error
                        // snackbar and nothing changes.
                        if (bundle == null) {
                            SupportUtils.showSnackbar(EditAct.this, "'更改 每天存'發生錯誤，請重新嘗試");
                            return;
                        }
                        // If the "key_evsave" key is missing, the default is the current amount,
                        // which equals originSave, so the next line returns.
                        int receiveEverySave = bundle.getInt("key_evsave", plan.getEverySave());
                        if (receiveEverySave == originSave) return;
                        /* 重設每天存 */
                        AnalyticsHelper.logScreenView(EditAct.this, "-警告補存");
                        String message = getString(R.string.msg_warn_changeEverySave);
                        EditDialogs.showWarnDialog(true, EditAct.this, plan, message, new ConfirmCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                plan.setEverySave(receiveEverySave);
                                // The new goal is the every-save amount multiplied by the number
                                // of days for the current time length. Example: if
                                // getTimeLengthDays returns 180 and the new amount is 50, the goal
                                // becomes 9000.
                                int days = PlanRepository.getTimeLengthDays(plan.getTimeLength());
                                plan.setSaveGoal(receiveEverySave * days);
                                tableData[2][1] = "$ " + SupportUtils.formatWithCommas(receiveEverySave);
                                adapter.notifyDataSetChanged();
                                /* 對資料庫進行修改 */
                                SQLiteDatabase db = PiggybankDbHelper.getDatabase(EditAct.this);
                                DbTableHelper.updateUserPlan(db, plan);
                                UploadSyncManager.uploadPlan(EditAct.this, plan);
                                RefreshHelper.refresh(EditAct.this);
                                logSaveAmount(receiveEverySave);
                                // Both branches show the same success dialog with the same
                                // message; only the option value passed on differs.
                                switch (option) {
                                    case MENU:
                                        EditDialogs.showEditSuccessDialog(EditAct.this, option,
                                                plan, getString(R.string.msg_warn_generate_payoff));
                                        break;
                                    case ERROR_EXCEPTION:
                                    default:
                                        EditDialogs.showEditSuccessDialog(EditAct.this, option,
                                                plan, getString(R.string.msg_warn_generate_payoff));
                                        break;
                                }
                            }
                        });
                    }

                    @Override
                    public void onDialogCancel(String action, int itemIndex, Bundle bundle) {
                    }
                });
                break;
            }
            case 3: { //存錢期間
                AnalyticsHelper.logScreenView(this, "-存錢期間");
                mBuilder = new AlertDialog.Builder(EditAct.this);
                mView = getLayoutInflater().inflate(R.layout.dialog_timelength_edit, null);
                mBuilder.setView(mView);
                // Stored in the field rather than a local variable because
                // TimeLengthCallback.onConfirm and onCancel dismiss it through activity.dialog.
                dialog = mBuilder.create();
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                LinearLayout enterLayout = mView.findViewById(R.id.ll_timelen_enter);
                RelativeLayout oneYearBG = mView.findViewById(R.id.rl_timelen_1y);
                RelativeLayout sixMonthBG = mView.findViewById(R.id.rl_timelen_6m);
                RelativeLayout threeMonthBG = mView.findViewById(R.id.rl_timelen_3m);
                ImageView oneYearCheck = mView.findViewById(R.id.img_timelen_360_check);
                ImageView sixMonthCheck = mView.findViewById(R.id.img_timelen_180_check);
                ImageView threeMonthCheck = mView.findViewById(R.id.img_timelen_90_check);

                // selected keeps the choice as it was when the dialog opened. tempSelected is what
                // the row taps change. everySave is a one-element array so that the dismiss
                // listener and TimeLengthCallback share and update the same value.
                final int[] selected = new int[3];
                int[] tempSelected = new int[3];
                int[] everySave = new int[]{plan.getEverySave()};

                // Codes 0, 1 and 2 start the dialog on one year, six months and three months; any
                // other code falls back to the one-year choice.
                switch (plan.getTimeLength()) {
                    case 0: //1年
                        tempSelected[0] = 1;
                        tempSelected[1] = 0;
                        tempSelected[2] = 0;
                        oneYearBG.setBackgroundResource(R.drawable.rec_rounded_corners_empty_ff5151);
                        sixMonthBG.setBackgroundResource(R.drawable.clear_img);
                        threeMonthBG.setBackgroundResource(R.drawable.clear_img);
                        oneYearCheck.setImageResource(R.drawable.check_0_green);
                        sixMonthCheck.setImageResource(R.drawable.clear_img);
                        threeMonthCheck.setImageResource(R.drawable.clear_img);
                        break;
                    case 1: //6個月
                        tempSelected[0] = 0;
                        tempSelected[1] = 1;
                        tempSelected[2] = 0;
                        oneYearBG.setBackgroundResource(R.drawable.clear_img);
                        sixMonthBG.setBackgroundResource(R.drawable.rec_rounded_corners_empty_ff5151);
                        threeMonthBG.setBackgroundResource(R.drawable.clear_img);
                        oneYearCheck.setImageResource(R.drawable.clear_img);
                        sixMonthCheck.setImageResource(R.drawable.check_0_green);
                        threeMonthCheck.setImageResource(R.drawable.clear_img);
                        break;
                    case 2: //3個月
                        tempSelected[0] = 0;
                        tempSelected[1] = 0;
                        tempSelected[2] = 1;
                        oneYearBG.setBackgroundResource(R.drawable.clear_img);
                        sixMonthBG.setBackgroundResource(R.drawable.clear_img);
                        threeMonthBG.setBackgroundResource(R.drawable.rec_rounded_corners_empty_ff5151);
                        oneYearCheck.setImageResource(R.drawable.clear_img);
                        sixMonthCheck.setImageResource(R.drawable.clear_img);
                        threeMonthCheck.setImageResource(R.drawable.check_0_green);
                        break;
                    default:
                        tempSelected[0] = 1;
                        tempSelected[1] = 0;
                        tempSelected[2] = 0;
                        oneYearBG.setBackgroundResource(R.drawable.rec_rounded_corners_empty_ff5151);
                        sixMonthBG.setBackgroundResource(R.drawable.clear_img);
                        threeMonthBG.setBackgroundResource(R.drawable.clear_img);
                        oneYearCheck.setImageResource(R.drawable.check_0_green);
                        sixMonthCheck.setImageResource(R.drawable.clear_img);
                        threeMonthCheck.setImageResource(R.drawable.clear_img);
                        break;
                }
                // Copies the starting choice so that confirmTimeLength can tell whether the user
                // changed it.
                selected[0] = tempSelected[0];
                selected[1] = tempSelected[1];
                selected[2] = tempSelected[2];
                Date current = new Date(System.currentTimeMillis());
                Calendar now = Calendar.getInstance();
                now.setTime(current);
                // The plan's start instant, to which TimeLengthCallback adds the new number of
                // days to get the finish date.
                Calendar startTime = Calendar.getInstance();
                startTime.setTime(new Date(plan.getStartDate()));
                oneYearBG.setOnClickListener(v -> selectYear(tempSelected, oneYearBG, sixMonthBG, threeMonthBG,
                        oneYearCheck, sixMonthCheck, threeMonthCheck, v));
                sixMonthBG.setOnClickListener(v -> selectSixMonths(tempSelected, oneYearBG, sixMonthBG, threeMonthBG,
                        oneYearCheck, sixMonthCheck, threeMonthCheck, v));
                threeMonthBG.setOnClickListener(v -> selectThreeMonths(tempSelected, oneYearBG, sixMonthBG, threeMonthBG,
                        oneYearCheck, sixMonthCheck, threeMonthCheck, v));
                // Every dismissal, including the one after a confirm, sets plan.everySave to
                // everySave[0]. TimeLengthCallback stores the current amount there before it
                // dismisses, so a confirmed change keeps its value.
                dialog.setOnDismissListener(dialog -> saveEverySave(everySave, dialog));
                enterLayout.setOnClickListener(v -> confirmTimeLength(tempSelected, selected, startTime, everySave, v));
                dialog.show();
                break;
            }
            case 5: { //開始日期
                // The callback reloads the plan from the repository by ID, replacing the in-memory
                // object, then updates rows 5 and 6. The finish date is shown 1 ms early, so a
                // finish instant at midnight appears as the previous calendar day.
                new PlanStartDateDialog(this, plan, (date, whichAct) -> {
                    plan = PlanRepository.getPlanById(EditAct.this, plan.getID());
                    tableData[5][1] = DateHelper.slashDateFormat.format(new Date(plan.getStartDate()));
                    tableData[6][1] = DateHelper.slashDateFormat.format(new Date(plan.getFinishDate() - 1));
                    adapter.notifyDataSetChanged();
                });
                break;
            }
            // default sits before cases 7 and 1, but a switch matches by value, so those cases are
            // still reached.
            default:
                break;
            case 7: //停用計劃
                // On confirm, the plan is flagged as disabled, saved and uploaded. Every
                // still-active saving record whose extra_2 equals the plan's server id is then
                // disabled, saved and uploaded one by one. The plan is then returned to the caller
                // with result code -100.
                EditDialogs.showStopPlanDialog(EditAct.this, plan, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        plan.setDisable(true);
                        SQLiteDatabase db = PiggybankDbHelper.getDatabase(EditAct.this);
                        DbTableHelper.updateUserPlan(db, plan);
                        UploadSyncManager.uploadPlan(EditAct.this, plan);

                        // 需再 disable 所有 parent id = 自己 的存錢紀錄
                        String selection = "extra_2" + " = ?" + " and "
                                + "disable" + " = ?";
                        // The disable column is compared with "0", so only records that are still
                        // active are selected and updated.
                        String selectionArgs[] = {plan.getServerId(), String.valueOf(0)};
                        TableSavingData savings[] = SavingRepository.querySavingsArray(EditAct.this, selection, selectionArgs);
                        for (int i = 0; i < savings.length; i++) {
                            savings[i].setDisable(true);
                            DbTableHelper.updateSavingData(db, savings[i]);
                            UploadSyncManager.uploadSaving(EditAct.this, savings[i]);
                        }
                        RefreshHelper.refresh(EditAct.this);

                        Intent intent = new Intent(EditAct.this, MenuAct.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("source", "source_act_edit");
                        bundle.putSerializable("table_plan", plan);
                        intent.putExtra("to_act_menu", bundle);
                        // -100 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the caller
                        // has to check for this exact code to see that the plan was disabled.
                        setResult(-100, intent);
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case 1: //圖示
                // The icon dialog reports the chosen image URL, and saveImageUrl saves it.
                EditDialogs.showEditImageDialog(EditAct.this, plan, imgUrl -> saveImageUrl(imgUrl));
                break;
        }
    }

    private void saveEverySave(int[] everySave, DialogInterface dialog) {
        plan.setEverySave(everySave[0]);
    }

    public static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Checks the name before saving. The name counts as free when no plan has it, or when the only
     * match is this plan's own ID. Example: plan 7 keeping its name gets IDs [7] and is allowed,
     * while IDs [3] trigger the duplicate toast.
     */
    private void saveNewName(EditText editText, AlertDialog dialog, View v) {
        if (SupportUtils.isDoubleClick()) return;
        String editText_str = editText.getText().toString();
        ArrayList<Integer> dbData = PlanRepository.getPlanIdsByName(this, editText_str);
        int redundant = 0;
        if (dbData == null || dbData.size() == 0 || (dbData.size() == 1 && dbData.get(0) == plan.getID())) {
            redundant = 0;
        } else {
            redundant = 1;
        }
        // Only a zero-length string counts as blank, and that check comes before the duplicate
        // check.
        if (editText_str.length() == 0) {
            Toast.makeText(EditAct.this, R.string.msg_toast_planName_warnBlank,
                    Toast.LENGTH_SHORT).show();
        } else if (redundant != 0) {
            Toast.makeText(EditAct.this, String.format(getString(R.string.msg_toast_planName_warnDuplicate), editText_str),
                    Toast.LENGTH_SHORT).show();
            AnalyticsHelper.logEvent(this, "編輯計畫-更改時重複");
        } else {
            plan.setName(editText_str);
            // The title bar and row 0 show at most 8 characters, while the plan stores the full
            // name.
            titleText.setText(SupportUtils.truncate(editText_str, 8));
            tableData[0][1] = SupportUtils.truncate(editText_str, 8);
            adapter = new EditListViewAdp(tableData, colors, imgTypes, inflater);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);

            /* 對資料庫進行修改 */
            SQLiteDatabase db1 = PiggybankDbHelper.getDatabase(EditAct.this);
            DbTableHelper.updateUserPlan(db1, plan);
            UploadSyncManager.uploadPlan(this, plan);
            // Keeps the plan's creation timeline entry in step with the name. Entries are looked
            // up from the plan's start date; if any exist, the first one gets the new creation
            // message. If none exist, a new entry dated at the start date is inserted and
            // uploaded.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(plan.getStartDate()));
            ArrayList<TimelineEntry> logs = LogQuery.queryBetween(this, plan.getServerId(), calendar);
            if (logs.size() != 0) {
                TimelineEntry entry = logs.get(0);
                entry.setMessage("建立『" + plan.getName() + "』");
                DbTableHelper.updateLog(db1, entry);
                UploadSyncManager.uploadLog(this, entry);
            } else {
                TimelineEntry entry = new TimelineEntry(0, plan.getID(), plan.getServerId(), "建立『"
                        + plan.getName() + "』", plan.getStartDate());
                DbTableHelper.insertLog(db1, entry);
                UploadDBMethod.uploadLogWithCallback(this, entry, null);
            }
            // The dialog closes only on success; after a blank or duplicate warning it stays open
            // so the user can fix the name.
            dialog.dismiss();
            RefreshHelper.refresh(this);
            AnalyticsHelper.logEvent(this, "編輯計畫-更改名稱");
        }
    }

    /**
     * [填入表格資料]
     */
    public final void fillTable() {
        // The size follows itemIds, giving 8 rows and 2 columns.
        tableData = new String[itemIds.length][itemIds[0].length];
        for (int i = 0; i < itemIds.length; i++) {
            for (int j = 0; j < itemIds[0].length; j++) {
                tableData[i][j] = getString(itemIds[i][j]);
            }
        }

        // The label of row 2 depends on the plan's saving period, so it replaces the fixed label
        // from itemIds.
        tableData[2][0] = getString(PlanRepository.getPeriodSaveNameResource(plan.getPeriodOfSave()));

        tableData[0][1] = SupportUtils.truncate(plan.getName(), 8);
        tableData[1][1] = plan.getImgUrl();
        tableData[2][1] = "$ " + SupportUtils.formatWithCommas(plan.getEverySave());
        tableData[3][1] = getString(PlanRepository.getTimeLengthNameResource(plan.getTimeLength()));
        tableData[4][1] = "$ " + SupportUtils.formatWithCommas(plan.getNowSaving());
        tableData[5][1] = DateHelper.slashDateFormat.format(new Date(plan.getStartDate()));
        // Row 7 has no plan value and keeps its resource text.
        tableData[6][1] = DateHelper.slashDateFormat.format(new Date(plan.getFinishDate() - 1));

        // The adapter must be attached here, before bindListeners reads listView.getCount().
        adapter = new EditListViewAdp(tableData, colors, imgTypes, inflater);
        listView.setAdapter(adapter);
    }

    /* 綁定 editAct 上所有 views */
    public final void bindViews() {
        // This inflater is passed to every EditListViewAdp built in this class and in
        // TimeLengthCallback.
        inflater = (LayoutInflater) EditAct.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleBar = findViewById(R.id.rl_edit_title_bar);
        backButton = findViewById(R.id.img_edit_title_back);
        titleText = findViewById(R.id.txt_edit_title);
        listView = (ListView) findViewById(R.id.lv_edit);

        // Uses the same 8-character truncation as row 0 and saveNewName.
        titleText.setText(SupportUtils.truncate(plan.getName(), 8));
    }

    /* 綁定 editAct 上所有事件 */
    public final void bindListeners() {
        backButton.setOnClickListener(v -> returnToDetail(v));

        // An empty list means fillTable produced no rows. The user then sees an error snackbar,
        // and the screen finishes with RESULT_CANCELED.
        if (listView.getCount() == 0) {
            SupportUtils.showSnackbar(this, "發生錯誤，請重新進入");
            this.setResult(RESULT_CANCELED);
            this.finish();
        }

        /* lv_edit on row click */
        listView.setOnItemClickListener((parent, view, position, id) ->
                onRowClick(parent, view, position, id));
    }

}
