/*
 * Opens a save screen for a plan passed in the intent bundle, and closes it with RESULT_CANCELED
 * when the bundle or plan cannot be read or the plan fails the bank check. onCreate binds the
 * layout, then loadData reads the bundle into mPlan and time, runs checkBankValid, and fetches the
 * saving record for the plan's serverId at the current Calendar.
 */
package money.com.piggybank.version_3_0.view.activity.save_money

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.databinding.SaveMoneyDialogBindingBase
import extras.IntentExtras
import app.log.PlanRepository
import app.log.SavingRepository
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import log.ErrorReporter
import money.com.piggybank.R
import money.com.piggybank.helper.AnalyticsHelper
import money.com.piggybank.helper.BankActionHelper
import money.com.piggybank.model.TablePlan
import money.com.piggybank.model.TableSavingData

class BankSaveActivity: AppCompatActivity() {
    companion object {
        val TAG: String = BankSaveActivity::class.java.simpleName
    }

    lateinit var binding: SaveMoneyDialogBindingBase
    lateinit var mPlan: TablePlan
    lateinit var time: Timestamp

    private var savingData: TableSavingData? = null

    fun cancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Reads request code, source, plan id and time from the bundle. A null bundle or null source
     * throws inside the try, which logs the error and cancels while leaving mPlan unset.
     */
    fun checkIntentAndInitialField() {
        val bundle: Bundle? = IntentExtras.getBundle(intent, TAG)

        try {
            val requestCode: Int = IntentExtras.getRequestCode(bundle!!)
            val source: String = IntentExtras.getSource(bundle)!!
            val planId = bundle.getInt("key_plan_id")
            val timeMilliNow = bundle.getLong("key_time")

            NormalSaveActivity.TAG.apply { "checkIntentAndInitialField: requestCode: $requestCode" }
            NormalSaveActivity.TAG.apply { "checkIntentAndInitialField: source: $source" }
            NormalSaveActivity.TAG.apply { "checkIntentAndInitialField: planId: $planId" }
            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss.ssS", Locale.TAIWAN)
            NormalSaveActivity.TAG.apply { "checkIntentAndInitialField: timeMilliNow: $timeMilliNow, data: ${sdf.format(Date(timeMilliNow))}" }

            mPlan = PlanRepository.getPlanById(this, planId)
            time = Timestamp(timeMilliNow)

        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.getInstance().log(e.toString())

            // cancel() only schedules finish(), so return before checkBankValid reads mPlan.
            cancel()
            return
        }
        checkBankValid()
    }

    /**
     * Keeps the screen only for plans that pass BankActionHelper.isFirstBankType and are neither
     * finished nor disabled. NormalSaveActivity applies the opposite bank-type test.
     */
    fun checkBankValid() {
        if (!BankActionHelper.isFirstBankType(mPlan.bankType)
                || mPlan.isFinish
                || mPlan.isDisable) {
            cancel()
        }
    }

    fun initViews() {
    }

    fun initListeners() {
    }

    fun loadData() {
        checkIntentAndInitialField()
        // mPlan stays uninitialized when the bundle could not be read, so stop here instead of
        // throwing on mPlan.serverId.
        if (!::mPlan.isInitialized) return

        savingData = SavingRepository.getSavingData(this, Calendar.getInstance(), mPlan.serverId)
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding: SaveMoneyDialogBindingBase = DataBindingUtil.setContentView(this, R.layout.activity_bank_save)

        this.binding = binding
        // loadData must run before listener and view setup, since it either fills mPlan or
        // cancels.
        loadData()
        initListeners()
        initViews()
    }

    @Override
    override fun onBackPressed() {
        AnalyticsHelper.logEvent(this, "\u5b58\u9322-\u9ede\u6309\u539f\u751fback/\u80cc\u666f\u96e2\u958b")
        super.onBackPressed()
    }
}
