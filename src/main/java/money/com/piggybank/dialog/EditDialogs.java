/*
 * Builds and shows the plan-editing dialogs: a twelve-option image picker, two stop-plan
 * confirmations, an edit-success prompt and a generic warning. Each show method inflates a layout
 * and creates an AlertDialog with a transparent window background. It colors the title and confirm
 * control by the stored topic style, fills the texts, then wires click listeners to the static
 * handlers below. Those handlers receive the dialog and any state they need as arguments. The
 * image picker keeps its current choice in a one-element int array shared by its option handlers
 * and its confirm handler. The other dialogs report through ConfirmCallback, or, for the success
 * prompt, by setting a result on the activity and finishing it.
 */
package money.com.piggybank.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import callback.ConfirmCallback;
import callback.OnImageSelectListener;

import log.ErrorReporter;

import money.com.piggybank.R;
import money.com.piggybank.activity.MenuAct;
import money.com.piggybank.activity.PlanDetailAct;
import money.com.piggybank.config.IntentCode;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

import app.support.SupportUtils;

/**
 * Only static methods and no fields, so nothing is shared between dialogs; each dialog's state
 * lives in locals captured by its listener lambdas.
 */
public class EditDialogs {

    /**
     * Opens the picker with the plan's current image preselected and calls onImageSelectListener
     * only when the confirm area is tapped; cancel and outside taps close it without a callback.
     */
    public static void showEditImageDialog(Activity mAct, TablePlan mPlan, OnImageSelectListener onImageSelectListener) {

        // Screen_View
        AnalyticsHelper.logScreenView(mAct, "-編輯類型");

        AlertDialog.Builder dialog = new AlertDialog.Builder(mAct);
        dialog.setCancelable(true);
        LayoutInflater inflater = mAct.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_edit_projectimg, null);
        // The three arrays are index-aligned: slot n in each belongs to option n, and the same n
        // is the number in the image name and the value kept in the shared selection array.
        ConstraintLayout[] cl_editimg_op = {
                view.findViewById(R.id.cl_dialog_editimg_op0),
                view.findViewById(R.id.cl_dialog_editimg_op1),
                view.findViewById(R.id.cl_dialog_editimg_op2),
                view.findViewById(R.id.cl_dialog_editimg_op3),
                view.findViewById(R.id.cl_dialog_editimg_op4),
                view.findViewById(R.id.cl_dialog_editimg_op5),
                view.findViewById(R.id.cl_dialog_editimg_op6),
                view.findViewById(R.id.cl_dialog_editimg_op7),
                view.findViewById(R.id.cl_dialog_editimg_op8),
                view.findViewById(R.id.cl_dialog_editimg_op9),
                view.findViewById(R.id.cl_dialog_editimg_op10),
                view.findViewById(R.id.cl_dialog_editimg_op11)};
        ImageView[] img_editimg_op = {
                view.findViewById(R.id.img_dialog_editimg_option0),
                view.findViewById(R.id.img_dialog_editimg_option1),
                view.findViewById(R.id.img_dialog_editimg_option2),
                view.findViewById(R.id.img_dialog_editimg_option3),
                view.findViewById(R.id.img_dialog_editimg_option4),
                view.findViewById(R.id.img_dialog_editimg_option5),
                view.findViewById(R.id.img_dialog_editimg_option6),
                view.findViewById(R.id.img_dialog_editimg_option7),
                view.findViewById(R.id.img_dialog_editimg_option8),
                view.findViewById(R.id.img_dialog_editimg_option9),
                view.findViewById(R.id.img_dialog_editimg_option10),
                view.findViewById(R.id.img_dialog_editimg_option11)};
        TextView[] txt_editimg_op = {
                view.findViewById(R.id.txt_dialog_editimg_op0),
                view.findViewById(R.id.txt_dialog_editimg_op1),
                view.findViewById(R.id.txt_dialog_editimg_op2),
                view.findViewById(R.id.txt_dialog_editimg_op3),
                view.findViewById(R.id.txt_dialog_editimg_op4),
                view.findViewById(R.id.txt_dialog_editimg_op5),
                view.findViewById(R.id.txt_dialog_editimg_op6),
                view.findViewById(R.id.txt_dialog_editimg_op7),
                view.findViewById(R.id.txt_dialog_editimg_op8),
                view.findViewById(R.id.txt_dialog_editimg_op9),
                view.findViewById(R.id.txt_dialog_editimg_op10),
                view.findViewById(R.id.txt_dialog_editimg_op11)};
        ImageView img_cancel = view.findViewById(R.id.img_edit_proj_img_cancel);
        LinearLayout ll_enter = view.findViewById(R.id.ll_dialog_editimg_enter);
        TextView txt_title = view.findViewById(R.id.txt_dialog_editimg_title);


        // 預設樣式
        TopicStyleHelper.TOPIC mTopic = TopicStyleHelper.loadTopicStyle(mAct);

        // Only the two listed topics restyle the title color and confirm background; any other
        // topic value leaves the layout's own styling.
        switch (mTopic) {
            case Default:
                txt_title.setTextColor(mAct.getResources().getColor(R.color.style_default_calendar_red_light_0));
                ll_enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default);
                break;
            case Darker:
                txt_title.setTextColor(mAct.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                ll_enter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker);
                break;
        }


        //取得圖片Id
        String _img_url = mPlan.getImgUrl();
        // Stays 0 when the image name cannot be parsed, so the picker then preselects the first
        // option.
        int _img_id_last = 0;
        // The number after the first underscore is the option index, e.g. "drawable_5" splits to
        // ["drawable", "5"] and gives 5; any text before it is not checked.
        String[] _img_split = _img_url.split("_");

        try {
            // A name with no underscore makes index 1 out of range, and "drawable_x" fails
            // parsing; both land in the catch, are reported through ErrorReporter, and keep the
            // index at 0.
            _img_id_last = Integer.parseInt(_img_split[1]);
        } catch (Exception e) {
            e.printStackTrace();

            ErrorReporter mErrPorter = ErrorReporter.getInstance();
            mErrPorter.log(e.toString());
        }

        //顯示目前計畫的圖片選項
        img_editimg_op[0]
                .setBackgroundResource(0);  //取消第一個選項背景
        // Option 0 is reset before the current option is highlighted, so when the index is 0 the
        // highlight set here wins, and otherwise option 0 ends up plain.
        img_editimg_op[_img_id_last]
                .setBackgroundResource(R.drawable.btn_bg_edit_img);  //設定目前選項背景
        txt_editimg_op[0].setTextColor(Color.GRAY);   //取消第一個選項字體變紅
        // The selected option shows the red text color; unselected ones are set to gray, as the
        // option handlers do on each tap.
        txt_editimg_op[_img_id_last].setTextColor(mAct.getResources().getColor(R.color.piggy_red_light_1));  //設定目前選項字體為紅色

        //創建一個長度為一的陣列，讓資料可以在onClick中被修改
        final int[] i = {_img_id_last};

        dialog.setView(view);

        final AlertDialog alertDialog = dialog.create();
        //等於沒加一樣
        alertDialog.setCancelable(true);
        // Clears the default window background so only the inflated layout's own drawing shows
        // around the content.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Cancel only dismisses; the selection array is dropped with the dialog and the listener
        // is never called.
        img_cancel.setOnClickListener(v -> onEditImageCancel(alertDialog, v));

        // The confirm handler reads i[0] at tap time, so it sees the latest option tapped, not the
        // value chosen when the dialog opened.
        ll_enter.setOnClickListener(v -> onEditImageConfirm(i, onImageSelectListener, alertDialog, v));

        // Every option listener gets the same arrays and the same i, which is how a tap on one
        // option can clear the highlight of whichever option was selected before.
        cl_editimg_op[0].setOnClickListener(v -> selectImageOption0(img_editimg_op, i, txt_editimg_op, mAct, v));

        cl_editimg_op[1].setOnClickListener(v -> selectImageOption1(img_editimg_op, i, txt_editimg_op, mAct, v));

        cl_editimg_op[2].setOnClickListener(v -> selectImageOption2(img_editimg_op, i, txt_editimg_op, mAct, v));

        cl_editimg_op[3].setOnClickListener(v -> selectImageOption3(img_editimg_op, i, txt_editimg_op, mAct, v));

        cl_editimg_op[4].setOnClickListener(v -> selectImageOption4(img_editimg_op, i, txt_editimg_op, mAct, v));

        cl_editimg_op[5].setOnClickListener(v -> selectImageOption5(img_editimg_op, i, txt_editimg_op, mAct, v));

        cl_editimg_op[6].setOnClickListener(v -> selectImageOption6(img_editimg_op, i, txt_editimg_op, mAct, v));

        cl_editimg_op[7].setOnClickListener(v -> selectImageOption7(img_editimg_op, i, txt_editimg_op, mAct, v));

        cl_editimg_op[8].setOnClickListener(v -> selectImageOption8(img_editimg_op, i, txt_editimg_op, mAct, v));

        cl_editimg_op[9].setOnClickListener(v -> selectImageOption9(img_editimg_op, i, txt_editimg_op, mAct, v));

        cl_editimg_op[10].setOnClickListener(v -> selectImageOption10(img_editimg_op, i, txt_editimg_op, mAct, v));

        cl_editimg_op[11].setOnClickListener(v -> selectImageOption11(img_editimg_op, i, txt_editimg_op, mAct, v));

        // The dialog stays cancelable, so back or an outside tap also closes it without reporting
        // a choice.
        alertDialog.show();
    }

    public static void onEditImageCancel(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    /**
     * Turns the stored index into an image name of the form "drawable_n" and hands it to the
     * listener before dismissing; a repeated tap flagged by SupportUtils.isDoubleClick is ignored
     * so the listener is not called twice.
     */
    public static void onEditImageConfirm(int[] i, OnImageSelectListener onImageSelectListener, AlertDialog alertDialog, View v) {
        if (SupportUtils.isDoubleClick())
            return;

        // Index 7, for example, yields "drawable_7", which the parsing in showEditImageDialog
        // reads back as 7 when the dialog opens again for that plan.
        switch (i[0]) {
            case 0:
                onImageSelectListener.onImageSelected("drawable_0");
                alertDialog.dismiss();
                break;
            case 1:
                onImageSelectListener.onImageSelected("drawable_1");
                alertDialog.dismiss();
                break;
            case 2:
                onImageSelectListener.onImageSelected("drawable_2");
                alertDialog.dismiss();
                break;
            case 3:
                onImageSelectListener.onImageSelected("drawable_3");
                alertDialog.dismiss();
                break;
            case 4:
                onImageSelectListener.onImageSelected("drawable_4");
                alertDialog.dismiss();
                break;
            case 5:
                onImageSelectListener.onImageSelected("drawable_5");
                alertDialog.dismiss();
                break;
            case 6:
                onImageSelectListener.onImageSelected("drawable_6");
                alertDialog.dismiss();
                break;
            case 7:
                onImageSelectListener.onImageSelected("drawable_7");
                alertDialog.dismiss();
                break;
            case 8:
                onImageSelectListener.onImageSelected("drawable_8");
                alertDialog.dismiss();
                break;
            case 9:
                onImageSelectListener.onImageSelected("drawable_9");
                alertDialog.dismiss();
                break;
            case 10:
                onImageSelectListener.onImageSelected("drawable_10");
                alertDialog.dismiss();
                break;
            case 11:
                onImageSelectListener.onImageSelected("drawable_11");
                alertDialog.dismiss();
                break;
            // Any index outside 0 to 11 falls back to "drawable_0".
            default:
                onImageSelectListener.onImageSelected("drawable_0");
                alertDialog.dismiss();
        }
    }

    /**
     * Moves the highlight from the previously selected option to option 0 and records 0 as the
     * selection; the other selectImageOption methods do the same for their own index.
     */
    public static void selectImageOption0(ImageView[] img_editimg_op, int[] i, TextView[] txt_editimg_op, Activity mAct, View v) {
        // These lines must run before i[0] is overwritten, because they use the old index to find
        // the option to clear; tapping the already selected option clears then re-highlights it,
        // leaving it selected.
        img_editimg_op[i[0]].setBackgroundResource(0);  //取消其他項的背景
        img_editimg_op[0].setBackgroundResource(R.drawable.btn_bg_edit_img);  //設定目前選項背景
        txt_editimg_op[i[0]].setTextColor(Color.GRAY);  //將其他項字體顏色變回灰色
        txt_editimg_op[0].setTextColor(mAct.getResources().getColor(R.color.piggy_red_light_1));  //將字體變為紅色
        // Writing into the shared array is what lets onEditImageConfirm see this choice later.
        i[0] = 0;  //將資料帶回dialog內
    }

    /**
     * Same steps as option 0, with 1 as the target index.
     */
    public static void selectImageOption1(ImageView[] img_editimg_op, int[] i, TextView[] txt_editimg_op, Activity mAct, View v) {
        img_editimg_op[i[0]].setBackgroundResource(0);
        img_editimg_op[1].setBackgroundResource(R.drawable.btn_bg_edit_img);
        txt_editimg_op[i[0]].setTextColor(Color.GRAY);
        txt_editimg_op[1].setTextColor(mAct.getResources().getColor(R.color.piggy_red_light_1));
        i[0] = 1;
    }

    public static void selectImageOption2(ImageView[] img_editimg_op, int[] i, TextView[] txt_editimg_op, Activity mAct, View v) {
        img_editimg_op[i[0]].setBackgroundResource(0);
        img_editimg_op[2].setBackgroundResource(R.drawable.btn_bg_edit_img);
        txt_editimg_op[i[0]].setTextColor(Color.GRAY);
        txt_editimg_op[2].setTextColor(mAct.getResources().getColor(R.color.piggy_red_light_1));
        i[0] = 2;
    }

    public static void selectImageOption3(ImageView[] img_editimg_op, int[] i, TextView[] txt_editimg_op, Activity mAct, View v) {
        img_editimg_op[i[0]].setBackgroundResource(0);
        img_editimg_op[3].setBackgroundResource(R.drawable.btn_bg_edit_img);
        txt_editimg_op[i[0]].setTextColor(Color.GRAY);
        txt_editimg_op[3].setTextColor(mAct.getResources().getColor(R.color.piggy_red_light_1));
        i[0] = 3;
    }

    public static void selectImageOption4(ImageView[] img_editimg_op, int[] i, TextView[] txt_editimg_op, Activity mAct, View v) {
        img_editimg_op[i[0]].setBackgroundResource(0);
        img_editimg_op[4].setBackgroundResource(R.drawable.btn_bg_edit_img);
        txt_editimg_op[i[0]].setTextColor(Color.GRAY);
        txt_editimg_op[4].setTextColor(mAct.getResources().getColor(R.color.piggy_red_light_1));
        i[0] = 4;
    }

    public static void selectImageOption5(ImageView[] img_editimg_op, int[] i, TextView[] txt_editimg_op, Activity mAct, View v) {
        img_editimg_op[i[0]].setBackgroundResource(0);
        img_editimg_op[5].setBackgroundResource(R.drawable.btn_bg_edit_img);
        txt_editimg_op[i[0]].setTextColor(Color.GRAY);
        txt_editimg_op[5].setTextColor(mAct.getResources().getColor(R.color.piggy_red_light_1));
        i[0] = 5;
    }

    public static void selectImageOption6(ImageView[] img_editimg_op, int[] i, TextView[] txt_editimg_op, Activity mAct, View v) {
        img_editimg_op[i[0]].setBackgroundResource(0);
        img_editimg_op[6].setBackgroundResource(R.drawable.btn_bg_edit_img);
        txt_editimg_op[i[0]].setTextColor(Color.GRAY);
        txt_editimg_op[6].setTextColor(mAct.getResources().getColor(R.color.piggy_red_light_1));
        i[0] = 6;
    }

    public static void selectImageOption7(ImageView[] img_editimg_op, int[] i, TextView[] txt_editimg_op, Activity mAct, View v) {
        img_editimg_op[i[0]].setBackgroundResource(0);
        img_editimg_op[7].setBackgroundResource(R.drawable.btn_bg_edit_img);
        txt_editimg_op[i[0]].setTextColor(Color.GRAY);
        txt_editimg_op[7].setTextColor(mAct.getResources().getColor(R.color.piggy_red_light_1));
        i[0] = 7;
    }

    public static void selectImageOption8(ImageView[] img_editimg_op, int[] i, TextView[] txt_editimg_op, Activity mAct, View v) {
        img_editimg_op[i[0]].setBackgroundResource(0);
        img_editimg_op[8].setBackgroundResource(R.drawable.btn_bg_edit_img);
        txt_editimg_op[i[0]].setTextColor(Color.GRAY);
        txt_editimg_op[8].setTextColor(mAct.getResources().getColor(R.color.piggy_red_light_1));
        i[0] = 8;
    }

    public static void selectImageOption9(ImageView[] img_editimg_op, int[] i, TextView[] txt_editimg_op, Activity mAct, View v) {
        img_editimg_op[i[0]].setBackgroundResource(0);
        img_editimg_op[9].setBackgroundResource(R.drawable.btn_bg_edit_img);
        txt_editimg_op[i[0]].setTextColor(Color.GRAY);
        txt_editimg_op[9].setTextColor(mAct.getResources().getColor(R.color.piggy_red_light_1));
        i[0] = 9;
    }

    public static void selectImageOption10(ImageView[] img_editimg_op, int[] i, TextView[] txt_editimg_op, Activity mAct, View v) {
        img_editimg_op[i[0]].setBackgroundResource(0);
        img_editimg_op[10].setBackgroundResource(R.drawable.btn_bg_edit_img);
        txt_editimg_op[i[0]].setTextColor(Color.GRAY);
        txt_editimg_op[10].setTextColor(mAct.getResources().getColor(R.color.piggy_red_light_1));
        i[0] = 10;
    }

    /**
     * Highest option; the arrays hold twelve entries, indices 0 to 11.
     */
    public static void selectImageOption11(ImageView[] img_editimg_op, int[] i, TextView[] txt_editimg_op, Activity mAct, View v) {
        img_editimg_op[i[0]].setBackgroundResource(0);
        img_editimg_op[11].setBackgroundResource(R.drawable.btn_bg_edit_img);
        txt_editimg_op[i[0]].setTextColor(Color.GRAY);
        txt_editimg_op[11].setTextColor(mAct.getResources().getColor(R.color.piggy_red_light_1));
        i[0] = 11;
    }


    /**
     * Asks the user to confirm stopping the plan; confirmCallback.onConfirm runs only from the
     * confirm text, while cancel, back and outside taps just close the dialog.
     */
    public static void showStopPlanDialog(Activity mAct, TablePlan mPlan, ConfirmCallback confirmCallback) {

        // Screen_View
        AnalyticsHelper.logScreenView(mAct, "-中止計畫");

        //StopPlan_DialogView
        AlertDialog.Builder dialog = new AlertDialog.Builder(mAct);
        LayoutInflater inflater = mAct.getLayoutInflater();
        View view_ = inflater.inflate(R.layout.dialog_message_warning, null);
        dialog.setView(view_);
        AlertDialog alertDialog = dialog.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(true);
        // The dismiss listener is a no-op, so closing without confirming reports nothing to the
        // caller.
        alertDialog.setOnDismissListener(EditDialogs::onStopDialogDismiss);

        //Init views
        RelativeLayout rl_dialog_warn = view_.findViewById(R.id.rl_dialog_warn);
        RelativeLayout rl_dialog_warn_title = view_.findViewById(R.id.rl_dialog_warn_title);
        TextView txt_dialog_warn_title = view_.findViewById(R.id.txt_dialog_warn_title);
        RelativeLayout rl_dialog_warn_msg = view_.findViewById(R.id.rl_dialog_warn_msg);
        ImageView img_dialog_warn_msg = view_.findViewById(R.id.img_dialog_warn_msg);
        TextView txt_dialog_warn_msg = view_.findViewById(R.id.txt_dialog_warn_msg);
        TextView txt_dialog_warn_enter = view_.findViewById(R.id.txt_dialog_warn_enter);
        TextView txt_dialog_warn_cancel = view_.findViewById(R.id.txt_dialog_warn_cancel);


        // 預設樣式
        TopicStyleHelper.TOPIC mTopic = TopicStyleHelper.loadTopicStyle(mAct);

        switch (mTopic) {
            case Default:
                txt_dialog_warn_title.setTextColor(mAct.getResources().getColor(R.color.style_default_calendar_red_light_0));
                txt_dialog_warn_enter.setBackgroundResource(R.drawable.dialog_right_btn_fill_default);
                break;
            case Darker:
                txt_dialog_warn_title.setTextColor(mAct.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                txt_dialog_warn_enter.setBackgroundResource(R.drawable.dialog_right_btn_fill_darker);
                break;
        }



        //StopPlan_Dialog
        txt_dialog_warn_title.setText(R.string.msg_editDialog_disable_title);
        // The description is wrapped in a SpannableStringBuilder with no spans added, so it
        // displays as the plain resource text.
        String _ds = mAct.getString(R.string.msg_editDialog_disable_dscp);
        SpannableStringBuilder style = new SpannableStringBuilder(_ds);
        txt_dialog_warn_msg.setText(style);
        txt_dialog_warn_cancel.setText(mAct.getString(R.string.btn_msg_cancel));
        txt_dialog_warn_enter.setText(mAct.getString(R.string.btn_msg_yes));


        //StopPlan_Dialog_Listener
        txt_dialog_warn_cancel.setOnClickListener(v -> onStopCancel(alertDialog, v));

        txt_dialog_warn_enter.setOnClickListener(v -> onStopEnter(alertDialog, confirmCallback, v));
        alertDialog.show();
    }

    public static void onStopDialogDismiss(DialogInterface c) {
        // 關閉時不做任何事
    }

    /**
     * Ignores a tap flagged as a repeat by SupportUtils.isDoubleClick, then closes the dialog.
     */
    public static void onStopCancel(AlertDialog alertDialog, View v) {
        if (SupportUtils.isDoubleClick())
            return;
        alertDialog.dismiss();
    }

    /**
     * Dismisses first and then calls onConfirm, so the dialog is already closing while the
     * callback does its work; a repeated tap is dropped so the confirmation cannot fire twice.
     */
    public static void onStopEnter(AlertDialog alertDialog, ConfirmCallback confirmCallback, View v) {
        if (SupportUtils.isDoubleClick())
            return;

        //中止計畫
        alertDialog.dismiss();
        confirmCallback.onConfirm();

    }


    /**
     * Same flow as showStopPlanDialog, but with its own analytics screen name, title, message and
     * OK text, and the warning image hidden.
     */
    public static void showStopPlanIleoDialog(Activity mAct, TablePlan mPlan, ConfirmCallback confirmCallback) {

        // Screen_View
        AnalyticsHelper.logScreenView(mAct,
                "iLEO - 中止計畫");

        //StopPlan_DialogView
        AlertDialog.Builder dialog = new AlertDialog.Builder(mAct);
        LayoutInflater inflater = mAct.getLayoutInflater();
        View view_ = inflater.inflate(R.layout.dialog_message_warning, null);
        dialog.setView(view_);
        AlertDialog alertDialog = dialog.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(true);
        alertDialog.setOnDismissListener(EditDialogs::onIleoDialogDismiss);

        //Init views
        RelativeLayout rl_dialog_warn = view_.findViewById(R.id.rl_dialog_warn);
        RelativeLayout rl_dialog_warn_title = view_.findViewById(R.id.rl_dialog_warn_title);
        TextView txt_dialog_warn_title = view_.findViewById(R.id.txt_dialog_warn_title);
        RelativeLayout rl_dialog_warn_msg = view_.findViewById(R.id.rl_dialog_warn_msg);
        ImageView img_dialog_warn_msg = view_.findViewById(R.id.img_dialog_warn_msg);
        TextView txt_dialog_warn_msg = view_.findViewById(R.id.txt_dialog_warn_msg);
        TextView txt_dialog_warn_enter = view_.findViewById(R.id.txt_dialog_warn_enter);
        TextView txt_dialog_warn_cancel = view_.findViewById(R.id.txt_dialog_warn_cancel);


        // 預設樣式
        TopicStyleHelper.TOPIC mTopic = TopicStyleHelper.loadTopicStyle(mAct);

        switch (mTopic) {
            case Default:
                txt_dialog_warn_title.setTextColor(mAct.getResources().getColor(R.color.style_default_calendar_red_light_0));
                txt_dialog_warn_enter.setBackgroundResource(R.drawable.dialog_right_btn_fill_default);
                break;
            case Darker:
                txt_dialog_warn_title.setTextColor(mAct.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                txt_dialog_warn_enter.setBackgroundResource(R.drawable.dialog_right_btn_fill_darker);
                break;
        }



        //StopPlan_Dialog
        txt_dialog_warn_title.setText(R.string.listData_editAct_item_7);
        String _ds = mAct.getString(R.string.dlg_msg_iLeo_editDialog_disable);
        SpannableStringBuilder style = new SpannableStringBuilder(_ds);
        txt_dialog_warn_msg.setText(style);
        txt_dialog_warn_cancel.setText(mAct.getString(R.string.btn_msg_cancel));
        txt_dialog_warn_enter.setText(mAct.getString(R.string.dlg_ok));
        // GONE also removes the image's space from the layout, unlike INVISIBLE.
        img_dialog_warn_msg.setVisibility(View.GONE);


        //StopPlan_Dialog_Listener
        txt_dialog_warn_cancel.setOnClickListener(v -> onIleoCancel(alertDialog, v));

        txt_dialog_warn_enter.setOnClickListener(v -> onIleoEnter(alertDialog, confirmCallback, v));

        alertDialog.show();
    }

    public static void onIleoDialogDismiss(DialogInterface c) {
        // 關閉時不做任何事
    }

    public static void onIleoCancel(AlertDialog alertDialog, View v) {
        if (SupportUtils.isDoubleClick())
            return;

        alertDialog.dismiss();
    }

    /**
     * Like onStopEnter: a repeat tap is ignored, the dialog is dismissed, then onConfirm is called
     * once.
     */
    public static void onIleoEnter(AlertDialog alertDialog, ConfirmCallback confirmCallback, View v) {
        if (SupportUtils.isDoubleClick())
            return;

        //iLEO中止計畫
        alertDialog.dismiss();
        confirmCallback.onConfirm();
    }


    /**
     * Shows the caller's message after a successful edit; only the confirm text acts, by returning
     * a result to the caller of act and finishing it, while "not now" and other closes leave act
     * open.
     */
    public static void showEditSuccessDialog(Activity act, IntentCode.ActOption option, TablePlan plan, String message) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(act);
        LayoutInflater inflater = act.getLayoutInflater();
        View view_ = inflater.inflate(R.layout.dialog_message_warning, null);
        dialog.setView(view_);
        AlertDialog alertDialog = dialog.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(true);
        alertDialog.setOnDismissListener(EditDialogs::onSuccessDialogDismiss);

        //Init views
        RelativeLayout rl_dialog_warn = view_.findViewById(R.id.rl_dialog_warn);
        RelativeLayout rl_dialog_warn_title = view_.findViewById(R.id.rl_dialog_warn_title);
        TextView txt_dialog_warn_title = view_.findViewById(R.id.txt_dialog_warn_title);
        RelativeLayout rl_dialog_warn_msg = view_.findViewById(R.id.rl_dialog_warn_msg);
        ImageView img_dialog_warn_msg = view_.findViewById(R.id.img_dialog_warn_msg);
        TextView txt_dialog_warn_msg = view_.findViewById(R.id.txt_dialog_warn_msg);
        TextView txt_dialog_warn_enter = view_.findViewById(R.id.txt_dialog_warn_enter);
        TextView txt_dialog_warn_cancel = view_.findViewById(R.id.txt_dialog_warn_cancel);


        // 預設樣式
        TopicStyleHelper.TOPIC mTopic = TopicStyleHelper.loadTopicStyle(act);

        switch (mTopic) {
            case Default:
                txt_dialog_warn_title.setTextColor(act.getResources().getColor(R.color.style_default_calendar_red_light_0));
                txt_dialog_warn_enter.setBackgroundResource(R.drawable.dialog_right_btn_fill_default);
                break;
            case Darker:
                txt_dialog_warn_title.setTextColor(act.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                txt_dialog_warn_enter.setBackgroundResource(R.drawable.dialog_right_btn_fill_darker);
                break;
        }



        txt_dialog_warn_title.setText(R.string.msg_editDialog_editSuccess);
        txt_dialog_warn_msg.setText(new SpannableStringBuilder(message));
        txt_dialog_warn_cancel.setText(R.string.btn_msg_notNow);
        txt_dialog_warn_enter.setText(R.string.btn_msg_yes_2);


        txt_dialog_warn_cancel.setOnClickListener(v -> onSuccessNotNow(alertDialog, v));

        // option picks which screen the result intent names; plan is passed along unchanged inside
        // the result bundle.
        txt_dialog_warn_enter.setOnClickListener(v -> onSuccessYes(option, act, plan, alertDialog, v));

        alertDialog.show();
    }

    public static void onSuccessDialogDismiss(DialogInterface c) {
        // 關閉時不做任何事
    }

    public static void onSuccessNotNow(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    /**
     * Builds an intent for the chosen screen, nests a bundle holding the source tag and the plan
     * under a key that depends on that screen, then sets it as act's result and finishes act.
     */
    public static void onSuccessYes(IntentCode.ActOption option, Activity act, TablePlan plan, AlertDialog alertDialog, View v) {
        if (SupportUtils.isDoubleClick())
            return;

        Intent intent = null;
        // 依目標畫面決定存放bundle的key
        String extraKey = null;

        // Only MENU targets MenuAct with key "to_act_menu"; every other option targets
        // PlanDetailAct with key "to_act_plan_detail".
        switch (option) {
            case MENU:
                intent = new Intent(act, MenuAct.class);
                extraKey = "to_act_menu";
                break;
            default:
                intent = new Intent(act, PlanDetailAct.class);
                extraKey = "to_act_plan_detail";
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putString("source", "source_act_edit");
        // putSerializable takes a Serializable, so TablePlan must implement it for the plan to
        // travel in the bundle.
        bundle.putSerializable("table_plan", plan);
        // The bundle is stored as a single extra under extraKey, so a receiver reads that key
        // first and then "source" and "table_plan" from the nested bundle.
        intent.putExtra(extraKey, bundle);

        // If act is already finishing, no result is set and the dialog is left showing.
        if (act != null && !act.isFinishing()) {
            act.setResult(-101, intent);
            act.finish();
            alertDialog.dismiss();
        }
    }








    /**
     * Generic confirm dialog with the caller's message; confirm calls onConfirm, and every way of
     * closing, confirm included, also leads to confirmCallback.onDismiss through the dismiss
     * listener.
     */
    public static void showWarnDialog(boolean edit, Activity act, TablePlan plan, String message, ConfirmCallback confirmCallback) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(act);
        LayoutInflater inflater = act.getLayoutInflater();
        View view_ = inflater.inflate(R.layout.dialog_message_warning, null);
        dialog.setView(view_);
        AlertDialog alertDialog = dialog.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(true);
        // Unlike the stop and success dialogs, this dismiss listener forwards to the callback, so
        // callers get onDismiss after cancel, back, outside taps and confirm alike.
        alertDialog.setOnDismissListener(c -> onWarnDismiss(confirmCallback, c));

        //Init views
        RelativeLayout rl_dialog_warn = view_.findViewById(R.id.rl_dialog_warn);
        RelativeLayout rl_dialog_warn_title = view_.findViewById(R.id.rl_dialog_warn_title);
        TextView txt_dialog_warn_title = view_.findViewById(R.id.txt_dialog_warn_title);
        RelativeLayout rl_dialog_warn_msg = view_.findViewById(R.id.rl_dialog_warn_msg);
        ImageView img_dialog_warn_msg = view_.findViewById(R.id.img_dialog_warn_msg);
        TextView txt_dialog_warn_msg = view_.findViewById(R.id.txt_dialog_warn_msg);
        TextView txt_dialog_warn_enter = view_.findViewById(R.id.txt_dialog_warn_enter);
        TextView txt_dialog_warn_cancel = view_.findViewById(R.id.txt_dialog_warn_cancel);


        // 預設樣式
        TopicStyleHelper.TOPIC mTopic = TopicStyleHelper.loadTopicStyle(act);

        switch (mTopic) {
            case Default:
                txt_dialog_warn_title.setTextColor(act.getResources().getColor(R.color.style_default_calendar_red_light_0));
                txt_dialog_warn_enter.setBackgroundResource(R.drawable.dialog_right_btn_fill_default);
                break;
            case Darker:
                txt_dialog_warn_title.setTextColor(act.getResources().getColor(R.color.style_darker_calendar_blue_dark_0));
                txt_dialog_warn_enter.setBackgroundResource(R.drawable.dialog_right_btn_fill_darker);
                break;
        }



        txt_dialog_warn_title.setText(R.string.msg_editDialog_warn_title);
        txt_dialog_warn_msg.setText(new SpannableStringBuilder(message));
        txt_dialog_warn_cancel.setText(act.getString(R.string.btn_msg_cancel));
        txt_dialog_warn_enter.setText(R.string.btn_msg_yes);


        txt_dialog_warn_cancel.setOnClickListener(v -> onWarnCancel(alertDialog, v));

        txt_dialog_warn_enter.setOnClickListener(v -> onWarnEnter(alertDialog, confirmCallback, v));

        alertDialog.show();
    }

    /**
     * Runs once per dialog close; whether a confirm came first is not passed, so a caller that
     * needs it must track it from onConfirm.
     */
    public static void onWarnDismiss(ConfirmCallback confirmCallback, DialogInterface c) {
        confirmCallback.onDismiss();
    }

    public static void onWarnCancel(AlertDialog alertDialog, View v) {
        if (SupportUtils.isDoubleClick())
            return;
        alertDialog.dismiss();
    }

    /**
     * Dismisses before onConfirm, as the stop dialogs do; the dismissal also triggers
     * onWarnDismiss, so the callback receives both onConfirm and onDismiss for one confirm tap.
     */
    public static void onWarnEnter(AlertDialog alertDialog, ConfirmCallback confirmCallback, View v) {
        if (SupportUtils.isDoubleClick())
            return;

        alertDialog.dismiss();
        confirmCallback.onConfirm();
    }
}
