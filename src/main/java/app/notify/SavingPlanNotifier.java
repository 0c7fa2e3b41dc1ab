/*
 * Runs two routines, each guarded so it does its work at most once per day. notifySavingPlans
 * totals, for active plans, how many still need a deposit today and the amount left, then posts
 * one of two notifications with id 1024. resetDailyPlans clears each stale plan's saving for this
 * time, adds one to its day count, stamps its update time, writes it to the database, uploads it,
 * and then refreshes. Each routine stores today's key in preferences before doing its work. A
 * second call on the same day therefore returns false, even if the first call changed nothing.
 */
package app.notify;

import android.content.Context;
import android.os.Build;

import app.log.SavingRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import money.com.piggybank.R;
import money.com.piggybank.helper.AnalyticsHelper;
import money.com.piggybank.helper.DateHelper;
import money.com.piggybank.helper.DbTableHelper;
import money.com.piggybank.helper.NotificationHelper;
import money.com.piggybank.helper.PiggybankDbHelper;
import money.com.piggybank.helper.RefreshHelper;
import money.com.piggybank.helper.upload_db.UploadSyncManager;
import money.com.piggybank.model.TablePlan;
import money.com.piggybank.model.TableSavingData;

import app.log.PlanRepository;
import app.support.PrefsHelper;

/**
 * @Description 负责实现通知提醒
 */
public class SavingPlanNotifier {

    /**
     * 根据每次存款计划,未完成的计划,统计总共有n个存款计划未存,并且还存m元。
     *
     * @param context context
     * @return true - 进入；false - 未进入通知方法
     */
    public static boolean notifySavingPlans(Context context) {
        Calendar ntfDay = Calendar.getInstance();
        DateHelper.clearTime(ntfDay);
        // The day key is ntfDay's millis after DateHelper.clearTime, stored as a string and
        // compared with ntf_last_ntf.
        String theDay = String.valueOf(ntfDay.getTimeInMillis());
        String notified = PrefsHelper.getString(context, "ntf_last_ntf", "");
        PrefsHelper.getBoolean(context,
                "ntf_is_today_notify", false).booleanValue();

        //当前通知日期和上次通知相同 -- 今天已有通知,不需要再通知
        if (notified == null || notified.length() < 1) {
            // First run: today is stored and the notification logic continues.
            PrefsHelper.putString(context, "ntf_last_ntf",
                    theDay);
            new StringBuilder().append("methodNotifyPlan: (new set) NTF_LAST_NTF_DATE: ").append(PrefsHelper.getString(context, "ntf_last_ntf", "-"));
        } else if (notified.equals(theDay)) {
            new StringBuilder().append("methodNotifyPlan: (new set) NTF_LAST_NTF_DATE: ").append(PrefsHelper.getString(context, "ntf_last_ntf", "-"));
            // Already handled today: returns false without reading any plans.
            return false;
        } else {
            // New day: overwrites the stored key and continues.
            PrefsHelper.putString(context, "ntf_last_ntf",
                    theDay);
            new StringBuilder().append("methodNotifyPlan: (new set) NTF_LAST_NTF_DATE: ").append(PrefsHelper.getString(context, "ntf_last_ntf", "-"));
        }

        // 获取账号（计划)总数
        if (PlanRepository.countPlans(context) > 0) {
            //find 所有 --> 判断储存量和每次存款量
            ArrayList<TablePlan> tpList = PlanRepository.getActivePlansOn(context,
                    ntfDay, true);

            int tpLength = tpList.size();
            // 欲存计划总数
            int thisTimeIMustToPayoffTableCount = 0;
            // 本次欲存总额
            int thisTimeNeedToPayoff = 0;
            for (int i = 0; i < tpLength; i++) {
                TableSavingData wad = SavingRepository.getSavingData(context,
                        ntfDay, tpList.get(i).getServerId());

                // A plan with no saving record for the day counts as 0 saved.
                int alreadySave = wad != null ? wad.getThisSave() : 0;
                //disable的不算 已完成的不算, 已经存了的也不算,
                if (!tpList.get(i).isDisable() &&
                        !tpList.get(i).isFinish() &&
                        tpList.get(i).getEverySave() > alreadySave) {
                    // Example: everySave 100 and alreadySave 30 adds 1 to the count and 70 to the
                    // total. Disabled plans, finished plans and fully saved plans add nothing.
                    thisTimeIMustToPayoffTableCount += 1;
                    thisTimeNeedToPayoff += tpList.get(i).getEverySave() - alreadySave;
                }
            }

            // Each counted plan adds a positive amount, so a zero total means no plan was counted,
            // including when the list is empty.
            if (thisTimeNeedToPayoff != 0) {
                String title = context.getString(R.string.msg_notif_hintSave_yet_title);
                // The format string gets the plan count first, then the amount.
                String content = String.format(
                        context.getString(R.string.msg_notif_hintSave_yet_content),
                        thisTimeIMustToPayoffTableCount, thisTimeNeedToPayoff);
                new StringBuilder().append("onStartJob: \n##-Title: ").append(title).append(", \n##-content: ").append(content);
                // Below API 16 nothing is shown, but the method still returns true.
                if (Build.VERSION.SDK_INT >= 16) {
                    NotificationHelper.showMenuNotification(
                            1024,
                            context,
                            title, content);
                }
            } else {//都已储存过了,发出已存提醒
                AnalyticsHelper.logEvent(context,
                        "(test) 推播-thisTimeNeedToPayoff = 0");
                String title = context.getString(R.string.msg_notif_hintSave_already_title);
                String content = context.getString(R.string.msg_notif_hintSave_already_content);
                new StringBuilder().append("onStartJob: \n##-Title: ").append(title).append(", \n##-content: ").append(content);
                if (Build.VERSION.SDK_INT >= 16) {
                    NotificationHelper.showMenuNotification(
                            1024,
                            context,
                            title, content);
                }
            }
        } else {
            // With no plans, only an analytics event is logged.
            AnalyticsHelper.logEvent(context,
                    "(test) 推播-tableCount<=0");

        }
        // True means the daily guard passed, not that a notification was shown.
        return true;
    }

    /**
     * 如果新的日期和上次满足不同天，就进行maybe自动重置和recordData
     */
    public static boolean resetDailyPlans(Context context) {
        /* 日期 */
        Calendar now = Calendar.getInstance();
        String nowStr = DateHelper.slashDateTimeFormat.format(now.getTime());
        // 本次时间的YEAR & MONTH & DAY_OF_MONTH
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int nowDay = now.get(Calendar.DAY_OF_MONTH);

        Calendar curDay = Calendar.getInstance();
        DateHelper.clearTime(curDay);
        // Uses the same day-key scheme as notifySavingPlans but a separate key, ntf_last_reset, so
        // the two routines track days independently.
        String curDayStr = String.valueOf(curDay.getTimeInMillis());
        String rst = PrefsHelper.getString(context, "ntf_last_reset", "");

        //当前重置日期和上次重置日期相同 -- 今天已经被重置,不需要再重置
        if (rst == null || rst.length() < 1) {
            PrefsHelper.putString(context, "ntf_last_reset",
                    curDayStr);
            new StringBuilder().append("methodReset: NTF_LAST_RESET_DATE: ").append(PrefsHelper.getString(context, "ntf_last_reset", "-"));
        } else if (rst.equals(curDayStr)) {
            new StringBuilder().append("methodReset: NTF_LAST_RESET_DATE: ").append(PrefsHelper.getString(context, "ntf_last_reset", "-"));
            // Already reset today.
            return false;
        } else {
            //本地保存本次重置日期
            PrefsHelper.putString(context, "ntf_last_reset",
                    curDayStr);
            new StringBuilder().append("methodReset: NTF_LAST_RESET_DATE: ").append(PrefsHelper.getString(context, "ntf_last_reset", "-"));
        }

        //重置并recordData
        // 获取所有计划
        TablePlan[] mTPList = PlanRepository.getActivePlansByStartDesc(context);
        if (mTPList == null || mTPList.length == 0) {
            // The day key is already stored at this point, so with no plans nothing runs again
            // until tomorrow.
            return false;
        }

        // One Calendar is reused to read each plan's update time.
        Calendar tpCalUpdT = Calendar.getInstance();

        for (int i = 0; i < mTPList.length; i++) {
            //跳过disable和finish的计划
            if (!mTPList[i].isDisable() && !mTPList[i].isFinish()) {
                tpCalUpdT.setTime(new Date(mTPList[i].getUpdateTime()));
                // Compares year, month and day with now. A plan updated late yesterday is reset,
                // while one updated earlier today is skipped.
                int tpYear = tpCalUpdT.get(Calendar.YEAR);
                int tpMonth = tpCalUpdT.get(Calendar.MONTH);
                int tpDay = tpCalUpdT.get(Calendar.DAY_OF_MONTH);

                //更新日期和本次不是同一天 -> 重置本次储存 recordData reset
                if (!(tpYear == nowYear && tpMonth == nowMonth && tpDay == nowDay)) {
                    mTPList[i].getThisTimesSaving();
                    mTPList[i].getEverySave();

                    //reset 本次总额
                    mTPList[i].setThisTimesSaving(0);
                    //天数+1
                    mTPList[i].setThroughDays(mTPList[i].getThroughDays() + 1);
                    Calendar cal = Calendar.getInstance();
                    DateHelper.clearTime(cal);
                    // Stamping today's cleared time makes the plan match now's date, so a later
                    // pass the same day skips it.
                    mTPList[i].setUpdateTime(cal.getTimeInMillis());

                    // Each changed plan is saved locally first, then uploaded.
                    DbTableHelper.updateUserPlan(PiggybankDbHelper.getDatabase(context),
                            mTPList[i]);
                    UploadSyncManager.uploadPlan(
                            context,
                            mTPList[i]);
                }
            }
        }

        // Runs once after the loop, even when no plan was changed.
        RefreshHelper.refresh(context);

        String title = context.getString(R.string.msg_notif_resetPlan);

        new StringBuilder().append("onStartJob: ##-Time: ").append(nowStr);
        new StringBuilder().append("onStartJob: \n##-Title: ").append(title).append(", \n##-content: ").append(nowStr);

        // True whenever the guard passed and plans existed, however many were reset.
        return true;
    }
}
