package money.com.piggybank.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import money.com.piggybank.activity.RewardAct;

/**
 * Receives the result of a bonus request that RetryQueueHelper re-sent successfully (point, title,
 * used_times, msg) and opens the reward screen with it, as RetryQueueHelper.openRewardScreen does
 * from an activity.
 */
public class RetryApiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bd = intent.getExtras();
        bd.putString("source", "source_retry_api");
        Intent reward = new Intent(context, RewardAct.class);
        reward.putExtra("to_act_reward", bd);
        reward.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(reward);
    }
}
