/*
 * Claims a bonus from the server and then shows the reward. Callers pick a bonus type code and
 * plan ids through sendRequestWithCodes or sendBankPlanRequest, and both pass them to
 * sendPlanRequest and on to ServerApi.gainBonus. Its callback reaches scheduleResult, which waits
 * the given delay on a Handler. routeResultToActivity then opens the reward on whichever screen
 * the context is. Failed claims stop at scheduleResult and never reach dc2.
 */
package money.com.piggybank.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Locale;

import bonus.BonusPlan;

import money.com.piggybank.activity.BankPlanDetailAct;
import money.com.piggybank.activity.MenuAct;
import money.com.piggybank.activity.PlanDetailAct;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;

import app.support.PrefsHelper;
import app.support.SupportUtils;

import callback.DialogCallback2;

import log.ErrorReporter;

public class PlanApiHelper {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);

    /**
     * The user token is read from preferences on every call, and an empty token is sent when none
     * is stored.
     */
    public static void sendPlanRequest(Context p_context,
                                        String type,
                                        boolean showReward,
                                        long delays,
                                        long timestamp,
                                        String bank_plan_id,
                                        String bank_data_id,
                                        DialogCallback2 dc2
    ) {
        ServerApi.gainBonus(
                p_context,
                PrefsHelper.getString(p_context, "user_token", ""),
                new BonusPlan(type, timestamp, bank_plan_id, bank_data_id),
                showReward,
                (isSucceed, sMsg, extras) -> {
                    scheduleResult(p_context, dc2, delays, isSucceed, sMsg, extras);
                }
        );
    }

    /**
     * Only a success is acted on, and a failure is dropped without calling dc2. new Handler() uses
     * the looper of the thread that runs this method, and routing starts after delays
     * milliseconds.
     */
    public static void scheduleResult(Context p_context, DialogCallback2 dc2,  long delays,  boolean isSucceed, String sMsg, String[] extras) {
        if (isSucceed) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    routeResultToActivity(p_context, extras, sMsg, dc2);
                }
            }, delays);
        }
    }

    /**
     * p_context must be an Activity. Anything else throws ClassCastException, which is caught and
     * logged, so no reward opens and dc2.onOpen is not called. extras holds the point count at
     * index 0, the title at 1, the used times at 2 and the message at 3, as the bundle keys below
     * show.
     */
    public static void routeResultToActivity(final Context p_context,
                                              final String[] extras,
                                              final String sMsg,
                                              final DialogCallback2 dc2) {
        try {
            Activity activity = (Activity) p_context;
            String className = activity.getClass().getSimpleName();
            // Screens are matched by simple class name. The three known screens open the reward
            // themselves and receive the title first, then the points.
            if(className.equals(MenuAct.class.getSimpleName())) {
                ((MenuAct) activity).openReward(extras[1], extras[0]);
            } else if (className.equals(PlanDetailAct.class.getSimpleName())) {
                ((PlanDetailAct) activity).openReward(extras[1], extras[0]);
            } else if (className.equals(BankPlanDetailAct.class.getSimpleName())) {
                ((BankPlanDetailAct)activity).openRewardPage(extras[1], extras[0]);
            } else {
                // Any other activity gets all four values in a Bundle and starts RewardAct through
                // RetryQueueHelper.openRewardScreen.
                Bundle bd = new Bundle();
                bd.putString("point", extras[0]);
                bd.putString("title", extras[1]);
                bd.putString("used_times", extras[2]);
                bd.putString("msg", extras[3]);
                RetryQueueHelper.openRewardScreen(activity, bd);
            }

            // dc2.onOpen runs only after the snackbar. It is skipped if any earlier step throws,
            // for example when extras is shorter than the chosen branch needs.
            RetryQueueHelper.showSnackbar(activity, sMsg);

            dc2.onOpen();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().log(e.toString());
        }
    }


    public static void sendRequestWithCodes(Context p_context,
                                            String type,
                                            String bank_plan_id,
                                            String bank_data_id,
                                            DialogCallback2 dc2
    ) {

        // Ids that SupportUtils.isBlank reports as blank are replaced by "" before sending.
        String sBankPlanId = (SupportUtils.isBlank(bank_plan_id))? "": bank_plan_id;
        String sBankDataId = (SupportUtils.isBlank(bank_data_id))? "": bank_data_id;
        // The reward shows one second after a successful reply, and the claim time is taken as
        // now.
        sendPlanRequest(p_context,
                type,
                true,
                1000,
                System.currentTimeMillis(),
                        sBankPlanId,
                        sBankDataId,
                        dc2
        );
    }

    public static void sendBankPlanRequest(Context p_context,
                                           long timestamp,
                                            TablePlan tablePlan,
                                            TableSavingData tableData,
                                            DialogCallback2 dc2
    ) {
        //for bank plan
        String type = (tablePlan != null && BankActionHelper.getInstance().isNotEmpty(tablePlan.getBankType()))? "SXZ7":"4BRN";
        // The reward is not shown here, and the delay is 300 ms. A null plan or saving record
        // sends "" for its server id.
        sendPlanRequest(p_context,
                type,
                            false,
                            300,
                        timestamp,
                        (tablePlan != null)? tablePlan.getServerId(): "",
                        (tableData != null)? tableData.getServerId(): "",
                        dc2
                        );
    }

}
