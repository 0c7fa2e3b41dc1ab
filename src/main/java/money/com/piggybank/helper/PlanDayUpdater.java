/*
 * Brings active plans up to date after days without use. Each plan whose update time is not today
 * gets its day count advanced and its per-day saving reset, and the plan is written back through
 * DbTableHelper with a new update stamp.
 */
package money.com.piggybank.helper;

import android.content.Context;

import app.log.PlanRepository;

import java.util.Calendar;
import java.util.Date;

import money.com.piggybank.model.TablePlan;

public class PlanDayUpdater {

    /**
     * If no one use piggybank for some days, this function helps update datas and let it be correct.
     */
    public static void advancePlanDays(Context context) {
        TablePlan[] plans = PlanRepository.getActivePlansByStartDesc(context);
        for (int i=0; i<plans.length; ++i) {
            Calendar prev = Calendar.getInstance();
            prev.setTime(new Date(plans[i].getUpdateTime()));

            if (!DateHelper.isToday(prev)) {
                // The gap must be computed before the update time is overwritten below, because
                // the count is taken from the old stamp.
                int lastDays = DateHelper.countDaysBetween(prev, Calendar.getInstance());
                plans[i].setThisTimesSaving(0);
                plans[i].setThroughDays(plans[i].getThroughDays() + lastDays);
                Calendar today = Calendar.getInstance();
                DateHelper.clearTime(today);
                // The new stamp is today after DateHelper.clearTime, which the isToday check
                // compares against on the next run.
                plans[i].setUpdateTime(today.getTimeInMillis());
                DbTableHelper.updateUserPlan(PiggybankDbHelper.getDatabase(context), plans[i]);
            }
        }
    }

}
