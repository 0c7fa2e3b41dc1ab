/*
 * Shows one savings plan as a header (name, current saving, goal, percent reached, days passed)
 * above a newest-first list that mixes daily saving records with log entries, built by
 * buildRecordList and shown through PlanDetailAdapter2. onCreate reads the plan from the launch
 * extras, then styles, binds and wires the screen. onResume reconciles the plan's nowSaving with
 * the sum of its stored savings, then refreshAll reloads the plan, rebuilds the list and adapter,
 * rebinds the header and uploads for logged-in members. Long-pressing a record opens the edit
 * dialog, and a raised amount leads through an optional teaching dialog, a save animation and an
 * interstitial ad to handleSave. tPlan is shared state that reloads replace with a fresh object.
 */
package money.com.piggybank.version_3_0.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.adapter.PlanDetailAdapter2
import app.databinding.ListScreenBinding
import app.support.PrefsHelper
import app.support.SupportUtils
import callback.DialogCallback2
import app.log.LogQuery
import app.log.PlanRepository
import app.log.SavingRepository
import navigation.ActivityNavigator
import java.util.Calendar
import java.util.Date
import java.util.Locale
import log.ErrorReporter
import money.com.piggybank.R
import money.com.piggybank.dialog.AnimationDialogs
import money.com.piggybank.dialog.EditSavingDialog
import money.com.piggybank.dialog.PreventClickDialog
import money.com.piggybank.dialog.TeachSaveDialog
import money.com.piggybank.helper.AnalyticsHelper
import money.com.piggybank.helper.DateHelper
import money.com.piggybank.helper.DbTableHelper
import money.com.piggybank.helper.InterstitialAdHelper
import money.com.piggybank.helper.MemberHelper
import money.com.piggybank.helper.PiggybankDbHelper
import money.com.piggybank.helper.PlanApiHelper
import money.com.piggybank.helper.PlanFinishHelper
import money.com.piggybank.helper.RefreshHelper
import money.com.piggybank.helper.upload_db.UploadSyncManager
import money.com.piggybank.model.RecordItem
import money.com.piggybank.model.TablePlan
import money.com.piggybank.model.TableSavingData
import money.com.piggybank.version_3_0.helper.TopicStyleHelper
import money.com.piggybank.version_3_0.view.activity.save_money.NormalSaveActivity
import compat.ColorHelper
import extras.IntentExtras

class PlanDetailActivity : AppCompatActivity() {

    companion object {
        /**
         * Passed to IntentExtras.getBundle when the launch extras are read.
         */
        private val TAG = PlanDetailActivity::class.java.simpleName!!
        fun getTag(): String {
            return TAG
        }
    }

    /**
     * Recreated on every bindPlanInfo call; the edit and save flows dismiss whichever instance is
     * current when they end.
     */
    lateinit var preventClickDialog: PreventClickDialog
    var position: Int = 0
    /**
     * Must be set by readIntentExtras before bindPlanInfo or setupAdapter run, since reading an
     * unset lateinit throws; reloadPlan and syncNowSaving later swap in the stored row.
     */
    lateinit var tPlan: TablePlan
    /**
     * Replaced by a new list on each buildRecordList call, with the latest day at index 0.
     */
    lateinit var recordItems: MutableList<RecordItem>
    /**
     * reloadPlan replaces this with a new adapter, so references taken before a refresh point at
     * the old list.
     */
    lateinit var adapter: PlanDetailAdapter2

    lateinit var binding: ListScreenBinding

    lateinit var topicStyle: TopicStyleHelper.TOPIC

    fun dismissPreventClickDialog() {
        preventClickDialog.dismiss()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order below matters: readIntentExtras sets tPlan, which the header binding and the list
        // building both read.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_plan_detail_3_0)
        AnalyticsHelper.logScreenView(this, "存錢歷程")
        readIntentExtras()
        applyTopicStyle()
        bindPlanInfo()
        setupAdapter()
        setupClickListeners()
    }

    /**
     * If the plan is no longer stored, the current tPlan is kept and the list is still rebuilt
     * from it.
     */
    fun reloadPlan() {
        val newPlan = PlanRepository.getPlanById(this, tPlan.getID())
        if (newPlan != null) {
            tPlan = newPlan
            adapter.setPlan(tPlan)
            adapter.setIconRes(tPlan.imgDrawableRes)
        }
        // Runs after the plan reload because the list's day range comes from tPlan's start and
        // finish dates.
        buildRecordList()
        val inflater = getSystemService("layout_inflater") as LayoutInflater
        adapter = PlanDetailAdapter2(this, recordItems, tPlan.imgDrawableRes, inflater, tPlan)
        binding.listView.setAdapter(adapter)
        adapter.notifyDataSetChanged()
    }

    fun refreshHeader() {
        bindPlanInfo()
    }

    fun refreshAll() {
        // The plan is reloaded before the header is rebound, so the header shows the stored
        // values.
        reloadPlan()
        refreshHeader()
        RefreshHelper.refresh(this)
        // Only logged-in members have the plan uploaded; others just refresh locally.
        if (MemberHelper.isLoggedIn(this)) {
            UploadSyncManager.uploadPlan(this, tPlan)
        }
    }

    fun readIntentExtras() {
        // A missing bundle fails the !! below; that and a wrong extra type are only logged, which
        // leaves tPlan unset.
        val bundle = IntentExtras.getBundle(intent, TAG)
        try {
            val requestCode = IntentExtras.getRequestCode(bundle!!)
            IntentExtras.getRequestCode(bundle)
            position = bundle.getInt("pos")
            tPlan = bundle.getSerializable("table_plan") as TablePlan
            when (requestCode) {
                // Request code 10011 means the caller wants the edit screen opened at once, on top
                // of this one.
                10011 -> goEditPlan()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.getInstance().log(e.toString())
        }
    }

    /**
     * Opens EditActivity with the current plan; its result comes back to onActivityResult under
     * 10011.
     */
    fun goEditPlan() {
        val bundle = Bundle()
        bundle.putSerializable("table_plan", tPlan)
        ActivityNavigator.navigate(this, EditActivity::class.java, bundle, 10011)
    }

    fun bindPlanInfo() {
        binding.tvTitle.setText(SupportUtils.truncate(tPlan.name, 8))
        binding.tvNowBalance.setText(String.format(Locale.TAIWAN, getString(R.string.msg_detailAct_nowSaving), SupportUtils.formatWithCommas(tPlan.nowSaving)))
        binding.tvIncomeCount.setText(String.format(Locale.TAIWAN, getString(R.string.msg_detailAct_goal), SupportUtils.formatWithCommas(tPlan.saveGoal)))
        // Float division: nowSaving 2500 of saveGoal 10000 gives 25.0 and shows "25.0 %"; a
        // saveGoal of 0 yields Infinity, or NaN when nowSaving is 0 too, instead of throwing.
        val percentFloat = tPlan.nowSaving * 100.0f / tPlan.saveGoal
        val dec = percentFloat.toDouble()
        binding.tvNowBalanceUnit.setText(String.format(Locale.TAIWAN, "%.1f %%", dec))

        val sPeriod = getString(PlanRepository.getTimeLengthNameResource(tPlan.timeLength)) + " "
        val sDays = String.format(Locale.TAIWAN, "%s", tPlan.throughDays)
        // With throughDays 12 the text is "12/" plus the period name and a space; the span below
        // starts at index 2, so the slash is sized along with the period name.
        val sText = String.format(Locale.TAIWAN, "%s/%s", sDays, sPeriod)
        val spanBuilder = SpannableString(sText)
        // The period part after the day count is drawn in a fixed size
        spanBuilder.setSpan(AbsoluteSizeSpan(30), sDays.length, sText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvIncome.setText(spanBuilder)
        // A new prevent-click dialog comes with each header bind.
        createPreventClickDialog()
    }

    fun setupAdapter() {
        buildRecordList()
        val inflater = getSystemService("layout_inflater") as LayoutInflater
        adapter = PlanDetailAdapter2(this, recordItems, tPlan.imgDrawableRes, inflater, tPlan)
        val listView = binding.listView
        listView.setAdapter(adapter)
    }

    fun setupClickListeners() {
        binding.ivIcon1.setOnClickListener { view -> onCancelClick(view) }
        binding.ivIcon4.setOnClickListener { view -> onSaveClick(view) }
        binding.ivInfo.setOnClickListener { view -> onInfoClick(view) }
        // onItemLongClick returns false in every branch, so the long press is reported as not
        // consumed.
        binding.listView.setOnItemLongClickListener { adapterView, view1, position, id ->
            onItemLongClick(adapterView, view1, position, id)
        }
        binding.btnSave.setOnClickListener { v -> onAddSaveClick(v) }
    }

    fun onCancelClick(v: View?) {
        // A second tap inside SupportUtils' double-click window is ignored.
        if (SupportUtils.isDoubleClick()) {
            return
        }
        finishWithResult()
    }

    /**
     * The back button and the cancel icon both end here, so the caller always gets RESULT_OK from
     * them.
     */
    fun finishWithResult() {
        this.setResult(Activity.RESULT_OK)
        finish()
    }

    fun onSaveClick(v: View?) {
        if (SupportUtils.isDoubleClick()) {
            return
        }
        // A finished plan can no longer be edited; only a snackbar is shown.
        if (tPlan.isFinish) {
            SupportUtils.showSnackbar(this, getString(R.string.msg_already_finish))
        } else {
            goEditPlan()
        }
    }

    fun onInfoClick(v: View?) {
        SupportUtils.showSnackbar(this, getString(R.string.msg_hint_long_press))
    }

    /**
     * RECORD items with a non-zero amount open the edit flow; zero-amount records and LOG items
     * only show a snackbar.
     */
    fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        if (tPlan.isFinish) {
            SupportUtils.showSnackbar(this, getString(R.string.msg_already_finish))
            return false
        }

        val item = adapter.getItem(position) as RecordItem
        // LOG items have no savingData, so their amount falls back to 0.
        val thisSave = item.savingData?.thisSave ?: 0

        when (item.type) {
            RecordItem.Type.RECORD -> {
                val tmpItem = item.savingData!!
                val today = DateHelper.clearTime(Calendar.getInstance()).timeInMillis
                // Counts as today only when createTime equals exactly the value
                // DateHelper.clearTime gives for the current Calendar; any other timestamp is
                // treated as a past day.
                val isToday = today == tmpItem.createTime
                val isSave0 = (item.savingData!!.thisSave == 0)
                // Zero-amount records cannot be edited here; only the message differs between
                // today and a past day.
                if (isSave0) {
                    if (isToday) {
                        SupportUtils.showSnackbar(this, getString(R.string.msg_toast_edit_0_today))
                    } else {
                        SupportUtils.showSnackbar(this, getString(R.string.msg_toast_edit_0_past))
                    }
                } else {
                    showSaveTeach(isToday, thisSave, position)
                }
            }
            RecordItem.Type.LOG -> {
                // The snackbar's date prefix comes from the plan's start date, not from the log
                // entry's own date.
                val planStartDate = tPlan.startDate
                val cal = Calendar.getInstance()
                cal.time = Date(planStartDate)
                val dateStr = DateHelper.slashDateFormat.format(cal.time)
                // Relies on slashDateFormat putting the month at indexes 5–6 and the day at 8–9,
                // as a yyyy/MM/dd pattern would, so the prefix reads MM/dd.
                val month = dateStr.substring(5, 7)
                val day = dateStr.substring(8, 10)
                val firstLine = String.format("%s/%s", month, day)
                SupportUtils.showSnackbar(this, firstLine + SupportUtils.truncate(item.timelineEntry!!.message, 15))
            }
            else -> {}
        }
        return false
    }

    fun onAddSaveClick(v: View?) {
        if (SupportUtils.isDoubleClick()) {
            return
        }
        if (tPlan.isFinish) {
            SupportUtils.showSnackbar(this, getString(R.string.msg_already_finish))
            return
        }
        // Request code 10106 is not handled in onActivityResult; on return, onResume re-syncs and
        // refreshes the screen.
        goNormalSave(tPlan.getID(), System.currentTimeMillis(), 10106)
    }

    /**
     * thisSave is the amount before editing, and it is compared with the stored amount after the
     * dialog confirms.
     */
    fun showSaveTeach(isToday: Boolean, thisSave: Int, position: Int) {
        // Refers to the same TablePlan object as tPlan; it is not copied here.
        val planCopy = tPlan
        val savingData = adapter.getItem(position).savingData
        EditSavingDialog.showEditSavingDialog(this, planCopy, savingData, object : DialogCallback2 {
            override fun onConfirm() {
                // Rebuilds the list and adapter first, so position is read from the new list; this
                // relies on the same record keeping its position.
                refreshAll()
                val savingData = adapter.getItem(position).savingData!!
                // Only a raised amount continues the save flow: 100 edited to 150 goes on, while
                // 150 edited to 100, or left unchanged, just dismisses the prevent-click dialog.
                val saveDone = savingData.thisSave > thisSave
                if (saveDone) {
                    // "skip" goes straight to the save animation. Any other value, empty included,
                    // shows the teaching dialog first.
                    val ans = PrefsHelper.getString(this@PlanDetailActivity, "skip_teach_save2", "")
                    if (ans == "skip") {
                        AnalyticsHelper.logEvent(this@PlanDetailActivity, "存錢/補存-略過教學:略過總次數")
                        // tPlan here is the object reloaded by refreshAll above.
                        showSaveConfirm(tPlan, isToday)
                    } else {
                        val activity = this@PlanDetailActivity
                        TeachSaveDialog.showTeachSaveDialog(activity, object : DialogCallback2 {
                            override fun onConfirm() {
                                // Reads activity.tPlan when the teaching dialog is confirmed, so a
                                // later reload is picked up.
                                activity.showSaveConfirm(activity.tPlan, isToday)
                            }

                            override fun onCancel() {}
                        })
                    }
                } else {
                    dismissPreventClickDialog()
                }
            }

            override fun onCancel() {
                dismissPreventClickDialog()
            }
        })
    }

    /**
     * Chain: the save animation's confirm shows an interstitial ad, and closing the ad runs
     * handleSave; cancelling the animation does nothing.
     */
    fun showSaveConfirm(plan: TablePlan, isToday: Boolean) {
        AnimationDialogs.showSaveAnimationByVersion(this@PlanDetailActivity, object : DialogCallback2 {
            override fun onConfirm() {
                val activity = this@PlanDetailActivity
                InterstitialAdHelper.showInterstitialAd(activity, object : InterstitialAdHelper.AdCloseDelegate {
                    override fun onAdClosed() {
                        activity.handleSave(plan, isToday)
                    }
                })
            }

            override fun onCancel() {
            }
        })
    }

    fun handleSave(plan: TablePlan, isToday: Boolean) {
        // Once the saving for this period has reached everySave on today's record, a bank plan
        // request is sent for members, and guests are sent to log in.
        if (plan.thisTimesSaving >= plan.everySave) {
            if (isToday) {
                if (MemberHelper.isLoggedIn(this)) {
                    // Both callbacks are empty, so the screen neither waits for nor reacts to the
                    // request's outcome.
                    PlanApiHelper.sendBankPlanRequest(this, System.currentTimeMillis(), plan, null, object : DialogCallback2 {
                        override fun onConfirm() {}
                        override fun onCancel() {}
                    })
                } else {
                    goLogin()
                }
            }
        }

        // The bonus needs both the finish flag and nowSaving at or above saveGoal; otherwise a
        // centered toast is shown.
        if (plan.isFinish && plan.nowSaving >= plan.saveGoal) {
            PlanFinishHelper.claimPlanBonus(this, plan)
        } else {
            SupportUtils.showToastCentered(this, getString(R.string.ach_msg_pay_off))
        }
        // Runs on both branches, ending the save flow.
        dismissPreventClickDialog()
    }

    fun goLogin() {
        // Request code 10009 has no branch in onActivityResult; returning from login goes through
        // onResume.
        ActivityNavigator.navigate(this, LoginActivity::class.java, Bundle(), 10009)
    }

    fun createPreventClickDialog() {
        preventClickDialog = PreventClickDialog(this)
    }

    fun applyTopicStyle() {
        val topic = TopicStyleHelper.loadTopicStyle(this)
        topicStyle = topic
        // Only Default and Darker restyle the views; any other topic keeps the layout's own
        // colours.
        when (topic) {
            TopicStyleHelper.TOPIC.Default -> {
                binding.ivBackground.setImageResource(R.drawable.gradient_square_default)
                binding.layoutHeader.setBackgroundColor(ColorHelper.getColor(this, R.color.style_default_calendar_bg_gradient_end))
                binding.tvAccentTitle.setTextColor(ColorHelper.getColor(this, R.color.style_default_calendar_red_dark_1))
                binding.tvAccentLabel.setTextColor(ColorHelper.getColor(this, R.color.style_default_calendar_red_dark_1))

                binding.btnSave.setBackgroundResource(R.drawable.plan_detail_save_btn_default)
                TopicStyleHelper.tintImageView(this, binding.ivInfo, R.color.style_default_calendar_red_dark_0)
            }
            TopicStyleHelper.TOPIC.Darker -> {
                binding.ivBackground.setImageResource(R.drawable.gradient_square_darker)
                binding.layoutHeader.setBackgroundColor(ColorHelper.getColor(this, R.color.style_darker_calendar_blue_dark_2))
                binding.tvAccentTitle.setTextColor(ColorHelper.getColor(this, R.color.style_darker_calendar_blue_light_0))
                binding.tvAccentLabel.setTextColor(ColorHelper.getColor(this, R.color.style_darker_calendar_blue_light_0))

                binding.btnSave.setBackgroundResource(R.drawable.plan_detail_save_btn_darker)
                TopicStyleHelper.tintImageView(this, binding.ivInfo, R.color.style_darker_calendar_blue_0)
            }
            else -> {}
        }
    }

    /**
     * Walks day by day from the plan's start for diffTime days, ending at the finish date once
     * today has reached it, otherwise at today. Each day's items are inserted at index 0, so later
     * days sit on top. Example with two days, where the start day has logs A and B and the next
     * day has log C: the start day gives [B, R0, A], and the next day makes [C, R1, B, R0, A]. A
     * diffTime of 0 or less leaves the list empty.
     */
    fun buildRecordList() {
        recordItems = ArrayList<RecordItem>()
        val cal = Calendar.getInstance()
        val todayCal = Calendar.getInstance()
        val planStartCal = Calendar.getInstance()
        val planFinishCal = Calendar.getInstance()
        val recordCal = Calendar.getInstance()
        val logCal = Calendar.getInstance()
        Calendar.getInstance()
        DateHelper.clearTime(todayCal)
        val planStartTime = tPlan.startDate
        planStartCal.time = Date(planStartTime)
        val planFinishDate = tPlan.finishDate
        planFinishCal.time = Date(planFinishDate)
        recordCal.time = planStartCal.time
        logCal.time = recordCal.time
        logCal.timeInMillis = logCal.timeInMillis + PlanRepository.daysToMillis(1)
        DateHelper.clearTime(cal)
        cal.timeInMillis = cal.timeInMillis + PlanRepository.daysToMillis(1)
        // Caps the range at the finish date so days after a plan ends are not listed.
        val diffTime = if (todayCal.timeInMillis >= planFinishCal.timeInMillis) {
            DateHelper.countDaysBetween(planStartCal, planFinishCal)
        } else {
            DateHelper.countDaysBetween(planStartCal, todayCal)
        }
        var j = 0
        while (j < diffTime) {
            val saving = SavingRepository.getSavingData(this, recordCal, tPlan.serverId)
            // A day with no stored saving still gets a row: a placeholder for that day's time,
            // which is not written to the database.
            if (saving == null) {
                val tmpCal = recordCal
                val saving = TableSavingData(0, tPlan.getID(), 0, 0, tmpCal.timeInMillis, System.currentTimeMillis(), false, tPlan.extra_0)
                saving.planServerId = tPlan.extra_0
                recordItems.add(0, RecordItem(RecordItem.Type.RECORD, null, saving))
            } else {
                recordItems.add(0, RecordItem(RecordItem.Type.RECORD, null, saving))
            }
            // Logs of the same day go above that day's record, and a later log in docList lands
            // higher.
            val docList = LogQuery.queryBetween(this, tPlan.serverId, recordCal)

            if (recordCal.timeInMillis == planStartCal.timeInMillis) {
                // On the plan's first day the first log goes to the end of the list
                val docListSize = docList.size
                var k = 0
                while (k < docListSize) {
                    if (k == 0) {
                        recordItems.add(RecordItem(RecordItem.Type.LOG, docList[0], null))
                    } else {
                        recordItems.add(0, RecordItem(RecordItem.Type.LOG, docList[k], null))
                    }
                    k++
                }
            } else {
                val docListSize = docList.size
                var k = 0
                while (k < docListSize) {
                    recordItems.add(0, RecordItem(RecordItem.Type.LOG, docList[k], null))
                    k++
                }
            }
            // Steps by a fixed number of milliseconds from PlanRepository.daysToMillis, not by a
            // calendar day.
            recordCal.timeInMillis = recordCal.timeInMillis + PlanRepository.daysToMillis(1)
            j++
        }
    }

    /**
     * Hands NormalSaveActivity the plan id and a timestamp under the keys it is launched with.
     */
    fun goNormalSave(planId: Int, time: Long, requestCode: Int) {
        val bundle = Bundle()
        bundle.putInt("key_plan_id", planId)
        bundle.putLong("key_time", time)
        ActivityNavigator.navigate(this, NormalSaveActivity::class.java, bundle, requestCode)
    }

    public override fun onResume() {
        super.onResume()
        // Syncing runs first so refreshAll works from the corrected nowSaving; on a mismatch the
        // screen is refreshed twice.
        syncNowSaving()
        refreshAll()
    }

    fun syncNowSaving() {
        // The stored row, not the copy this screen was opened with: a save screen may have changed it.
        PlanRepository.getPlanById(this, tPlan.getID())?.let { tPlan = it }
        // Selects savings whose extra_2 matches the plan's serverId and whose disable column is
        // "0".
        val ans = SavingRepository.querySavingsArray(this, "extra_2 = ?" + " and " + "disable = ?", arrayOf(tPlan.serverId.toString(), "0"))
        var dataNowSaving = 0
        val oldNowSaving = tPlan.nowSaving
        for (ts in ans) {
            dataNowSaving += ts.thisSave
        }
        // Example: stored rows of 100, 200 and 50 sum to 350; if the plan holds 300, it is updated
        // to 350 and written back, and the screen refreshes.
        if (oldNowSaving != dataNowSaving) {
            tPlan.nowSaving = dataNowSaving
            val db = PiggybankDbHelper.getDatabase(this)
            DbTableHelper.updateUserPlan(db, tPlan)
            refreshAll()
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Result codes from the edit screen: -1001, -101 and RESULT_OK refresh this screen,
            // and -100 closes it.
            10011 -> {
                when (resultCode) {
                    -1001 -> {
                        refreshAll()
                    }

                    -100 -> {
                        // Forwards the plan to this screen's caller with result -1000 and an
                        // intent aimed at CalendarActivity, then finishes.
                        val bundle = Bundle()
                        bundle.putSerializable("table_plan", tPlan)
                        val intent = ActivityNavigator.buildIntent(this, CalendarActivity::class.java, bundle, requestCode)
                        setResult(-1000, intent)
                        finish()
                    }

                    -101 -> {
                        refreshAll()
                    }

                    Activity.RESULT_OK -> {
                        refreshAll()
                    }

                    else -> {
                        val msg = "onActivityResult: req: REQ_GO_EDIT_PLAN, res: $resultCode"
                    }
                }
            }
        }
    }

    /**
     * Unlike the cancel icon, back has no double-click guard.
     */
    override fun onBackPressed() {
        finishWithResult()
    }

}
