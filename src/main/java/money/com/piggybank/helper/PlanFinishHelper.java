/*
 * Sends the plan-completion bonus claim and plays tap feedback. claimPlanBonus maps the plan's
 * time length to a bonus type code, using one table for bank plans and another for the rest. It
 * passes that code and the plan's server id to PlanApiHelper.sendRequestWithCodes with a callback
 * that does nothing. The two feedback methods vibrate for 100 ms and play a short sound, each only
 * when AudioStateHelper allows it.
 */
package money.com.piggybank.helper;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;

import money.com.piggybank.R;
import money.com.piggybank.model.TablePlan;

import callback.DialogCallback2;

public class PlanFinishHelper {

    public static void claimPlanBonus(Activity activity, TablePlan p_tp) {

        String type = "";
        // A plan counts as a bank plan when BankActionHelper reports its extra_2 field as
        // non-empty.
        boolean isBankPlan = BankActionHelper.getInstance().isNotEmpty(p_tp.getExtra_2());

        // Both callbacks are empty, so the reward screen opened by PlanApiHelper is the only
        // visible result.
        DialogCallback2 dc2 = new DialogCallback2() {

            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {
            }
        };
        if(isBankPlan) {
            int timeLength = p_tp.getTimeLength();
            // Bank lengths 1 to 4 each map to a code. Any other length still sends a request, with
            // an empty type.
            switch (timeLength) {
                case 1: {
                    type = "8C95";
                    break;
                }
                case 2: {
                    type = "K73E";
                    break;
                }
                case 3: {
                    type = "3JT9";
                    break;
                }
                case 4: {
                    type = "YS6H";
                    break;
                }
                default: {
                    type = "";
                    break;
                }
            }
            // Bank data id is always "", so only the plan's server id identifies the claim.
            PlanApiHelper.sendRequestWithCodes(activity, type, p_tp.getServerId(), "", dc2);

        } else {
            int timeLength = p_tp.getTimeLength();
            // Non-bank lengths 0 to 2 map to codes; for example, length 1 sends QRPH.
            switch (timeLength) {
                case 0: {
                    type = "V3JX";
                    break;
                }
                case 1: {
                    type = "QRPH";
                    break;
                }
                case 2: {
                    type = "RQNY";
                    break;
                }
                default: {
                    // other lengths earn no bonus
                    return;
                }
            }

            PlanApiHelper.sendRequestWithCodes(activity, type, p_tp.getServerId(), "", dc2);
        }
    }

    public static void playCoinFeedback(Activity activity) {
        //震动
        if(AudioStateHelper.isVibrateEnabled(activity)) {
            Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // vibrate takes a duration in milliseconds.
            v.vibrate(100);
        }
        //声音
        if(AudioStateHelper.isSoundEnabled(activity)) {
            // Each call creates its own player, so quick repeated taps play overlapping sounds.
            // Each player is released 3000 ms after it starts, which also ends any playback still
            // running.
            final MediaPlayer mp = MediaPlayer.create(activity, R.raw.coin_ring_1);
            mp.start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mp.release();
                }
            }, 3000);
        }
    }

    /**
     * Same steps and timings as playCoinFeedback, with the bonus sound instead of the coin sound.
     */
    public static void playBonusFeedback(Activity activity) {
        if(AudioStateHelper.isVibrateEnabled(activity)) {
            Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(100);
        }

        if(AudioStateHelper.isSoundEnabled(activity)) {
            final MediaPlayer mp = MediaPlayer.create(activity, R.raw.bonus_200);
            mp.start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mp.release();
                }
            }, 3000);

        }
    }

}
