/*
 * Drives the calendar screen's data and banners for CalendarActivity: it marks calendar days whose
 * due plans are fully saved, recomputes each unfinished plan's saved total, elapsed days and
 * finish flag from the local database, and throttles and starts cloud syncs. Most work reads from
 * PlanRepository and SavingRepository and writes changed plans back through
 * DbTableHelper.updateUserPlan. Network results (VIP status, wallet points, dream status, sync
 * completion) arrive in callbacks, and anything that touches the binding is pushed to the UI
 * thread through activity.runOnUiThread. Deep links with an "op" query parameter lead to
 * analytics, plan creation, or a save-money dialog flow that ends by reloading wallet data through
 * ReloadCallback.
 */
package money.com.piggybank.version_3_0.viewmodels

import app.adapter.CalendarPlanAdapter
import android.app.Activity
import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import callback.DialogCallback2
import callback.ResultCallback
import app.databinding.CalendarPageBinding
import deeplink.DeepLinkClient
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import log.ErrorReporter
import money.com.piggybank.R
import money.com.piggybank.activity.BuildChooseBankAct
import money.com.piggybank.dialog.AnimationDialogs
import money.com.piggybank.dialog.PreventClickDialog
import money.com.piggybank.helper.PlanApiHelper
import money.com.piggybank.helper.AnalyticsHelper
import money.com.piggybank.helper.BankActionHelper
import money.com.piggybank.helper.DateHelper
import money.com.piggybank.helper.DbTableHelper
import money.com.piggybank.helper.MemberHelper
import money.com.piggybank.helper.PiggybankDbHelper
import money.com.piggybank.helper.PlanFinishHelper
import money.com.piggybank.helper.RetryQueueHelper
import money.com.piggybank.helper.ServerApi
import money.com.piggybank.helper.VipBillingHelper
import money.com.piggybank.model.TablePlan
import money.com.piggybank.service.MyFirebaseInstanceIDService
import money.com.piggybank.version_3_0.model.CalendarPlanCellSaveBtnState
import money.com.piggybank.version_3_0.view.activity.CalendarActivity
import navigation.ActivityNavigator
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.log.PlanRepository
import app.log.SavingRepository
import app.sync.SyncManager
import app.support.PrefsHelper
import app.support.SupportUtils

/**
 * Keeps direct references to the activity and its binding, so an instance belongs to one activity
 * instance.
 */
class CalendarActivityViewModel(private val activity: CalendarActivity, private val binding: CalendarPageBinding) {
    /**
     * Set only by requestVipStatus: false until its callback reports "isVip", and set back to
     * false for "notVip" and "resendCoupon".
     */
    var isVip = false
    /**
     * The late-initialised fields are not assigned anywhere in this class; reading one before the
     * activity assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var plansIng: List<TablePlan>
    lateinit var planListAdapter: CalendarPlanAdapter
    val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS")
    lateinit var saveBtnTypes: List<CalendarPlanCellSaveBtnState.Type>
    lateinit var scheme: com.haibin.calendarview.Calendar
    lateinit var selectedCalendar: java.util.Calendar
    /**
     * Starts as NORMAL and is not changed by this class.
     */
    var planListMode: PlanListMode = PlanListMode.NORMAL

    enum class PlanListMode {
        NORMAL, DIGITAL
    }

    /**
     * Counts a plan's enabled saving records, meaning rows whose extra_2 holds the plan's serverId
     * and whose disable is "0". Returns 0 when the query gives null or no rows. updateThroughDays
     * uses this count as the elapsed days of first-bank plans.
     */
    fun countSavedDatas(plan: TablePlan): Int {
        var savedCount = 0
        val selection = "extra_2 = ? and disable = ?"
        val arrayOfString = arrayOfNulls<String>(2)
        // A null serverId becomes the text "null" through Kotlin's toString, so it matches only
        // rows that store that literal.
        arrayOfString[0] = plan.serverId.toString()
        arrayOfString[1] = "0"
        val savingDatas = SavingRepository.querySavingsArray(this.activity, selection, arrayOfString)
        if (savingDatas != null && savingDatas.isNotEmpty()) {
            savedCount = savingDatas.size
        }
        return savedCount
    }

    fun showVipState() {
        this.activity.runOnUiThread {
            // 0 is View.VISIBLE and 8 is View.GONE, so the VIP state shows the multi banner and
            // removes the VIP banner.
            this@CalendarActivityViewModel.binding.tvMultiBanner.visibility = 0
            this@CalendarActivityViewModel.binding.ivVipBanner.visibility = 8
        }
    }

    fun showNotVipState() {
        this.activity.runOnUiThread {
            // Both banners are gone for non-VIP users.
            this@CalendarActivityViewModel.binding.tvMultiBanner.visibility = 8
            this@CalendarActivityViewModel.binding.ivVipBanner.visibility = 8
        }
    }

    fun showContentOnUi() {
        this.activity.runOnUiThread {
            // The reverse of showVipState: the VIP banner shows and the multi banner is gone.
            this@CalendarActivityViewModel.binding.tvMultiBanner.visibility = 8
            this@CalendarActivityViewModel.binding.ivVipBanner.visibility = 0
        }
    }

    // Returns true when the last sync was less than five seconds ago.
    fun throttleSync(force: Boolean): Boolean {
        val now = System.currentTimeMillis()
        // The timestamp is stored only when a sync is allowed, so a rejected call does not move
        // the window forward. With syncs at 0 ms and 3000 ms the second is rejected, and one at
        // 5000 ms passes because 5000 is not below 5000.
        val lastSyncILeoTimeStamp = PrefsHelper.getLong(this.activity, "lastSyncILeoTimeStamp", 0L)
        if (now - lastSyncILeoTimeStamp < (5 * 1000)) {
            // The toast appears only when force is true, but a silent caller is still rejected.
            this.activity.runOnUiThread {
                if (force) {
                    Toast.makeText(this@CalendarActivityViewModel.activity, "同步間隔過短，請您稍後再試試...", 0).show()
                }
            }
            return true
        }
        PrefsHelper.putLong(this.activity, "lastSyncILeoTimeStamp", now)
        return false
    }

    // Days of the month on which every plan due that day has been fully saved.
    fun getPlanDaysInMonth(month: Int, year: Int, isBankPlan: Boolean): List<Int> {
        SimpleDateFormat("yyyy/MM/dd HH:mm:ss.ssS", Locale.TAIWAN)
        val dayList = mutableListOf<Int>()
        // month is 1-based and becomes Calendar's 0-based MONTH. This first calendar only sets the
        // loop bound, so February of a leap year gives 29 iterations.
        var nowDay: java.util.Calendar = java.util.Calendar.getInstance()
        DateHelper.clearTime(nowDay)
        nowDay[java.util.Calendar.YEAR] = year
        nowDay[java.util.Calendar.MONTH] = month - 1
        nowDay[java.util.Calendar.DATE] = nowDay.getActualMinimum(java.util.Calendar.DATE)
        for (i in 1..nowDay.getActualMaximum(Calendar.DATE)) {
            // Each day gets a fresh time-cleared calendar set to that day, and both repositories
            // receive it as the query date.
            nowDay = java.util.Calendar.getInstance()
            DateHelper.clearTime(nowDay)
            nowDay.set(java.util.Calendar.YEAR, year)
            nowDay.set(java.util.Calendar.MONTH, month - 1)
            nowDay.set(java.util.Calendar.DAY_OF_MONTH, i)
            // The bank branch takes the first bank type's plans active that day. The other branch
            // asks for local active plans with true as the third argument.
            val plansToday = if (isBankPlan) {
                PlanRepository.getPlansActiveOn(
                    this.activity,
                    BankActionHelper.getFirstBankTypeName(),
                    nowDay
                )
            } else {
                PlanRepository.getLocalActivePlansOn(this.activity, nowDay, true)
            }
            var countCompletePlans = 0
            for (plan in plansToday) {
                // A plan counts as complete only when that day's saving record exists, its
                // planServerId equals the plan's non-empty serverId, and its thisSave reaches
                // everySave. With everySave 100, a thisSave of 100 counts and 99 does not.
                var savedDay = SavingRepository.getSavingData(this.activity, nowDay, plan.serverId)
                var serverIdSavingDay = if (savedDay != null) savedDay.planServerId else null
                if (serverIdSavingDay == null) {
                    serverIdSavingDay = ""
                }
                val strPlanPlan = plan.serverId
                if (serverIdSavingDay.isNotEmpty() && (!strPlanPlan.isNullOrEmpty()) && serverIdSavingDay == strPlanPlan) {
                    var thisSave = 0
                    if (savedDay != null) {
                        thisSave = savedDay.thisSave
                    }
                    if (thisSave >= plan.everySave) {
                        countCompletePlans++
                    }
                }
            }
            // The range test needs at least one plan and all of them complete. 3 plans with 3
            // complete marks the day, 3 with 2 does not, and a day with no plans is never marked.
            if (plansToday.size in 1..countCompletePlans) {
                dayList.add(i)
            }
        }
        return dayList
    }

    /**
     * Returns the epoch milliseconds of millisTime's day after DateHelper.clearTime, computed in
     * the default time zone.
     */
    fun toDayStartMillis(millisTime: Long): Long {
        val daySaveTime = java.util.Calendar.getInstance()
        daySaveTime.timeInMillis = millisTime
        DateHelper.clearTime(daySaveTime)
        return daySaveTime.timeInMillis
    }

    /**
     * month is 1-based: a month argument of 3 sets MONTH to 2, which Calendar treats as March. The
     * time is cleared after the date fields are set.
     */
    fun createCalendar(year: Int, month: Int, day: Int): java.util.Calendar {
        val calendar = java.util.Calendar.getInstance()
        calendar.set(java.util.Calendar.YEAR, year)
        calendar.set(java.util.Calendar.MONTH, month - 1)
        calendar.set(java.util.Calendar.DATE, day)
        DateHelper.clearTime(calendar)
        return calendar
    }

    fun getToday(): java.util.Calendar {
        val calendarToday = java.util.Calendar.getInstance()
        DateHelper.clearTime(calendarToday)
        return calendarToday
    }

    fun requestVipStatus() {
        // "resendCoupon" only clears isVip and leaves the banners unchanged, and any other result
        // changes neither.
        VipBillingHelper.checkVipStatus(this.activity, false) { result, _ ->
            when (result) {
                "isVip" -> {
                    this.showVipState()
                    this.isVip = true
                }
                "notVip" -> {
                    this.showNotVipState()
                    this.isVip = false
                }
                "resendCoupon" -> {
                    this.isVip = false
                }
                else -> {
                    "onResult: #-ERROR: result $result"
                }
            }
        }
    }

    /**
     * Uses the Activity passed in, not the stored one.
     */
    fun registerFirebaseToken(activity: Activity) {
        MyFirebaseInstanceIDService.requestToken(activity)
    }

    /**
     * Rechecks the finish state of each unfinished plan. A first-bank plan is finished only by
     * reaching saveGoal, and one already flagged finished stays flagged. Other plans also finish
     * once today's midnight is past finishDate. Every plan is written back, changed or not.
     */
    fun updateFinishStatus() {
        val todayCalendar = java.util.Calendar.getInstance()
        DateHelper.clearTime(todayCalendar)
        for (plan in PlanRepository.getUnfinishedPlans(this.activity)) {
            if (BankActionHelper.isFirstBankType(plan.bankType)) {
                if (!plan.isFinish) {
                    val nowSaving = plan.nowSaving
                    plan.isFinish = (nowSaving >= plan.saveGoal)
                }
            } else {
                val isAchieved = plan.nowSaving >= plan.saveGoal
                // This is a strict comparison of day starts, so a finishDate equal to today's
                // midnight is not over yet.
                val isOverDay = todayCalendar.timeInMillis > plan.finishDate
                val isFinish = isAchieved || isOverDay
                plan.isFinish = isFinish
            }
            DbTableHelper.updateUserPlan(PiggybankDbHelper.getDatabase(this.activity), plan)
        }
    }

    fun syncFromCloud(
        isCalledByLogin: Boolean,
        needReloadWallet: Boolean,
        showThrottleAlert: Boolean,
        showDialog: Boolean
    ) {
        // A call from login skips throttleSync entirely, so it neither checks nor updates the
        // stored timestamp. Logged-out users are sent to requireLogin instead of syncing.
        if (isCalledByLogin || !this.throttleSync(showThrottleAlert)) {
            try {
                if (!MemberHelper.isLoggedIn(this.activity)) {
                    this.activity.requireLogin(TAG + ".syncDatabaseFromCloud")
                } else {
                    var syncManager = SyncManager.getInstance()
                    // The callback refreshes data, calendar and login state on the UI thread and
                    // hides the sync progress. All of it is skipped once the activity is
                    // finishing.
                    syncManager.setCallback { _ ->
                        if (!this@CalendarActivityViewModel.activity.isFinishing) {
                            this@CalendarActivityViewModel.activity.runOnUiThread {
                                this@CalendarActivityViewModel.activity.updateData(CalendarActivity.TAG + ": syncDatabaseFromCloud.helper.setFetchInterface")
                                this@CalendarActivityViewModel.activity.refreshCalendarUi()
                                this@CalendarActivityViewModel.activity.ensureLoggedInAfterUpdate()
                                syncManager.hideProgress(this@CalendarActivityViewModel.activity)
                            }
                        }
                    }
                    syncManager.startFullSync(this.activity, needReloadWallet, showDialog)
                    // The dream-list fetch flag is cleared right after the sync starts, without
                    // waiting for the callback.
                    PrefsHelper.putBoolean(this.activity, "needFetchDreamList", false)
                    syncManager.checkEditPlan(this.activity)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                ErrorReporter.getInstance().log(ex.toString())
            }
        }
    }

    /**
     * Fetches the wallet and stores its "point" value in preferences. A failed request shows the
     * bad-network toast on the UI thread. JSON errors inside the callback and errors from starting
     * the request are each reported. ReloadCallback calls this after a bank-plan request.
     */
    fun loadMemberPlans() {
        try {
            ServerApi.fetchWallet(MemberHelper.getUserToken(this.activity)) { success, obj ->
                try {
                    if (success) {
                        val point = obj.getInt("point")
                        PrefsHelper.putInt(this.activity, "point", point)
                    } else {
                        this.activity.runOnUiThread {
                            val activity: Activity = this.activity
                            SupportUtils.showToastSafely(activity, activity.getString(R.string.msg_warn_network_is_bad))
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    ErrorReporter.getInstance().recordException(e)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.getInstance().recordException(e)
        }
    }

    fun startRetry() {
        RetryQueueHelper.startRetry(this.activity)
    }

    /**
     * Queries the dream status only until "haveStartILEO" is true. Once stored, the flag is never
     * reset here, so the request stops for good. The flag is set when Result.msg has a non-empty
     * statusArray and its msg text differs from the fixed no-record message.
     */
    fun checkIleoStatus() {
        var haveStartILEO = PrefsHelper.getBoolean(this.activity, "haveStartILEO", false)
        if (!haveStartILEO) {
            ServerApi.fetchDreamStatus(
                this.activity,
                "cm"
            ) { success: Boolean, response: String? ->
                if (success) {
                    try {
                        // A malformed body or a missing Result or msg object throws and is
                        // reported, and the flag stays unset.
                        val jsonObject: JSONObject? = JSONObject(response!!)
                        val msgObject = jsonObject!!.getJSONObject("Result")
                            .getJSONObject("msg")
                        val message = msgObject.optString("msg")
                        val statusArray: JSONArray? = msgObject.optJSONArray("statusArray")
                        if (statusArray != null && statusArray!!.length() > 0 && "無夢想紀錄!" != message) {
                            PrefsHelper.putBoolean(this.activity, "haveStartILEO", true)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ErrorReporter.getInstance().log(e.toString())
                    }
                }
            }
        }
    }

    /**
     * Recomputes nowSaving as the sum of thisSave over the plan's enabled saving records, using
     * the same query as countSavedDatas. Records of 100 and 250 give 350, and no records give 0.
     * The plan is written only when the sum differs.
     */
    fun updateNowSavingFromDatas() {
        for (plan in PlanRepository.getUnfinishedPlans(this.activity)) {
            val selection = "extra_2 = ? and disable = ?"
            val arrayOfString = arrayOfNulls<String>(2)
            arrayOfString[0] = plan.serverId.toString()
            arrayOfString[1] = "0"
            val arrTSD =
                SavingRepository.querySavingsArray(this.activity, selection, arrayOfString)
            val nowSaving = plan.nowSaving
            var total = 0
            for (data in arrTSD) {
                total += data.thisSave
            }
            if (nowSaving != total) {
                plan.nowSaving = total
                DbTableHelper.updateUserPlan(PiggybankDbHelper.getDatabase(this.activity), plan)
            }
        }
    }

    /**
     * Refreshes throughDays for each unfinished plan, capped by timeLength: 0 gives 360, 1 gives
     * 180, 2 gives 90, 3 gives 30, and any other value gives 365.
     */
    fun updateThroughDays() {
        val todayCalendar = java.util.Calendar.getInstance()
        DateHelper.clearTime(todayCalendar)
        for (plan in PlanRepository.getUnfinishedPlans(this.activity)) {
            val isBankPlan = BankActionHelper.isFirstBankType(plan.bankType)
            val lastThroughDays = plan.throughDays
            var maxThroughDays = 365
            when (plan.timeLength) {
                0 -> maxThroughDays = 360
                1 -> maxThroughDays = 180
                2 -> maxThroughDays = 90
                3 -> maxThroughDays = 30
            }
            // First-bank plans count days by saving records. Other plans count calendar days since
            // startDate, rounded and inclusive, so a start today gives 1 and a start ten days
            // before today's midnight gives 11. The rounding absorbs a one-hour daylight-saving
            // shift.
            var currentThroughDays = if (isBankPlan) {
                countSavedDatas(plan)
            } else {
                (Math.round((todayCalendar.timeInMillis - plan.startDate) / 86400000.0) + 1).toInt()
            }
            if (currentThroughDays >= maxThroughDays) {
                currentThroughDays = maxThroughDays
            }
            plan.throughDays = currentThroughDays
            // The database is written only when the capped value changed.
            if (plan.throughDays != lastThroughDays) {
                DbTableHelper.updateUserPlan(PiggybankDbHelper.getDatabase(this.activity), plan)
            }
        }
    }

    fun checkDeepLink() {
        // Reads a link from the launch intent. A null result does nothing, a lookup failure shows
        // the exception text as a toast, and errors while handling the link, including a missing
        // link, are reported.
        DeepLinkClient.getInstance().getLink(this.activity.intent).addOnSuccessListener { data ->
            if (data != null) {
                val uri = data.link
                try {
                    this.checkILEODeepLink(uri!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorReporter.getInstance().recordException(e)
                }
            }
        }.addOnFailureListener { e ->
            Toast.makeText(this.activity, e.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns true for the three handled op values. It returns false when the user is logged out
     * or op is missing or unknown. Login is checked first, so a logged-out user's link is ignored
     * whatever its op.
     */
    fun checkILEODeepLink(uri: Uri): Boolean {
        val option = uri.getQueryParameter("op")
        "checkILEODeepLink: deeplink.toString(): $uri"
        "checkILEODeepLink: option: $option"
        if (!MemberHelper.isLoggedIn(this.activity)) {
            return false
        }
        if (option == null) {
            return false
        }
        when (option) {
            "startPiggyBank" -> {
                AnalyticsHelper.logEvent(this.activity, "iLEO跳轉來-開啟小豬")
                return true
            }
            "createPlan" -> {
                AnalyticsHelper.logEvent(this.activity, "iLEO跳轉來-建立計畫")
                val bundle = Bundle()
                bundle.putString("source", "source_act_menu")
                // Opens plan building with request code 5613 and a menu source value.
                ActivityNavigator.navigate(this.activity, BuildChooseBankAct::class.java, "to_act_build", bundle, 5613)
                return true
            }
            "saveMoney" -> {
                AnalyticsHelper.logEvent(this.activity, "iLEO跳轉來-存錢")
                val calendarToday = java.util.Calendar.getInstance()
                DateHelper.clearTime(calendarToday)
                // Today's date, formatted with DateHelper.slashDateFormat, is stored as
                // "remind_save" before the plan lookup, so it is kept even when no plan matches.
                PrefsHelper.putString(this.activity, "remind_save", DateHelper.slashDateFormat.format(calendarToday.time))
                // The blocking dialog stays up until the save dialog is dismissed, the animation
                // is confirmed, no plan matches, or the timer fires.
                val pcDialog = PreventClickDialog(this.activity)
                pcDialog.show()
                // Close the blocking dialog after ten seconds at the latest.
                Handler().postDelayed({
                    // isFinishing and isShowing are checked so the timer skips a dialog that
                    // another path has already closed.
                    if (!this.activity.isFinishing && pcDialog.isShowing) {
                        try {
                            pcDialog.dismiss()
                        } catch (e: Exception) {
                            ErrorReporter.getInstance().recordException(e)
                        }
                    }
                }, 10000L)
                // Only first-bank plans active today are searched, and DreamID is compared with
                // serverId. A missing DreamID matches only a plan whose serverId is null.
                val list = PlanRepository.getPlansActiveOn(
                    this.activity,
                    BankActionHelper.getFirstBankTypeName(),
                    calendarToday
                )
                val dreamId = uri.getQueryParameter("DreamID")
                val planIndex = list.indexOfFirst { it.serverId == dreamId }
                // An unmatched DreamID still returns true: the op was handled and only the plan
                // was absent.
                if (planIndex == -1) {
                    SupportUtils.showToastSafely(this.activity, "沒有相符的計畫id：$dreamId")
                    if (!this.activity.isFinishing && pcDialog.isShowing) {
                        pcDialog.dismiss()
                    }
                    return true
                }
                val plan = list[planIndex]
                // On success the screen is refreshed before the save animation. Confirming the
                // animation runs checkAchievementOrFeedback, and cancelling it does nothing
                // further.
                BankActionHelper.getInstance().showSaveMoneyDialog(this.activity, plan, object : ResultCallback {
                    override fun onDismiss() {
                        if (!activity.isFinishing) {
                            val dialog: AlertDialog? = pcDialog
                            if (dialog != null && dialog.isShowing) {
                                pcDialog.dismiss()
                            }
                        }
                    }

                    override fun onResult(success: Boolean, result: String) {
                        if (success) {
                            activity.updateData(getTag() + ": checkILEODeepLink.showDialogSaveMoneyForOverLimit()")
                            activity.refreshCalendarUi()
                            activity.ensureLoggedInAfterUpdate()
                            AnimationDialogs.showSaveAnimation(activity, object : DialogCallback2 {
                                override fun ok() {
                                    checkAchievementOrFeedback()
                                }

                                override fun cancel() {
                                }
                            })
                        }
                    }

                    // Closes the blocking dialog. If this save reached everySave, it sends the
                    // bank plan request with a ReloadCallback that reloads the wallet, or asks a
                    // logged-out user to log in. A finished plan also claims its bonus. Both
                    // checks read the plan object found above.
                    fun checkAchievementOrFeedback() {
                        if (!activity.isFinishing) {
                            val dialog: AlertDialog? = pcDialog
                            if (dialog != null && dialog.isShowing) {
                                pcDialog.dismiss()
                            }
                        }
                        if (plan.thisTimesSaving >= plan.everySave) {
                            if (MemberHelper.isLoggedIn(activity)) {
                                PlanApiHelper.sendBankPlanRequest(
                                    activity,
                                    System.currentTimeMillis(),
                                    plan,
                                    null,
                                    ReloadCallback(this@CalendarActivityViewModel)
                                )
                            } else {
                                activity.requireLogin(getTag() + ".checkAchievementOrFeedback")
                            }
                        }
                        if (plan.isFinish) {
                            PlanFinishHelper.claimPlanBonus(activity, plan)
                        }
                    }
                })
                return true
            }
        }
        return false
    }

    /**
     * The wallet reload and retry queue run only for logged-in members.
     */
    fun checkMemberAndSync() {
        if (MemberHelper.isLoggedIn(this.activity)) {
            this.loadMemberPlans()
            this.startRetry()
        }
    }

    fun refreshCalendarAdapter() {
        this.binding.calendarView.update()
    }

    /**
     * Marks the days from getPlanDaysInMonth for first-bank plans. month is 1-based. One scheme
     * object is reused, with its day changed before each addScheme call.
     */
    fun addBankPlanMarks(month: Int, year: Int) {
        val scheme = com.haibin.calendarview.Calendar()
        scheme.setDay(1)
        scheme.setMonth(month)
        scheme.setYear(year)
        val days = this.getPlanDaysInMonth(month, year, true)
        for (day in days) {
            scheme.setDay(day)
            this.binding.calendarView.addScheme(scheme)
            "addCalendarSchemeBankPlan: d: $day"
        }
    }

    /**
     * Marks days the same way for local active plans, using the non-bank branch of
     * getPlanDaysInMonth.
     */
    fun addNormalPlanMarks(month: Int, year: Int) {
        val scheme = com.haibin.calendarview.Calendar()
        scheme.setDay(1)
        scheme.setMonth(month)
        scheme.setYear(year)
        val days = this.getPlanDaysInMonth(month, year, false)
        for (day in days) {
            scheme.setDay(day)
            this.binding.calendarView.addScheme(scheme)
            "addCalendarSchemeNormalPlan: d: $day"
        }
    }


    companion object {
        /**
         * Used as the prefix of requireLogin origin strings and returned by getTag.
         */
        private val TAG = CalendarActivityViewModel::class.java.simpleName

        fun getTag(): String {
            return TAG
        }
    }
}
