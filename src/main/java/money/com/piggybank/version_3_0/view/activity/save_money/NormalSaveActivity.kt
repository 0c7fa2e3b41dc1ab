/*
 * Lets the user pick an amount in steps of 10, adds it to a plan, records the deposit and returns
 * a result to the caller. onCreate calls loadData, which reads the plan from the intent bundle,
 * checks it and builds mSaveState; initPicker and initListeners run only if that state exists. On
 * confirm, computeAmount turns the picked index into an amount. updatePlan changes the plan's
 * totals and uploads it, and saveRecord writes the plan and the day's record to the local
 * database. The activity then finishes with RESULT_OK, either at once or after the teaching
 * dialog.
 */
package money.com.piggybank.version_3_0.view.activity.save_money

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import callback.DialogCallback2
import app.databinding.SaveCountDialogBinding
import extras.IntentExtras
import app.log.PlanRepository
import app.log.SavingRepository
import state.SaveState
import app.support.PrefsHelper
import app.support.SupportUtils
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import log.ErrorReporter
import money.com.piggybank.R
import money.com.piggybank.dialog.TeachSaveDialog
import money.com.piggybank.helper.AnalyticsHelper
import money.com.piggybank.helper.BankActionHelper
import money.com.piggybank.helper.DateHelper
import money.com.piggybank.helper.DbTableHelper
import money.com.piggybank.helper.PiggybankDbHelper
import money.com.piggybank.helper.upload_db.UploadSyncManager
import money.com.piggybank.lib.topsnackbar.TSnackbar
import money.com.piggybank.model.TablePlan
import money.com.piggybank.model.TableSavingData

class NormalSaveActivity: AppCompatActivity() {
    companion object {
        val TAG: String = NormalSaveActivity::class.java.simpleName
    }

    lateinit var binding: SaveCountDialogBinding
    lateinit var mPlan: TablePlan
    lateinit var time: Timestamp
    lateinit var mSaveState: SaveState

    private var savingData: TableSavingData? = null


    fun cancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * A null bundle or null source throws inside the try, which logs the error and cancels without
     * setting mPlan. loadData checks for that before going on.
     */
    fun checkIntentAndInitialField() {
        val bundle: Bundle? = IntentExtras.getBundle(intent, TAG)

        try {
            val requestCode: Int = IntentExtras.getRequestCode(bundle!!)
            val source: String = IntentExtras.getSource(bundle)!!
            val planId = bundle.getInt("key_plan_id")
            val timeMilliNow = bundle.getLong("key_time")

            TAG.apply { "checkIntentAndInitialField: requestCode: $requestCode" }
            TAG.apply { "checkIntentAndInitialField: source: $source" }
            TAG.apply { "checkIntentAndInitialField: planId: $planId" }
            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss.ssS", Locale.TAIWAN)
            TAG.apply { "checkIntentAndInitialField: timeMilliNow: $timeMilliNow, data: ${sdf.format(Date(timeMilliNow))}" }

            mPlan = PlanRepository.getPlanById(this, planId)
            time = Timestamp(timeMilliNow)

        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.getInstance().log(e.toString())

            cancel()
            return
        }
        checkBankValid()
    }

    /**
     * Cancels for plans that pass isFirstBankType, the reverse of BankSaveActivity, and for
     * finished or disabled plans.
     */
    fun checkBankValid() {
        if (BankActionHelper.isFirstBankType(mPlan.bankType)
                || mPlan.isFinish
                || mPlan.isDisable) {
            cancel()
        }
    }

    /**
     * Turns a picker index back into an amount. When the state is not an initial amount, the index
     * is shifted up by one, so index 4 gives 50 instead of 40, matching the offset initPicker
     * applies.
     */
    fun computeAmount(pickerValue: Int, isInitialAmount: Boolean): Int {
        var pickerValue: Int = pickerValue
        var amount: Int
        if (!isInitialAmount) {
            pickerValue++
        }

        amount = pickerValue * 10
        return amount
    }


    /**
     * Builds one label per step of 10 from minAmount to maxAmount inclusive. With min 10 and max
     * 1500 there are 150 labels, and values above 999, such as 1000, go through formatWithCommas.
     */
    fun buildDisplayedValues(minAmount: Int, maxAmount: Int): Array<String> {
        val size = (maxAmount - minAmount) / 10 + 1
        val array = Array<String>(size, {"$it"})
        for (i in 0 until array.size) {
            val value: Int = (i * 10) + minAmount
            if (value > 999) {
                array[i] = SupportUtils.formatWithCommas(value)
            } else {
                array[i] = "$value"
            }
        }
        return array
    }

    fun initListeners() {
        binding.ivCancel.setOnClickListener {
            AnalyticsHelper.logEvent(this, "\u5b58\u9322-\u9ede(x)\u96e2\u958b")
            cancel()
        }

        binding.saveCountPicker.setOnValueChangedListener{ numberPicker, i, i2 ->
        }
        binding.tvConfirm.setOnClickListener{
            // Ignores a tap that isDoubleClick reports as a repeat, so one deposit is not recorded
            // twice.
            if (SupportUtils.isDoubleClick()) {
                return@setOnClickListener
            }

            mSaveState.setAmount(computeAmount(binding.saveCountPicker.value, mSaveState.isInitialAmount()))

            //存錢金額為0元
            if(mSaveState.getAmount()==0){
                showLowerLimitSnackbar()
                cancel()
                return@setOnClickListener
            }

            // updateTime keeps the current moment, while createTime has its time of day cleared by
            // DateHelper.
            val updateTime = Calendar.getInstance()
            val createTime = DateHelper.clearTime(Calendar.getInstance())

            //存錢計畫 (first, so that saveRecord writes the plan with this amount)
            updatePlan(updateTime)
            //存錢紀錄
            saveRecord(createTime, updateTime)
            //訊息提示
            val str: String = if(SavingRepository.countSavings(this) > 1) {
                ""
            } else {
                // The first-save message is used only when countSavings returns 1 or less, counted
                // after saveRecord has run.
                getString(R.string.first_save)
            }
            // An empty or missing skip_teach_save2 preference shows the teaching dialog, which
            // finishes on confirm. Any other value finishes at once with the same result.
            val skip: String? = PrefsHelper.getString(this, "skip_teach_save2", "")

            if (skip==null || skip.isEmpty()) {
                showSaveTeachDialog(str)
            } else {
                AnalyticsHelper.logEvent(this, "\u5b58\u9322/\u88dc\u5b58-\u7565\u904e\u6559\u5b78:\u7565\u904e\u7e3d\u6b21\u6578")
                setResultAndFinish(true, str)
            }
            //超額or不足提示
            showSaveMessage()
        }

    }

    fun showSaveTeachDialog(msg: String) {
        // Only onConfirm finishes with a result; onCancel leaves the activity open.
        TeachSaveDialog.showTeachSaveDialog(this, object: DialogCallback2 {
            override fun onConfirm() {
               setResultAndFinish(true, msg)

            }

            override fun onCancel() {
            }
        })
    }

    /**
     * Returns RESULT_OK with isSaveMoney and the message under result in the extras, then
     * finishes.
     */
    private fun setResultAndFinish(rc: Boolean, msg: String) {
        val returnIntent = Intent()
        val returnBundle = Bundle()
        returnBundle.putBoolean("isSaveMoney", rc)
        returnBundle.putString("result", msg)
        returnIntent.putExtras(returnBundle)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }


    fun initPicker() {
        // 外層
        binding.ivProject.setImageResource(mPlan.imgDrawableRes)
        binding.tvProject.text = SupportUtils.truncate((mPlan.name), 8)
        // Blocking descendant focus keeps the picker's inner text field from taking focus.
        binding.saveCountPicker.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        //存錢NumberPick 初始化
        val displayedValues = buildDisplayedValues(mSaveState.getMinAmount(), mSaveState.getMaxAmount())
        binding.saveCountPicker.displayedValues = displayedValues
        // The start index is amount / 10, less one when the amount is not initial. An amount of 50
        // gives index 5 or 4, and computeAmount maps either back to 50.
        if (mSaveState.isInitialAmount()) {
            binding.saveCountPicker.maxValue = displayedValues.size - 1
            binding.saveCountPicker.minValue = 0
            binding.saveCountPicker.value = mSaveState.getAmount() / 10
        } else {
            binding.saveCountPicker.maxValue = displayedValues.size - 1
            binding.saveCountPicker.minValue = 0
            binding.saveCountPicker.value = mSaveState.getAmount() / 10 -1
        }
    }

    /**
     * Counts one more save and adds the amount to nowSaving and thisTimesSaving. A plan at 950
     * with goal 1000 that saves 50 reaches 1000 and is marked finished before being uploaded.
     */
    fun updatePlan(updateTime: Calendar) {
        mPlan.timesSave++
        mPlan.nowSaving += mSaveState.getAmount()
        mPlan.thisTimesSaving += mSaveState.getAmount()
        if (mPlan.nowSaving >= mPlan.saveGoal) {
            mPlan.isFinish = true
        }
        mPlan.updateTime = updateTime.getTimeInMillis()
        UploadSyncManager.uploadPlan(this, mPlan)
    }

    fun saveRecord(createTime: Calendar, updateTime: Calendar) {
        // Today's record is looked up with the time of day cleared, so every deposit on one day
        // goes into a single record.
        val todayForSearch: Calendar = Calendar.getInstance()
        DateHelper.clearTime(todayForSearch)

        val todaySaving = SavingRepository.getSavingData(this, todayForSearch, mPlan.serverId)

        if (todaySaving == null) {
            // No record yet today: the plan row is updated and a new saving row is inserted with
            // this amount.
            val savingData = TableSavingData(1, mPlan.id, mSaveState.getAmount(), 0, createTime.timeInMillis, updateTime.timeInMillis, false, mPlan.serverId)

            val db: SQLiteDatabase = PiggybankDbHelper.getDatabase(this)
            DbTableHelper.updateUserPlan(db, mPlan)
            DbTableHelper.insertSavingData(db, savingData)
        } else {
            // A record exists: the amount is added to its thisSave, both rows are updated, and the
            // changed record is uploaded.
            todaySaving.thisSave = mSaveState.getAmount() + todaySaving.thisSave
            todaySaving.updateTime = updateTime.timeInMillis

            val db: SQLiteDatabase = PiggybankDbHelper.getDatabase(this)
            DbTableHelper.updateUserPlan(db, mPlan)
            DbTableHelper.updateSavingData(db, todaySaving)

            UploadSyncManager.uploadSaving(this, todaySaving)
        }
    }

    /**
     * Logs one of three analytics events by comparing the plan's thisTimesSaving with everySave:
     * above, equal or below.
     */
    fun showSaveMessage() {
        if(mPlan.thisTimesSaving > mPlan.everySave){
            AnalyticsHelper.logEvent(this, "\u5b58\u9322-\u8d85\u984d")
        }
        else if(mPlan.thisTimesSaving == mPlan.everySave){
            AnalyticsHelper.logEvent(this, "\u5b58\u9322-\u5b58\u6eff")
        }
        else if(mPlan.thisTimesSaving < mPlan.everySave){
            AnalyticsHelper.logEvent(this, "\u5b58\u9322-\u4e0d\u8db3")
        }
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding: SaveCountDialogBinding = DataBindingUtil.setContentView(this, R.layout.activity_normal_save)

        this.binding = binding
        loadData()
        // mSaveState is unset only when loadData stopped early, so the picker and listeners are
        // skipped while the scheduled cancel closes the activity.
        if (!::mSaveState.isInitialized) return
        initPicker()
        initListeners()
    }

    @Override
    override fun onBackPressed() {
        AnalyticsHelper.logEvent(this, "\u5b58\u9322-\u9ede\u6309\u539f\u751fback/\u80cc\u666f\u96e2\u958b")
        super.onBackPressed()
    }


    fun loadData() {
        checkIntentAndInitialField()
        if (!::mPlan.isInitialized) return

        savingData = SavingRepository.getSavingData(this, Calendar.getInstance(), mPlan.serverId)
        mSaveState = SaveState(mPlan, savingData)
        val isFinishOne = savingData != null
        //是否已存滿1萬元
        val isFinishOnRound = isFinishOne && (savingData!!.thisSave >= 10000)
        // A record whose thisSave is 10000 or more, such as exactly 10000, shows the limit message
        // and cancels. mSaveState is already built by then, so onCreate still sets up the picker
        // before the activity closes.
        if (isFinishOnRound) {
            SupportUtils.showSnackbar(this, getString(R.string.msg_save_limit_10000))
            cancel()
        }
    }

    //存錢小於10塊跳出提醒
    fun showLowerLimitSnackbar() {
        // Shows the notice over the content view. setDuration(4000) replaces the LENGTH_LONG given
        // to make, and the text is set to white on the custom background.
        val snackbar = TSnackbar.make( findViewById(android.R.id.content),
                R.string.msg_save_lower10,
                TSnackbar.LENGTH_LONG)
        snackbar.setTextColor(Color.WHITE)
        snackbar.setMaxLines(8)
        snackbar.setDuration(4000)
        val snackbarView = snackbar.getView()
        snackbarView.setBackgroundResource(R.drawable.achievement_snackbar)
        val textView: TextView = snackbarView.findViewById(R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)
        snackbar.show()
    }
}
