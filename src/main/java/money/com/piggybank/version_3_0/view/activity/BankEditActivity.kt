/*
 * Shows a saving plan as a fixed list of labelled cells and returns that plan to the caller when
 * the user leaves through the title-bar back control. onCreate reads the plan from the launching
 * intent and closes the screen if there is none. It then styles the views from the saved topic,
 * builds and fills the eight cells, and attaches the click listeners. The order matters: initViews
 * loads the topic and the inflater, and bindData needs both to pick cell colours and build the
 * adapter. Only the name and type cells respond to taps, and both open the service notice dialog.
 */
package money.com.piggybank.version_3_0.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import compat.ColorHelper
import app.databinding.ListEditLayoutBinding
import item.PlanCell
import extras.IntentExtras
import java.util.Date
import log.ErrorReporter
import money.com.piggybank.R
import money.com.piggybank.activity.PlanDetailAct
import money.com.piggybank.config.IntentCode.ActOption
import money.com.piggybank.dialog.DialogHelperKt.showILeoServiceNoticeDialog as showServiceNoticeDialog
import money.com.piggybank.helper.AnalyticsHelper
import money.com.piggybank.helper.DateHelper
import money.com.piggybank.model.TablePlan
import money.com.piggybank.version_3_0.helper.TopicStyleHelper
import money.com.piggybank.version_3_0.helper.TopicStyleHelper.TOPIC.Darker
import money.com.piggybank.version_3_0.helper.TopicStyleHelper.TOPIC.Default
import money.com.piggybank.version_3_0.view.adapter.EditListAdapter
import money.com.piggybank.version_3_0.view.adapter.EditListAdapter.ActionType.EDIT
import money.com.piggybank.version_3_0.view.adapter.EditListAdapter.ActionType.NONE
import money.com.piggybank.version_3_0.view.adapter.EditListAdapter.CellType.EVERY_SAVING
import money.com.piggybank.version_3_0.view.adapter.EditListAdapter.CellType.FINISH_DATE
import money.com.piggybank.version_3_0.view.adapter.EditListAdapter.CellType.GOAL
import money.com.piggybank.version_3_0.view.adapter.EditListAdapter.CellType.NAME
import money.com.piggybank.version_3_0.view.adapter.EditListAdapter.CellType.NOW_SAVING
import money.com.piggybank.version_3_0.view.adapter.EditListAdapter.CellType.START_DATE
import money.com.piggybank.version_3_0.view.adapter.EditListAdapter.CellType.TIME_LEN
import money.com.piggybank.version_3_0.view.adapter.EditListAdapter.CellType.TYPE
import app.support.SupportUtils
import app.log.PlanRepository as TablePlanHelper

/**
 * 描述: 編輯計畫頁面.
 */
class BankEditActivity : AppCompatActivity() {
    lateinit var binding: ListEditLayoutBinding

    /**
     * Set by readIntent to MENU for request code 10011 and to ERROR_EXCEPTION for any other code.
     */
    private lateinit var actOption: ActOption

    /**
     * Null until readIntent fills it. onCreate finishes early while it is still null, which is why
     * the later methods dereference it with !!.
     */
    private var plan: TablePlan? = null

    /**
     * Starts as Default and is replaced by applyTopicStyle. buildItemList reads it to choose the
     * cell background colours.
     */
    private var topic = Default
    /**
     * Built by buildItemList in a fixed order; bindData and onListItemClick locate cells by that
     * index.
     */
    private lateinit var itemList: MutableList<PlanCell>

    private var adapter: EditListAdapter? = null
    /**
     * Assigned in initViews; bindData needs it to be non-null when it creates the adapter.
     */
    private var inflater: LayoutInflater? = null

    /**
     * Rapid repeat taps are dropped first. The size check ignores positions beyond the cells. NAME
     * and TYPE cells open the service notice dialog, and taps on every other cell type have no
     * effect.
     */
    fun onListItemClick(adapter: AdapterView<*>?, v: View?, position: Int, id: Long) {
        if(SupportUtils.isDoubleClick()) return
        if (position < itemList.size) {
            when (itemList[position].type) {
                EditListAdapter.CellType.NAME, EditListAdapter.CellType.TYPE -> showServiceNoticeDialog(this, null)
                else -> "setOnListener: pos: $position, onClick: ${itemList[position].value}"
            }
        }
    }

    /**
     * Packs the current plan under "table_plan", together with a source marker, into a bundle
     * stored under "to_act_plan_detail". It sets that intent as the RESULT_OK data and finishes.
     * The PlanDetailAct intent is only carried back as the result and is never started from here.
     */
    fun onEditDoneClick(v: View?) {
        if(SupportUtils.isDoubleClick()) return
        AnalyticsHelper.logEvent(this, "Acme - 編輯計畫-使用左上back")
        val actIntent = Intent(this@BankEditActivity, PlanDetailAct::class.java)
        val planBundle = Bundle()
        planBundle.putString("source", "source_act_edit")
        planBundle.putSerializable("table_plan", plan)
        actIntent.putExtra("to_act_plan_detail", planBundle)
        setResult(Activity.RESULT_OK, actIntent)
        finish()
    }

    fun onHelpClick(v: View?) {
        showServiceNoticeDialog(this, null)
    }

    /**
     * Only request code 10011 yields a plan. If the source is BankPlanDetailActivity's TAG, the
     * plan is the one serialized under "plan"; from any other source it is a default plan from
     * TablePlanHelper. Any other code leaves plan null. Exceptions are logged and swallowed, which
     * also leaves plan null, so onCreate then closes the screen.
     */
    fun readIntent() {
        try {
            val intent = intent
            // The !! turns a missing launch bundle into a NullPointerException, which the catch
            // below handles.
            val intentBundle = IntentExtras.getBundle(intent, TAG)!!
            val requestCode = IntentExtras.getRequestCode(intentBundle)
            val where = IntentExtras.getSource(intentBundle)
            when (requestCode) {
                10011 -> {
                    plan = if (where == BankPlanDetailActivity.TAG) {
                        intentBundle.getSerializable("plan") as TablePlan?
                    } else {
                        TablePlanHelper.createDefaultPlan(this@BankEditActivity)
                    }
                    actOption = ActOption.MENU
                }
                else -> {
                    actOption = ActOption.ERROR_EXCEPTION
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.getInstance().log(e.toString())
        }
    }

    fun validateData() {
        // Runs last in onCreate. An empty list view means the adapter was not attached, so the
        // screen shows an error and returns RESULT_CANCELED.
        if (binding.lvEdit.count == 0) {
            SupportUtils.showSnackbar(this@BankEditActivity, "發生錯誤，請重新進入")
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Creates eight cells at indices 0–7: NAME, TYPE, EVERY_SAVING, TIME_LEN, NOW_SAVING, GOAL,
     * START_DATE and FINISH_DATE. Only NAME and TYPE get the EDIT action. EVERY_SAVING, NOW_SAVING
     * and GOAL use the disabled colour and the rest use the enabled one, and both colours depend
     * on the current topic.
     */
    fun buildItemList() {
        val enableBackground = when (topic) {
            Default -> R.color.style_default_calendar_bg_gradient_start
            Darker -> R.color.style_darker_calendar_bg_gradient_start
        }
        val disableBackground = when (topic) {
            Default -> R.color.style_default_calendar_red_dark_0
            Darker -> R.color.style_darker_calendar_purple_0
        }
        // Replaces any earlier list, so each call starts from the placeholder contents in the
        // string resources.
        itemList = ArrayList()
        itemList.add(PlanCell(NAME, EDIT, getString(R.string.listData_editAct_item_0), getString(R.string.listData_editAct_content_0), enableBackground, 0))
        itemList.add(PlanCell(TYPE, EDIT, getString(R.string.listData_editAct_item_1), getString(R.string.listData_editAct_content_1), enableBackground, R.drawable.pig))
        itemList.add(PlanCell(EVERY_SAVING, NONE, getString(R.string.listData_editAct_item_2), getString(R.string.listData_editAct_content_2), disableBackground, 0))
        itemList.add(PlanCell(TIME_LEN, NONE, getString(R.string.listData_editAct_item_3), getString(R.string.listData_editAct_content_3), enableBackground, 0))
        itemList.add(PlanCell(NOW_SAVING, NONE, getString(R.string.listData_editAct_item_4), getString(R.string.listData_editAct_content_4), disableBackground, 0))
        itemList.add(PlanCell(GOAL, NONE, getString(R.string.listData_editAct_item_5), getString(R.string.listData_editAct_content_5), disableBackground, 0))
        itemList.add(PlanCell(START_DATE, NONE, getString(R.string.listData_editAct_item_6), getString(R.string.listData_editAct_content_6), enableBackground, 0))
        itemList.add(PlanCell(FINISH_DATE, NONE, getString(R.string.listData_editAct_item_7), getString(R.string.listData_editAct_content_7), enableBackground, 0))
    }

    /**
     * Rebuilds the cells, then overwrites their values with the plan's fields by index. A change
     * to the order in buildItemList must be matched here.
     */
    fun bindData() {
        buildItemList()
        itemList[2].setSubtitle(getString(TablePlanHelper.getPeriodSaveNameResource(plan!!.periodOfSave)))
        // The cell shows the name shortened with the same length limit of 8 that initViews uses
        // for the title.
        itemList[0].value = SupportUtils.truncate(plan!!.name, 8)
        itemList[1].value = plan!!.imgUrl
        itemList[1].setImageRes(TablePlanHelper.getIconResource(plan!!.imgUrl))
        // Money cells (indices 2, 4 and 5) share the same format: a "$ " prefix followed by the
        // comma-formatted amount.
        itemList[2].value = "$ " + SupportUtils.formatWithCommas(plan!!.everySave)
        itemList[3].value = getString(TablePlanHelper.getTimeLengthNameResource(plan!!.timeLength))
        itemList[4].value = "$ " + SupportUtils.formatWithCommas(plan!!.nowSaving)
        itemList[5].value = "$ " + SupportUtils.formatWithCommas(plan!!.saveGoal)
        itemList[6].value = DateHelper.slashDateFormat.format(Date(plan!!.startDate))
        // Subtracting 1 ms shows the date of the last instant before finishDate. For example, a
        // finishDate at local midnight starting the 11th displays the 10th.
        itemList[7].value = DateHelper.slashDateFormat.format(Date(plan!!.finishDate - 1))
        // Depends on initViews having already set inflater; otherwise the !! throws.
        adapter = EditListAdapter(this, inflater!!, itemList)
        binding.lvEdit.adapter = adapter
    }

    /**
     * The title shows the name shortened to 8, while the back label shows the full name.
     * applyTopicStyle runs here so that topic is loaded before bindData picks the cell colours.
     */
    fun initViews() {
        binding.tvTitle.text = SupportUtils.truncate(plan!!.name, 8)
        binding.tvBackMsg.text = plan!!.name
        applyTopicStyle()
        inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    fun setListeners() {
        // Routes each view event to its handler method, so the handlers can also be called
        // directly.
        binding.lvEdit.setOnItemClickListener { adapter, v, position, id -> onListItemClick(adapter, v, position, id) }
        binding.llBack.setOnClickListener { v -> onEditDoneClick(v) }
        // Tapping the disabled-area container opens the same service notice dialog as the NAME and
        // TYPE cells.
        binding.clDisable.setOnClickListener { v -> onHelpClick(v) }

    }

    /**
     * Loads the saved topic into the topic field and applies its root background gradient,
     * title-bar line colour and disabled-text colour. The when covers both topics, Default and
     * Darker.
     */
    fun applyTopicStyle() {
        topic = TopicStyleHelper.loadTopicStyle(this)
        when (topic) {
            Default -> {
                binding.rootLayout.setBackgroundResource(R.drawable.gradient_square_default)
                binding.vTitleBarLine.setBackgroundColor(ColorHelper.getColor(this, R.color.style_default_calendar_red_0))
                binding.tvDisable.setTextColor(ColorHelper.getColor(this, R.color.style_default_calendar_red_dark_0))
            }
            Darker -> {
                binding.rootLayout.setBackgroundResource(R.drawable.gradient_square_darker)
                binding.vTitleBarLine.setBackgroundColor(ColorHelper.getColor(this, R.color.style_darker_calendar_blue_0))
                binding.tvDisable.setTextColor(ColorHelper.getColor(this, R.color.style_darker_calendar_purple_0))
            }
        }
    }

    /**
     * System back finishes without calling setResult, so the caller receives RESULT_CANCELED. This
     * differs from onEditDoneClick, which returns the plan with RESULT_OK.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AnalyticsHelper.logEvent(this, "Acme - 編輯計畫-使用原生back")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_bank_edit_3_0) as ListEditLayoutBinding
        AnalyticsHelper.logScreenView(this, "Acme - 編輯頁")
        // Must run before the null check below, because it is the only step that assigns plan.
        readIntent()
        // Returning here stops every later step from dereferencing a null plan.
        if (plan == null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        initViews()
        bindData()
        setListeners()
        validateData()
    }

    companion object {
        /**
         * Passed to IntentExtras.getBundle as the key of the launch bundle.
         */
        private val TAG = BankEditActivity::class.java.simpleName
    }
}
