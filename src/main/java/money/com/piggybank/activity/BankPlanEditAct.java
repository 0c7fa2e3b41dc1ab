/*
 * Shows a plan's details as an eight-row list and lets the user rename it, change its category
 * icon, pass it to a further edit flow run by BankActionHelper, or stop it. onCreate runs four
 * steps in order: readIntentData picks the plan from the launching intent, bindViews needs that
 * plan for the titles, populateTable turns it into the adapter's table, and setupListeners wires
 * row and back clicks. Renaming and category changes only change the in-memory plan. The top-left
 * back button hands the plan back to the caller with RESULT_OK, while the further-edit and stop
 * flows finish with result code -102.
 */
package money.com.piggybank.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Date;

import app.log.PlanRepository;
import app.support.SupportUtils;

import money.com.piggybank.R;
import money.com.piggybank.adapter.EditListViewAdp;
import money.com.piggybank.config.IntentCode;
import money.com.piggybank.dialog.EditDialogs;
import money.com.piggybank.dialog.DialogHelper;
import money.com.piggybank.helper.BankActionHelper;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

public class BankPlanEditAct extends AppCompatActivity {
    public static final String TAG = "BankPlanEditAct";
    @BindView(R.id.tv_back_msg)
    public TextView tv_back_msg;
    public LayoutInflater layoutInflater;

    public RelativeLayout titleBarLayout;
    public LinearLayout backLayout;
    public ImageView backImage;
    public TextView titleView;
    public ListView planListView;

    public EditListViewAdp adapter;

    /**
     * Set in readIntentData from the request code: MENU for 5607 and ERROR_EXCEPTION for any other
     * value.
     */
    public IntentCode.ActOption actOption;
    /**
     * The plan being edited; the rename and category dialogs change it in place, and
     * DisableConfirmCallback reads it directly through this field.
     */
    public TablePlan plan;

    public String originalName;

    /**
     * Title and default content string resources, one pair per list row; populateTable overwrites
     * row 2's title and the content of rows 0 to 6, so only row 7 keeps its resource content.
     */
    public int itemResIds[][] = {{R.string.listData_editAct_item_0, R.string.listData_editAct_content_0},
            {R.string.listData_editAct_item_1, R.string.listData_editAct_content_1},
            {R.string.listData_editAct_item_2, R.string.listData_editAct_content_2},
            {R.string.listData_editAct_item_3, R.string.listData_editAct_content_3},
            {R.string.listData_editAct_item_4, R.string.listData_editAct_content_4},
            {R.string.listData_editAct_item_5_old, R.string.listData_editAct_content_5_old},
            {R.string.listData_editAct_item_6_old, R.string.listData_editAct_content_6_old},
            {R.string.listData_editAct_item_7_old, R.string.listData_editAct_content_7_old}};
    public String[][] tableData;
    /**
     * Text color per row, matched to rows by index; rows 2 and 4, the every-save amount and the
     * current saving, are drawn in red.
     */
    public String itemColors[] = {"#808080", "#808080", "#ff5151", "#808080", "#ff5151", "#808080", "#808080", "#808080"};
    /**
     * Only rows 0 and 1 get the EDIT image, which matches the two rows whose clicks open the edit
     * dialog.
     */
    public EditListViewAdp.imgType imgTypes[] = {EditListViewAdp.imgType.EDIT, EditListViewAdp.imgType.EDIT, EditListViewAdp.imgType.NONE, EditListViewAdp.imgType.NONE,
            EditListViewAdp.imgType.NONE, EditListViewAdp.imgType.NONE, EditListViewAdp.imgType.NONE, EditListViewAdp.imgType.NONE,
            EditListViewAdp.imgType.NONE};

    public enum listOption {NAME, EVERYSAVING, TIMELEN, NOWSAVING, STARTDATE, FINISHDATE, HINTPERIOD, DISABLE}

    public static String getTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_edit);
        AnalyticsHelper.logScreenView(this,"iLEO - 編輯頁");
        ButterKnife.bind(this);

        readIntentData();
        bindViews();
        populateTable();
        setupListeners();
    }

    /**
     * Each request code accepts one expected source: 5607 expects the menu screen and any other
     * code expects the plan detail screen. When the source matches, the serialized plan in the
     * bundle is used; any other non-null source gets a fresh default plan from PlanRepository.
     */
    public final void readIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("to_act_edit");
        String source = bundle.getString("source");
        int reqCode = intent.getIntExtra("ex_key_req_code", -1);

        if (reqCode == 5607) {
            actOption = IntentCode.ActOption.MENU;
            if (source != null) {
                if (source.equals("source_act_menu")) {
                    plan = (TablePlan) bundle.getSerializable("table_plan");
                } else {
                    plan = PlanRepository.createDefaultPlan(this);
                }
            }
        } else {
            actOption = IntentCode.ActOption.ERROR_EXCEPTION;
            if (source != null) {
                if (source.equals("source_act_plan_detail")) {
                    plan = (TablePlan) bundle.getSerializable("table_plan");
                } else {
                    plan = PlanRepository.createDefaultPlan(this);
                }
            }
        }
        // Keeps the name as loaded, before any rename in this screen changes plan.
        originalName = plan.getName();
    }

    public final void bindViews() {
        layoutInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleBarLayout = (RelativeLayout) findViewById(R.id.rl_edit_title_bar);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        backImage = (ImageView) findViewById(R.id.img_detail_back);
        titleView = (TextView) findViewById(R.id.tv_edit_title);
        planListView = (ListView) findViewById(R.id.lv_edit);

        // The title bar shows at most 8 characters of the name, while the back message shows it in
        // full.
        titleView.setText(SupportUtils.truncate(plan.getName(), 8));
        tv_back_msg.setText(plan.getName());
    }

    public final void populateTable() {
        // Builds an 8 by 2 table: column 0 is the row title and column 1 its content, both first
        // filled from itemResIds.
        tableData = new String[itemResIds.length][itemResIds[0].length];
        for (int i = 0; i < itemResIds.length; i++) {
            for (int j = 0; j < itemResIds[0].length; j++) {
                tableData[i][j] = getString(itemResIds[i][j]);
            }
        }
        // Row 2's title names the saving period, so it comes from the plan's period rather than a
        // fixed resource.
        tableData[2][0] =
                getString(PlanRepository.getPeriodSaveNameResource(plan.getPeriodOfSave()));
        tableData[0][1] = SupportUtils.truncate(plan.getName(), 8);
        tableData[1][1] = plan.getImgUrl();
        tableData[2][1] =
                "$ " + SupportUtils.formatWithCommas(plan.getEverySave());
        tableData[3][1] =
                getString(PlanRepository.getTimeLengthNameResource(plan.getTimeLength()));
        tableData[4][1] =
                "$ " + SupportUtils.formatWithCommas(plan.getNowSaving());
        tableData[5][1] =
                DateHelper.slashDateFormat.format(new Date(plan.getStartDate()));

        // One millisecond is subtracted so that a finish time lying exactly on a day boundary
        // displays as the day before; for example a finish at the first instant of the 11th shows
        // as the 10th when the format shows only the date.
        Date endDate = new Date(plan.getFinishDate() - 1);
        tableData[6][1] =
                DateHelper.slashDateFormat.format(endDate);

        adapter = new EditListViewAdp(tableData, itemColors, imgTypes, layoutInflater);
        planListView.setAdapter(adapter);
    }

    public final void setupListeners() {
        // With no rows the screen cannot be edited, so it reports an error and closes with
        // RESULT_CANCELED.
        if (planListView.getCount() == 0) {
            SupportUtils.showSnackbar(BankPlanEditAct.this, "發生錯誤，請重新進入");
            setResult(RESULT_CANCELED);
            finish();
        }
        planListView.setOnItemClickListener((adapterView, v, i, l) -> {
            if (SupportUtils.isDoubleClick()) return;
            // Only rows 0, 1 and 7 react; clicks on every other row are ignored. Rows 0 and 1 both
            // open the same two-option dialog.
            switch (i) {
                case 0: // name
                    showEditOptionsDialog();
                    break;
                case 1: // category
                    showEditOptionsDialog();
                    break;
                case 7: // 中止計畫
                    // When showPlanTypeMessage returns true it has already shown its own message,
                    // and the stop dialog is not opened.
                    if (BankActionHelper.showPlanTypeMessage(BankPlanEditAct.this, plan))
                        return;

                    EditDialogs.showStopPlanIleoDialog(BankPlanEditAct.this, plan, new DisableConfirmCallback(BankPlanEditAct.this));
                    break;
            }
        });

        // Returns the possibly renamed or re-categorized plan to the caller under the same bundle
        // keys the detail screen reads, tagged with source_act_edit.
        backLayout.setOnClickListener((v) -> {
            if (SupportUtils.isDoubleClick()) return;
            AnalyticsHelper.logEvent(this,"iLEO - 編輯計畫-使用左上back");
            Intent intent = new Intent(BankPlanEditAct.this, PlanDetailAct.class);
            Bundle bundle = new Bundle();
            bundle.putString("source", "source_act_edit");
            bundle.putSerializable("table_plan", plan);
            intent.putExtra("to_act_plan_detail", bundle);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // The system back path sets no result, so the caller gets Android's default
        // RESULT_CANCELED and no plan data.
        super.onBackPressed();
        AnalyticsHelper.logEvent(this,"iLEO - 編輯計畫-使用原生back");
    }

    public final void showEditOptionsDialog() {
        // The same plan-type check as the stop row; a true result means editing is blocked for
        // this plan.
        if (BankActionHelper.showPlanTypeMessage(this, plan))
            return;

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_edit_two_option);

        TextView tvName = (TextView) dialog.findViewById(R.id.tv_edit_name);
        TextView tvCategory = (TextView) dialog.findViewById(R.id.tv_edit_catgory);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tvEdit = (TextView) dialog.findViewById(R.id.tv_ok);

        //狀態圖片
        ImageView ivName = (ImageView) dialog.findViewById(R.id.iv_edit1);
        ImageView ivCategory = (ImageView) dialog.findViewById(R.id.iv_edit2);

        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        String temp = plan.getName();
        SpannableStringBuilder spanName = new SpannableStringBuilder(temp);
        UnderlineSpan underline_title = new UnderlineSpan(); //設定底線
        spanName.setSpan(underline_title, 0, temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //設定底線

        tvName.setText(spanName);

        temp = plan.getCategoryName(this);
        // The five characters of "[img]" are only a placeholder for the icon span, followed by
        // three spaces, so the category name starts at index 8.
        SpannableStringBuilder spanCategory = new SpannableStringBuilder("[img]" + "   " + temp);
        UnderlineSpan underline_category = new UnderlineSpan(); //設定底線

        Drawable draCategory = getResources().getDrawable(PlanRepository.getIconResource(plan.getImgUrl()));
        // An ImageSpan needs explicit bounds to take up space; the icon is drawn as a 60 by 60
        // pixel square.
        draCategory.setBounds(0, 0, 60, 60);
        ImageSpan span = new ImageSpan(draCategory, ImageSpan.ALIGN_BASELINE);

        spanCategory.setSpan(span, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The underline covers only the category name: for a 6-letter name the text is 14
        // characters long and the span runs from 8 to 6 + 5 + 3 = 14.
        spanCategory.setSpan(underline_category, 8, temp.length() + 5 + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //設定底線

        tvCategory.setText(spanCategory);

        View.OnClickListener openChangeNameDialog = (v) -> showNameEditDialog(tvName, v);
        View.OnClickListener openChangeCategoryDialog = (v) -> showImagePicker(tvCategory, v);
        tvName.setOnClickListener(openChangeNameDialog);
        ivName.setOnClickListener(openChangeNameDialog);
        tvCategory.setOnClickListener(openChangeCategoryDialog);
        ivCategory.setOnClickListener(openChangeCategoryDialog);

        tvCancel.setOnClickListener((v) -> {
            dismissDialog(dialog, v);
        });

        // The OK button does not save anything here; it asks for confirmation before handing off
        // to BankActionHelper.
        tvEdit.setOnClickListener((v) -> {
            showGoBankConfirm(dialog, v);
        });

        dialog.show();

    }

    private void showGoBankConfirm(Dialog parentDialog, View v) {
        String msg = getResources().getString(R.string.dlg_msg_iLeo_goBank_edit);
        DialogHelper.showTwoOptionAlert(this, "", msg,
                getResources().getString(R.string.btn_msg_cancel),
                getResources().getString(R.string.dlg_ok), confirm -> onConfirmDisable(parentDialog, confirm));
    }

    /**
     * Both answers close the two-option dialog; only a true answer goes on to the further edit
     * flow.
     */
    private void onConfirmDisable(Dialog parentDialog, boolean staySame) {
        if(!staySame) {
            parentDialog.dismiss();
            return;
        }
        parentDialog.dismiss();
        BankActionHelper.openEditPlan(this, plan, result -> onDisableResult(result));
    }

    /**
     * A true result closes this screen with -102, the same code the stop flow uses, and a false
     * result leaves the screen open.
     */
    private void onDisableResult(boolean result) {
        if(result) {
            setResult(-102);
            finish();
        }

    }

    private void showImagePicker(TextView target, View v) {
        EditDialogs.showEditImageDialog(this, plan, (url) -> showPlanImage(target, url));
    }

    private void showPlanImage(TextView target, String url) {
        // The image URL is stored first, because both the category name and the icon below are
        // derived from it.
        plan.setImgUrl(url);
        String category = plan.getCategoryName(this);
        SpannableStringBuilder spanCategory = new SpannableStringBuilder("[img]" + "   " + category);
        UnderlineSpan underline_category = new UnderlineSpan(); //設定底線

        Drawable draCategory = getResources().getDrawable(PlanRepository.getIconResource(plan.getImgUrl()));
        draCategory.setBounds(0, 0, 60, 60);
        ImageSpan span = new ImageSpan(draCategory, ImageSpan.ALIGN_BASELINE);

        spanCategory.setSpan(span, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanCategory.setSpan(underline_category, 8, category.length() + 5 + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //設定底線

        target.setText(spanCategory);
        // Logs the category by its icon index; logCategoryChange ignores indices outside 0 to 11.
        logCategoryChange(PlanRepository.getIconIndex(plan.getImgUrl()));
    }

    private void showNameEditDialog(TextView target, View v) {
        AnalyticsHelper.logScreenView(this,"iLEO -編輯名稱");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View child = getLayoutInflater().inflate(R.layout.dialog_edit_projectname, null);
        builder.setView(child);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        LinearLayout btnLayout = (LinearLayout) child.findViewById(R.id.ll_dialog_editname_enter);
        EditText edtxt_edit_name = (EditText) child.findViewById(R.id.edtxt_dialog_editname);
        ImageView btnCancel = (ImageView) child.findViewById(R.id.img_edit_proj_name_cancel);

        edtxt_edit_name.setText(plan.getName());
        // Puts the cursor after the current name so typing appends to it.
        edtxt_edit_name.setSelection(plan.getName().length());
        TextView tvTitle = (TextView) child.findViewById(R.id.txt_dialog_editimg_title);
        // Only the Default and Darker styles recolor the title and button; any other style keeps
        // the layout's own look.
        switch (TopicStyleHelper.loadTopicStyle(this)) {
            case Default:
                tvTitle.setTextColor(getResources().getColor(R.color.style_default_calendar_red_light_0));
                btnLayout.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default);
                break;
            case Darker:
                tvTitle.setTextColor(getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                btnLayout.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker);
                break;

        }

        btnCancel.setOnClickListener((view) -> dismissAlertDialog(dialog, view));
        btnLayout.setOnClickListener((view) -> confirmPlanName(edtxt_edit_name, target, dialog, view));
        dialog.show();
    }

    private void confirmPlanName(EditText targetText, TextView displayText, AlertDialog dialog, View v) {
        if (SupportUtils.isDoubleClick()) return;

        boolean isNew;
        String inputName = targetText.getText().toString();
        // A name counts as new when no plan has it, or when the only plan with it is this one, so
        // saving the unchanged name is allowed. For example, if two plans carry the typed name,
        // isNew is false.
        ArrayList<Integer> mids = PlanRepository.getPlanIdsByName(BankPlanEditAct.this, inputName);
        if (mids == null || mids.size() == 0) {
            isNew = true;
        } else if (mids.size() == 1 && mids.get(0) == plan.getID()) {
            isNew = true;
        } else {
            isNew = false;

        }

        // An empty name is rejected after the lookup and the dialog stays open.
        if (inputName.length() == 0) {
            Toast.makeText(BankPlanEditAct.this, R.string.msg_toast_planName_warnBlank, Toast.LENGTH_SHORT).show();
            return;
        }

        // Success updates the plan and the two-option dialog's name only; the title bar and back
        // message keep the old name. On a duplicate the dialog stays open for another try.
        if (isNew) {
            plan.setName(inputName);
            displayText.setText(inputName);
            dialog.dismiss();
            AnalyticsHelper.logEvent(this,"iLEO - 編輯計畫-更改名稱");
        }else {
            Toast.makeText(BankPlanEditAct.this,
                    String.format(getString(R.string.msg_toast_planName_warnDuplicate), inputName),
                    Toast.LENGTH_SHORT).show();
            AnalyticsHelper.logEvent(this,"iLEO - 編輯計畫-更改時重複");
        }
    }

    private void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void dismissAlertDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Maps icon indices 0 to 11 to one analytics event each; any other index logs nothing.
     */
    public final void logCategoryChange(int category) {
        switch (category) {
            case 0:
                AnalyticsHelper.logEvent(this,"iLEO - 編輯計畫-更改為儲蓄");
                break;
            case 1:
                AnalyticsHelper.logEvent(this,"iLEO - 編輯計畫-更改為投資");
                break;
            case 2:
                AnalyticsHelper.logEvent(this,"iLEO - 編輯計畫-更改為禮物");
                break;
            case 3:
                AnalyticsHelper.logEvent(this,"iLEO - 編輯計畫-更改為美食");
                break;
            case 4:
                AnalyticsHelper.logEvent(this,"iLEO - 編輯計畫-更改為家庭");
                break;
            case 5:
                AnalyticsHelper.logEvent(this,"iLEO - 編輯計畫-更改為寵物");
                break;
            case 6:
                AnalyticsHelper.logEvent(this,"iLEO - 編輯計畫-更改為學習");
                break;
            case 7:
                AnalyticsHelper.logEvent(this,"iLEO - 編輯計畫-更改為人生");
                break;
            case 8:
                AnalyticsHelper.logEvent(this,"iLEO - 編輯計畫-更改為健身");
                break;
            case 9:
                AnalyticsHelper.logEvent(this,"iLEO - 編輯計畫-更改為旅行");
                break;
            case 10:
                AnalyticsHelper.logEvent(this,"iLEO - 編輯計畫-更改為美妝");
                break;
            case 11:
                AnalyticsHelper.logEvent(this,"iLEO - 編輯計畫-更改為音樂");
                break;
        }
    }

}
