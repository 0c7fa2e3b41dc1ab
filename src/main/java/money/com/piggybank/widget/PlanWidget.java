/*
 * Draws a home-screen widget for one saving plan and lets the user page between unfinished plans.
 * Each widget's plan id is kept in shared preferences through PlanWidgetConfigureActivity's
 * helpers. updateWidget reads that id, loads the plan and fills a fresh RemoteViews with the
 * progress, today's saving state and the click targets, then pushes it to the AppWidgetManager.
 * Arrow taps come back as broadcasts to onReceive, which stores the neighbouring plan id and calls
 * updateWidget again. onUpdate repaints every listed widget, and onDeleted removes each deleted
 * widget's stored id.
 */
package money.com.piggybank.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import app.log.PlanRepository;
import app.log.PlanSync;
import app.log.SavingRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.support.DensityUtils;
import app.support.SupportUtils;
import money.com.piggybank.R;
import money.com.piggybank.activity.MenuAct;
import money.com.piggybank.helper.BankActionHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;

/**
 * Implementation of App Widget functionality.
 */
public class PlanWidget extends AppWidgetProvider {
    public static final String tag = PlanWidget.class.getSimpleName();

    /**
     * Wires both arrows to broadcasts back to this provider, each carrying the widget id and the
     * plan now shown; onReceive reads these extras to pick the neighbouring plan. Both use the
     * widget id as request code and differ only by action string, so the two action strings must
     * stay different.
     */
    public static void bindArrowClicks(Context context, RemoteViews views, int appWidgetId, int nowPlanId) {
        // for left arrow
        Intent intent = new Intent(context, PlanWidget.class);
        intent.setAction("leftArrowClicked");
        intent.putExtra("nowWidgetId",appWidgetId);
        intent.putExtra("nowPlanId",nowPlanId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(R.id.ll_left,pendingIntent);

        // for right arrow
        Intent intent1 = new Intent(context, PlanWidget.class);
        intent1.setAction("rightArrowClicked");
        intent1.putExtra("nowWidgetId",appWidgetId);
        intent1.putExtra("nowPlanId",nowPlanId);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, appWidgetId, intent1,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ll_right,pendingIntent2);
    }

    /**
     * Builds the whole view from scratch on every call, so anything not set here keeps its
     * plan_widget layout default. When no plan is found for the stored id, only the arrow clicks
     * are bound before the view is pushed.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId){
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.plan_widget);
        // Yields 0 when nothing was stored for this widget, because getWidgetPlanId maps a missing
        // entry to 0.
        int planID = PlanWidgetConfigureActivity.getWidgetPlanId(context,appWidgetId);
        TablePlan plan = PlanRepository.getPlanById(context,planID);
        if(plan != null){
            PlanSync.syncPlans(new TablePlan[]{plan});
            // The disabled check comes first, so a plan that is both disabled and finished shows
            // the disabled text. The mask is hidden only when neither flag holds.
            if(plan.isDisable()){
                views.setTextViewText(R.id.txt_wg_plan_mask,context.getString(R.string.plan_widget_plan_disable));
                views.setViewVisibility(R.id.rl_wg_plan_mask, View.VISIBLE);
            }else if(plan.isFinish()){
                views.setTextViewText(R.id.txt_wg_plan_mask,context.getString(R.string.plan_widget_plan_finish));
                views.setViewVisibility(R.id.rl_wg_plan_mask, View.VISIBLE);
            }else{
                views.setViewVisibility(R.id.rl_wg_plan_mask, View.GONE);
            }
            views.setImageViewResource(R.id.img_wg_plan,plan.getImgDrawableRes());
            views.setTextViewText(R.id.txt_wg_plan_name, SupportUtils.truncate(plan.getName(),8));

            views.setImageViewResource(R.id.img_wg_plan_indicator_image ,R.drawable.bubble3);

            int nowCount = plan.getNowSaving();
            int goalCount = plan.getSaveGoal();
            // Percentage of the goal reached: 1500 saved of 4000 gives 37.5. The same value drives
            // the label, the progress bar and the indicator offset below.
            double percent = ((double)nowCount/(double)goalCount)*100;
            // Prints one decimal followed by a literal percent sign, so 37.5 renders as "37.5%".
            String percentStr = String.format(Locale.TAIWAN, "%.1f%%",percent);
            views.setTextViewText(R.id.txt_wg_plan_indicator_percent, percentStr);
            // The int cast drops the fraction, so 37.5 fills 37 of the 100 steps.
            views.setProgressBar(R.id.pgb_wg_plan, 100, (int)percent, false);

            String counts = String.format(Locale.TAIWAN,"$%s/%s", SupportUtils.formatWithCommas(nowCount),SupportUtils.formatWithCommas(goalCount));
            views.setTextViewText(R.id.txt_wg_plan_pgb_count,counts);
            views.setTextColor(R.id.txt_wg_plan_pgb_count, Color.parseColor("#777777"));

            // Only the first bank type shows the background logo. Other types get a clear image
            // and are made INVISIBLE rather than GONE, so the view still keeps its layout space.
            if(BankActionHelper.isFirstBankType(plan.getBankType())) {
                views.setImageViewResource(R.id.iv_background_bank_logo, R.drawable.ileo5);
                views.setViewVisibility(R.id.iv_background_bank_logo,View.VISIBLE);
            }else{
                views.setImageViewResource(R.id.iv_background_bank_logo,R.drawable.clear_img);
                views.setViewVisibility(R.id.iv_background_bank_logo,View.INVISIBLE);
            }
            // The indicator offset is applied only on API level 17 and above.
            if(Build.VERSION.SDK_INT > 16){
                float parentWidth = 1.37f;
                // The left padding moves the indicator bubble with progress at 1.37 times the
                // screen density per percent. At density 2.0 and 37.5 percent this is 1.37 × 2 ×
                // 37.5 = 102.75, truncated to 102 pixels.
                int pading = (int)(parentWidth*DensityUtils.getDensity(context)*(float)percent);
                views.setViewPadding(R.id.rl_wg_plan_indicator,pading,0,0,0);
            }

            // get plan data.
            Calendar now = Calendar.getInstance();
            DateHelper.clearTime(now);
            TableSavingData tableSavingData = SavingRepository.getSavingData(context, now, plan.getServerId());
            // Today's saved amount comes from today's saving record for this plan's server id.
            // When there is no record, the plan's own this-times saving is used instead.
            int thisSave;
            if(tableSavingData != null){
                thisSave = tableSavingData.getThisSave();
            }else{
                thisSave = plan.getThisTimesSaving();
            }

            // update button and text.
            if(thisSave >= plan.getEverySave()) {
                views.setImageViewResource(R.id.img_wg_plan_btn,R.drawable.cell_nplan_svbtn_other);
                views.setImageViewResource(R.id.img_wg_plan_btn_check,R.drawable.check_5_bdbdbd);
                views.setTextColor(R.id.txt_wg_plan_saveCount,Color.parseColor("#666666"));
                String tmpStr = String.format(Locale.TAIWAN,"$%s",SupportUtils.formatWithCommas(plan.getEverySave()));
                views.setTextViewText(R.id.txt_wg_plan_saveCount,tmpStr);
                views.setTextViewText(R.id.txt_wg_plan_saveMsg,context.getString(R.string.msg_alreadySave));

                // send pendingintent
                int goPlanDetailReqCode = 6402;
                // The widget id is part of the request code because extras do not make
                // PendingIntents distinct, and with FLAG_UPDATE_CURRENT a shared code would let
                // one widget overwrite another's extras. The code is negated so that it never
                // equals the unsaved branch's 6401 + widget id of any widget. For widget 5 this
                // gives -6408 here and 6406 in the unsaved branch.
                int alreadyPIntentReqCode = -(goPlanDetailReqCode + 1 + appWidgetId);
                // The state string goes into a nested Bundle under bdl_key_pw. The request code,
                // widget id and plan id go in as top-level extras.
                String state = "toDetail_already";
                Bundle bdl_pw = new Bundle();
                bdl_pw.putString("bdl_str_pw", state);
                Intent intent = new Intent(context,MenuAct.class);
                intent.putExtra("bdl_key_pw",bdl_pw);
                intent.putExtra("ex_key_req_code",goPlanDetailReqCode);
                intent.putExtra("appWidgetIds",appWidgetId);
                intent.putExtra("ex_key_plan_Id",planID);
                // NEW_TASK is required to start an activity from outside an activity context, as a
                // widget click does. CLEAR_TOP brings back an existing MenuAct and closes the
                // activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // pendingintent for to detail
                PendingIntent toDetailPendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.ll_wg_plan_data,toDetailPendingIntent);

                //pendingintent for save button
                Bundle bdl_pw2 = new Bundle();
                state = "toDetail_already";
                bdl_pw2.putString("bdl_str_pw", state);
                Intent intent2 = new Intent(context,MenuAct.class);
                intent2.putExtra("bdl_key_pw",bdl_pw);
                // The request extra is 6403 here and 6401 in the unsaved branch, which separates
                // the two button states.
                intent2.putExtra("ex_key_req_code",goPlanDetailReqCode+1);
                intent2.putExtra("appWidgetIds",appWidgetId);
                intent2.putExtra("ex_key_plan_Id",planID);
                intent2.putExtra("ex_key_pendingintent_req_code",alreadyPIntentReqCode);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent toDetailPendingIntent2 = PendingIntent.getActivity(context, alreadyPIntentReqCode, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.rl_wg_plan_btn,toDetailPendingIntent2);
            }else{
                views.setImageViewResource(R.id.img_wg_plan_btn, R.drawable.background_rouned);
                views.setImageViewResource(R.id.img_wg_plan_btn_check,R.drawable.clear_img);
                views.setTextColor(R.id.txt_wg_plan_saveCount,Color.parseColor("#ff5151"));
                // Shows the remaining amount: a per-save amount of 100 with 30 saved today shows
                // "$70".
                String tmpStr = String.format(Locale.TAIWAN,"$%s", SupportUtils.formatWithCommas(plan.getEverySave() - thisSave));
                views.setTextViewText(R.id.txt_wg_plan_saveCount,tmpStr);
                views.setTextViewText(R.id.txt_wg_plan_saveMsg,context.getString(R.string.msg_saveRightNow));

                // send pendingintent
                int goPlanDetailReqCode = 6402;
                String state = "toDetail_yet";
                Bundle bdl_pw = new Bundle();
                bdl_pw.putString("bdl_str_pw", state);
                Intent intent = new Intent(context,MenuAct.class);
                intent.putExtra("bdl_key_pw",bdl_pw);
                intent.putExtra("ex_key_req_code",goPlanDetailReqCode);
                intent.putExtra("appWidgetIds",appWidgetId);
                intent.putExtra("ex_key_plan_Id",planID);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // pendingintent for to detail
                PendingIntent toDetailPendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.ll_wg_plan_data,toDetailPendingIntent);

                //pendingintent for save button
                Bundle bdl_pw2 = new Bundle();
                // Unlike the saved branch, the button's bundle carries toSave_yet while the data
                // area carries toDetail_yet.
                state = "toSave_yet";
                bdl_pw2.putString("bdl_str_pw", state);
                Intent intent2 = new Intent(context,MenuAct.class);
                intent2.putExtra("bdl_key_pw",bdl_pw2);
                intent2.putExtra("ex_key_req_code",goPlanDetailReqCode-1);
                intent2.putExtra("appWidgetIds",appWidgetId);
                intent2.putExtra("ex_key_plan_Id",planID);
                // Worked example: widget 5 gets request code 6402 - 1 + 5 = 6406, the code
                // IntentParams.isRequestValid expects for request 6401.
                int alreadyPIntentReqCode = goPlanDetailReqCode-1+appWidgetId;
                intent2.putExtra("ex_key_pendingintent_req_code",alreadyPIntentReqCode);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent toDetailPendingIntent2 = PendingIntent.getActivity(context, alreadyPIntentReqCode, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.rl_wg_plan_btn,toDetailPendingIntent2);
            }
        }
        // add click listener
        bindArrowClicks(context,views,appWidgetId,planID); // add pre/next plan event.
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context,appWidgetManager,appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            PlanWidgetConfigureActivity.removeWidgetPlan(context, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so that the standard widget broadcasts still reach onUpdate, onDeleted and
        // the other callbacks. The arrow actions are handled after it.
        super.onReceive(context, intent);
        if(intent.getAction().equals("leftArrowClicked") || intent.getAction().equals("rightArrowClicked")){
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int widgetId = intent.getIntExtra("nowWidgetId",-1);
            int nowPlanId = intent.getIntExtra("nowPlanId",-1);
            ArrayList<Integer> planIds = new ArrayList<>();
            // Stays -1 when the shown plan is not among the unfinished plans. In that case right
            // moves to the first plan and left wraps to the last one.
            int indexOfNowPlan = -1;
            // Paging covers only unfinished plans, in the order the repository returns them. The
            // ids are collected while the loop searches for the current plan's index.
            ArrayList<TablePlan> plans = PlanRepository.getUnfinishedPlans(context);
            for(int i=0; i< plans.size(); i++) {
                TablePlan tablePlan = plans.get(i);
                planIds.add(tablePlan.getID());
                if(tablePlan.getID() == nowPlanId){
                    indexOfNowPlan = i;
                }
            }

            // nothing to switch to
            if(plans.isEmpty()){
                return;
            }

            if(intent.getAction().equals("rightArrowClicked")){
                indexOfNowPlan++;
            }else{
                indexOfNowPlan--;
            }

            // Wraps around at both ends. With 3 plans, right from index 2 goes to 0 and left from
            // 0 goes to 2. Left from the not-found -1 gives -2, which also wraps to the last plan.
            if(indexOfNowPlan < 0 ){
                indexOfNowPlan = plans.size()-1;
            }else if(indexOfNowPlan >= plans.size()){
                indexOfNowPlan = 0;
            }

            // The id is stored before the repaint because updateWidget reads the plan id back from
            // preferences rather than taking it as an argument.
            PlanWidgetConfigureActivity.saveWidgetPlanId(context,widgetId,planIds.get(indexOfNowPlan));

            updateWidget(context,appWidgetManager,widgetId);
        }
    }

}
