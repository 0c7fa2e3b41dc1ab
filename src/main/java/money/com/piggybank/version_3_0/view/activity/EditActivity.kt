/*
 * Edits one saving plan that arrives in the launching intent. The plan is shown as eight
 * fixed-position cells in a list. Tapping a cell opens a dialog that changes the name, icon, daily
 * amount or time length. Each confirmed edit follows the same path: mutate the shared plan object
 * in place, rewrite the affected cells, refresh the list adapter, save the plan through
 * DbTableHelper, upload it through UploadSyncManager, then call RefreshHelper.refresh. onCreate
 * must run readIntent first, then initViews (which loads the topic and the inflater), then
 * populateCells, because each later step reads the state the earlier one set. Stopping the plan
 * also disables its open saving records and returns result -100 to the caller.
 */
package money.com.piggybank.version_3_0.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import app.databinding.EditListBinding

import java.util.Calendar
import java.util.Date

import callback.ConfirmCallback
import callback.DialogCallback

import compat.ColorHelper

import app.log.LogQuery
import app.log.SavingRepository
import app.log.PlanRepository as TablePlanHelper

import extras.IntentExtras
import item.PlanCell

import log.ErrorReporter

import app.support.SupportUtils

import money.com.piggybank.R
import money.com.piggybank.activity.MenuAct
import money.com.piggybank.activity.PlanDetailAct
import money.com.piggybank.config.IntentCode.ActOption
import money.com.piggybank.dialog.EditDialogs
import money.com.piggybank.dialog.EvSaveDialog
import money.com.piggybank.helper.AnalyticsHelper
import money.com.piggybank.helper.DateHelper
import money.com.piggybank.helper.DbTableHelper
import money.com.piggybank.helper.PiggybankDbHelper
import money.com.piggybank.helper.RefreshHelper
import money.com.piggybank.helper.upload_db.UploadDBMethod
import money.com.piggybank.helper.upload_db.UploadSyncManager
import money.com.piggybank.model.TablePlan
import money.com.piggybank.model.TimelineEntry
import money.com.piggybank.version_3_0.helper.TopicStyleHelper
import money.com.piggybank.version_3_0.helper.TopicStyleHelper.TOPIC
import money.com.piggybank.version_3_0.view.adapter.EditListAdapter
import money.com.piggybank.version_3_0.view.adapter.EditListAdapter.ActionType
import money.com.piggybank.version_3_0.view.adapter.EditListAdapter.CellType

/**
 * Hosts the edit screen. The fields plan, cells and adapter are shared by every dialog callback
 * below, and those callbacks dereference them with !!, so they are only reachable after onCreate
 * has fully initialised them.
 */
class EditActivity : AppCompatActivity() {

    companion object {
        /**
         * Serves two purposes: it is the key used to pull this activity's extras bundle out of the
         * intent, and it is one of the accepted source tags checked in readIntent.
         */
        val TAG: String = EditActivity::class.java.simpleName
    }

    /**
     * Assigned by DataBindingUtil in onCreate before any other method touches a view.
     */
    lateinit var binding: EditListBinding

    /**
     * Set to MENU when the request code is 10011 and to ERROR_EXCEPTION otherwise. It stays null
     * if readIntent throws before reaching either assignment. It is only forwarded to
     * EditDialogs.showEditSuccessDialog.
     */
    var actOption: ActOption? = null
        private set
    /**
     * The plan being edited. It is either deserialized from the intent or created by
     * TablePlanHelper.createDefaultPlan. A null value makes onCreate skip all setup. Every edit
     * writes into this same object before it is saved to the database.
     */
    var plan: TablePlan? = null
        private set

    /**
     * Holds eight cells in a fixed order that the code indexes by number: 0 name, 1 icon, 2
     * every-save amount, 3 time length, 4 current saving, 5 goal, 6 start date, 7 finish date.
     * initCells must keep this order.
     */
    var cells: MutableList<PlanCell>? = null
        private set
    /**
     * Rebuilt as a new EditListAdapter and reattached after the name, icon and time-length edits.
     * After an every-save change it is only notified.
     */
    var adapter: EditListAdapter? = null
    /**
     * Obtained in initViews and required (through !!) by every EditListAdapter construction, so
     * initViews must run before populateCells.
     */
    var inflater: LayoutInflater? = null
        private set
    /**
     * Remains Default until applyTopicStyle loads the saved style. initCells reads it to pick cell
     * colours, which is why styling has to happen before the cells are built.
     */
    private var topic: TOPIC = TOPIC.Default


    /**
     * When readIntent leaves plan null, no adapter has been attached yet, so the list reports zero
     * items and checkData closes the screen. Otherwise, checkData runs after populateCells and
     * sees the eight cells.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_edit_3_0)

        AnalyticsHelper.logScreenView(this, "編輯頁")

        readIntent()
        if (plan == null) {
            checkData()
            return
        }
        initViews()
        populateCells()
        setListeners()
        checkData()
    }

    /**
     * Shows the plan name in the title bar, passing 8 as the limit to SupportUtils.truncate. It
     * then applies the theme and fetches the inflater that populateCells needs.
     */
    private fun initViews() {
        binding.titleTextView.setText(SupportUtils.truncate(plan!!.name, 8))
        applyTopicStyle()
        inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * Builds the default cells, then overwrites their contents with the plan's values. Amounts are
     * shown with a "$ " prefix and comma grouping. The finish date is formatted from finishDate
     * minus one millisecond, so a finishDate falling exactly at 00:00 of a day is shown as the
     * previous day.
     */
    private fun populateCells() {
        initCells()
        // Cell 2's label (its item, not its content) is replaced by the name resource for the
        // plan's periodOfSave, so the label reflects the saving period.
        cells!![2].setItem(getString(TablePlanHelper.getPeriodSaveNameResource(plan!!.periodOfSave)))
        cells!![0].setContent(SupportUtils.truncate(plan!!.name, 8))
        cells!![1].setContent(plan!!.imgUrl)
        cells!![1].setIcon(TablePlanHelper.getIconResource(plan!!.imgUrl))
        cells!![2].setContent("$ " + SupportUtils.formatWithCommas(plan!!.everySave))
        cells!![3].setContent(getString(TablePlanHelper.getTimeLengthNameResource(plan!!.timeLength)))
        cells!![4].setContent("$ " + SupportUtils.formatWithCommas(plan!!.nowSaving))
        cells!![5].setContent("$ " + SupportUtils.formatWithCommas(plan!!.saveGoal))
        cells!![6].setContent(DateHelper.slashDateFormat.format(Date(plan!!.startDate)))
        cells!![7].setContent(DateHelper.slashDateFormat.format(Date(plan!!.finishDate - 1)))

        // The adapter receives the same cells list, so later setContent calls on those cells
        // appear once the adapter is notified or replaced.
        adapter = EditListAdapter(this, inflater!!, cells!!)
        binding.listEdit.adapter = adapter
    }

    /**
     * Wires three entry points: the title back area returns to plan detail, list rows open the
     * editor matching their cell type, and the disable area starts the stop-plan flow.
     */
    private fun setListeners() {
        binding.titleBackView.setOnClickListener { onPlanDetailClick(this) }
        binding.listEdit.setOnItemClickListener { parent, view, position, id -> onCellItemClick(this, parent, view, position, id) }
        binding.disableLayout.setOnClickListener { deletePlan() }
    }

    /**
     * Saves the loaded style into the topic field, which initCells reads later. Each TOPIC value
     * sets the background gradient, the title-bar line colour and the disable-text colour.
     */
    private fun applyTopicStyle() {
        topic = TopicStyleHelper.loadTopicStyle(this)
        when(topic) {
            TOPIC.Default -> binding.run {
                rootLayout.setBackgroundResource(R.drawable.gradient_square_default)
                titleBarLineView.setBackgroundColor(ColorHelper.getColor(this@EditActivity, R.color.style_default_calendar_red_0))
                disableTextView.setTextColor(ColorHelper.getColor(this@EditActivity, R.color.style_default_calendar_red_dark_0))
            }
            TOPIC.Darker -> binding.run {
                rootLayout.setBackgroundResource(R.drawable.gradient_square_darker)
                titleBarLineView.setBackgroundColor(ColorHelper.getColor(this@EditActivity, R.color.style_darker_calendar_blue_0))
                disableTextView.setTextColor(ColorHelper.getColor(this@EditActivity, R.color.style_darker_calendar_purple_0))
            }
        }
    }

    /**
     * Any exception is printed and reported through ErrorReporter. In that case plan and actOption
     * keep their previous (null) values, and onCreate treats the null plan as a failure.
     */
    private fun readIntent() {
        try {
            val intent = this.intent
            // The !! throws when the intent carries no bundle under TAG. That exception lands in
            // the catch block below.
            val bdl = IntentExtras.getBundle(intent, TAG)!!

            val type = IntentExtras.getRequestCode(bdl)
            val source = IntentExtras.getSource(bdl)
            // Only request code 10011 loads a plan. Any other code sets ERROR_EXCEPTION and leaves
            // plan null, so the screen closes.
            if (type == 10011) {
                // The plan is taken from the bundle only when the source is the plan-detail or
                // calendar tag. Any other source gets a default plan from TablePlanHelper instead.
                // The cast allows a missing "table_plan" entry to produce null.
                plan = if (source == PlanDetailActivity.getTag() || source == CalendarActivity.TAG) {
                    bdl.getSerializable("table_plan") as TablePlan?
                } else {
                    TablePlanHelper.createDefaultPlan(this)
                }
                actOption = ActOption.MENU
            } else {
                actOption = ActOption.ERROR_EXCEPTION
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.getInstance().log(e.toString())
        }
    }

    /**
     * An empty list is the failure signal. The method shows a snackbar, sets result code 0 and
     * finishes the activity.
     */
    private fun checkData() {
        if (binding.listEdit.count == 0) {
            SupportUtils.showSnackbar(this, "發生錯誤，請重新進入")
            this.setResult(0)
            this.finish()
        }
    }

    /**
     * Nothing happens until the user confirms in the stop-plan dialog; onCancel does nothing.
     */
    private fun deletePlan() {
        EditDialogs.showStopPlanDialog(this, plan, object : ConfirmCallback {
            override fun onConfirm() {
                // Disabling is a flag update, not a row deletion. The plan is written locally with
                // isDisable true and then uploaded so the server copy matches.
                plan!!.isDisable = true
                // 在本機端停用此計畫
                val db = PiggybankDbHelper.getDatabase(this@EditActivity)
                DbTableHelper.updateUserPlan(db, plan)
                // 上傳此計畫
                UploadSyncManager.uploadPlan(this@EditActivity, plan)

                // 在本機端停用此計畫之存錢紀錄
                val where = "extra_2 = ?" + " and " + "disable = ?"
                // The plan's serverId is the value matched against the extra_2 column. "0" limits
                // the query to savings that are not yet disabled, so records that are already
                // disabled are not updated or uploaded again.
                val id = plan!!.serverId
                val args = arrayOf(id, "0")
                val saveData = SavingRepository.querySavingsArray(this@EditActivity, where, args)
                // Each matching saving record is flagged, written to the local database and
                // uploaded one at a time. An empty result skips the loop.
                for (d in saveData) {
                    d.isDisable = true
                    // 上傳此存錢紀錄
                    DbTableHelper.updateSavingData(db, d)
                    UploadSyncManager.uploadSaving(this@EditActivity, d)
                }

                RefreshHelper.refresh(this@EditActivity)

                // The caller receives result -100 plus a bundle under "to_act_menu" that carries
                // the source marker "source_act_edit" and the now-disabled plan.
                val mainIntent = Intent(this@EditActivity, MenuAct::class.java)
                val bundle = Bundle()
                bundle.putString("source", "source_act_edit")
                bundle.putSerializable("table_plan", plan)
                mainIntent.putExtra("to_act_menu", bundle)
                this@EditActivity.setResult(-100, mainIntent)
                this@EditActivity.finish()
            }
            override fun onCancel() {}
        })
    }

    /**
     * Both locals capture the amount at the moment the dialog opens. originalEverySave is the
     * baseline used to decide whether anything changed.
     */
    private fun showEverySaveDialog() {
        val originalEverySave = plan!!.everySave
        val currentEverySave = plan!!.everySave

        val callback: DialogCallback = object : DialogCallback {
            override fun onPositive(Result: String, code: Int, bdl: Bundle) {
                // If the dialog's bundle lacks "key_evsave", the current amount is used, which the
                // next check treats as no change.
                val newEverySave = bdl.getInt("key_evsave", plan!!.everySave)

                // Submitting the same amount does nothing: no warning, no save, no analytics.
                if (newEverySave != originalEverySave) {
                    AnalyticsHelper.logScreenView(this@EditActivity, "編輯頁-警告補存")

                    val msg = this@EditActivity.getString(R.string.msg_warn_changeEverySave)
                    EditDialogs.showWarnDialog(true, this@EditActivity, plan, msg, object : ConfirmCallback {
                        override fun onConfirm() {
                            val activity = this@EditActivity
                            TAG
                            // 將每天存金額更新
                            activity.plan!!.everySave = newEverySave
                            // 計算新的存錢目標金額
                            val days = TablePlanHelper.getTimeLengthDays(activity.plan!!.timeLength)
                            // The goal is recomputed from the new daily amount and the plan's
                            // current length. For example, 50 per day with getTimeLengthDays
                            // returning 180 gives a saveGoal of 9000.
                            activity.plan!!.saveGoal = newEverySave * days
                            // 將每天存金額更新至cell
                            activity.cells!![2].setContent("$ " + SupportUtils.formatWithCommas(newEverySave))
                            activity.cells!![5].setContent("$ " + SupportUtils.formatWithCommas(activity.plan!!.saveGoal))
                            // Only the every-save cell and the goal cell change here. The existing
                            // adapter is notified rather than replaced.
                            activity.adapter!!.notifyDataSetChanged()
                            // 資料庫 更新新的每天要存的資料
                            val db = PiggybankDbHelper.getDatabase(activity)
                            DbTableHelper.updateUserPlan(db, activity.plan)
                            // 上傳
                            UploadSyncManager.uploadPlan(activity, activity.plan)

                            RefreshHelper.refresh(activity)
                            // Logs an analytics bucket for the new amount (see trackAmountRange),
                            // after the plan has been saved and uploaded.
                            activity.trackAmountRange(newEverySave)

                            EditDialogs.showEditSuccessDialog(activity, activity.actOption,
                                    activity.plan,
                                    activity.getString(R.string.msg_warn_generate_payoff))
                        }
                        override fun onCancel() {}
                    })
                }
            }
            override fun onNegative(Result: String, code: Int, bdl: Bundle) {}
        }

        // Receives the amount current at open time, and the callback above that reacts only to
        // onPositive. onNegative does nothing.
        EvSaveDialog(this@EditActivity, currentEverySave, callback)
    }

    /**
     * Opens a rename dialog prefilled with the plan name. The theme colours the title and the
     * enter button. Confirmation checks for a blank name and for a duplicate before anything is
     * saved.
     */
    private fun showNameDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.dialog_edit_projectname, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.setCancelable(true)
        // Colour 0 is fully transparent, so only the inflated layout's own background is visible
        // around the dialog content.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        val tvTitle = view.findViewById<TextView>(R.id.txt_dialog_editimg_title)
        val llEnter = view.findViewById<LinearLayout>(R.id.ll_dialog_editname_enter)
        val edtTxtPlanName = view.findViewById<EditText>(R.id.edtxt_dialog_editname)
        val imgCancel = view.findViewById<ImageView>(R.id.img_edit_proj_name_cancel)
        edtTxtPlanName.setText(plan!!.name)
        // Places the cursor after the last character of the existing name.
        edtTxtPlanName.setSelection(plan!!.name.length)

        val topic = TopicStyleHelper.loadTopicStyle(this)
        when (topic) {
            TOPIC.Default -> {
                tvTitle.setTextColor(resources.getColor(R.color.style_default_calendar_red_light_0))
                llEnter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default)
            }
            TOPIC.Darker -> {
                tvTitle.setTextColor(resources.getColor(R.color.style_darker_calendar_blue_dark_0))
                llEnter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker)
            }
        }

        imgCancel.setOnClickListener {
            dialog.dismiss()
        }
        llEnter.setOnClickListener {
            // A tap is ignored when SupportUtils.isDoubleClick() reports true.
            if (SupportUtils.isDoubleClick()) { return@setOnClickListener }
            val newName = edtTxtPlanName.text.toString()
            // Returns the ids of plans that already use the typed name. A null or empty result
            // means the name is unused.
            val ids = TablePlanHelper.getPlanIdsByName(this, newName)

            var duplicate = false
            if (ids != null && ids.size != 0) {
                if (ids.size == 1) {
                    val id = ids[0]
                    // A single match counts as a duplicate unless it is this plan's own id.
                    // Keeping the current name is therefore allowed, while a name held by one
                    // other plan, or a null id, is rejected. Two or more matches are always a
                    // duplicate.
                    duplicate = !(id != null && id == this@EditActivity.plan!!.id)
                } else {
                    duplicate = true
                }
            }
            // The blank check comes first, so an empty name shows the blank warning even if it
            // also matched other plans.
            if (newName.isEmpty()) {
                Toast.makeText(this, R.string.msg_toast_planName_warnBlank, Toast.LENGTH_SHORT).show()
            } else if (duplicate) {
                val msg = String.format(this@EditActivity.getString(R.string.msg_toast_planName_warnDuplicate), newName)
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                AnalyticsHelper.logEvent(this@EditActivity, "編輯計畫-更改時重複")
            } else {
                val activity = this@EditActivity
                // 改名之後要更改 建立的紀錄
                activity.plan!!.name = newName
                // The title and cell 0 use the same length limit of 8 as initViews.
                activity.binding.titleTextView.setText(SupportUtils.truncate(newName, 8))
                activity.cells!![0].setContent(SupportUtils.truncate(newName, 8))
                // A fresh adapter is created over the same cells and reattached to the list.
                activity.adapter = EditListAdapter(activity, activity.inflater!!, activity.cells!!)
                activity.adapter!!.notifyDataSetChanged()
                activity.binding.listEdit.adapter = activity.adapter

                val db = PiggybankDbHelper.getDatabase(activity)
                DbTableHelper.updateUserPlan(db, activity.plan)
                UploadSyncManager.uploadPlan(activity, activity.plan)
                // 更新建立log
                val c = Calendar.getInstance()
                c.time = Date(activity.plan!!.startDate)
                // Looks up the plan's log entries, by serverId, with a calendar positioned at the
                // plan's start date, so that the creation message can follow the new name.
                val log = LogQuery.queryBetween(activity, activity.plan!!.serverId, c)
                // If an entry exists, the first one has its message rewritten, then it is updated
                // and uploaded. Otherwise a new entry is inserted with id 0, the plan's ids and
                // startDate as its time, and it is uploaded through UploadDBMethod with a null
                // callback.
                if (log.size != 0) {
                    val logE = log[0]
                    logE.setMessage("建立『" + activity.plan!!.name + "』")
                    DbTableHelper.updateLog(db, logE)
                    UploadSyncManager.uploadLog(activity, logE)
                } else {
                    val logE = TimelineEntry(0, activity.plan!!.id,
                            activity.plan!!.serverId, "建立『" + activity.plan!!.name + "』",
                            activity.plan!!.startDate)
                    DbTableHelper.insertLog(db, logE)
                    UploadDBMethod.uploadLogWithCallback(activity, logE, null)
                }
                dialog.dismiss()
                // The dialog is dismissed before RefreshHelper runs. The blank and duplicate
                // branches leave the dialog open so the user can correct the name.
                RefreshHelper.refresh(activity)
                AnalyticsHelper.logEvent(this@EditActivity, "編輯計畫-更改名稱")
            }
        }
        dialog.show()
    }

    /**
     * Offers three plan lengths as one-hot choices. The 6-month and 3-month choices are blocked
     * once the plan has already run past them. The current choice is compared against the
     * selection at open time, and a change is saved only after a warning confirmation.
     */
    private fun showTimeLengthDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.dialog_timelength_edit, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.setCancelable(true)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        val llEnter = view.findViewById<LinearLayout>(R.id.ll_timelen_enter)
        val rl1y = view.findViewById<RelativeLayout>(R.id.rl_timelen_1y)
        val rl6m = view.findViewById<RelativeLayout>(R.id.rl_timelen_6m)
        val rl3m = view.findViewById<RelativeLayout>(R.id.rl_timelen_3m)
        val img1y = view.findViewById<ImageView>(R.id.img_timelen_360_check)
        val img6m = view.findViewById<ImageView>(R.id.img_timelen_180_check)
        val img3m = view.findViewById<ImageView>(R.id.img_timelen_90_check)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)

        val topic = TopicStyleHelper.loadTopicStyle(this)
        when (topic) {
            TOPIC.Default -> {
                tvTitle.setTextColor(resources.getColor(R.color.style_default_calendar_red_light_0))
                llEnter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_default)
            }
            TOPIC.Darker -> {
                tvTitle.setTextColor(resources.getColor(R.color.style_darker_calendar_blue_dark_0))
                llEnter.setBackgroundResource(R.drawable.teach_dialog_enter_btn_darker)
            }
        }

        // Single-element arrays let the click lambdas write shared state. timeLen marks the
        // current selection, orgTimeLen keeps the selection at open, and everySave holds the
        // amount that dismissal restores into the plan.
        val orgTimeLen = intArrayOf(0, 0, 0)
        val timeLen = intArrayOf(0, 0, 0)
        val everySave = intArrayOf(plan!!.everySave)

        // timeLength 0 selects the one-year row, 1 the six-month row and 2 the three-month row.
        // Any other value is shown as one year.
        when (plan!!.timeLength) {
            0 -> {
                timeLen[0] = 1
                timeLen[1] = 0
                timeLen[2] = 0
                rl1y.setBackgroundResource(R.drawable.rec_rounded_corners_empty_ff5151)
                rl6m.setBackgroundResource(R.drawable.clear_img)
                rl3m.setBackgroundResource(R.drawable.clear_img)
                img1y.setImageResource(R.drawable.check_0_green)
                img6m.setImageResource(R.drawable.clear_img)
                img3m.setImageResource(R.drawable.clear_img)
            }
            1 -> {
                timeLen[0] = 0
                timeLen[1] = 1
                timeLen[2] = 0
                rl1y.setBackgroundResource(R.drawable.clear_img)
                rl6m.setBackgroundResource(R.drawable.rec_rounded_corners_empty_ff5151)
                rl3m.setBackgroundResource(R.drawable.clear_img)
                img1y.setImageResource(R.drawable.clear_img)
                img6m.setImageResource(R.drawable.check_0_green)
                img3m.setImageResource(R.drawable.clear_img)
            }
            2 -> {
                timeLen[0] = 0
                timeLen[1] = 0
                timeLen[2] = 1
                rl1y.setBackgroundResource(R.drawable.clear_img)
                rl6m.setBackgroundResource(R.drawable.clear_img)
                rl3m.setBackgroundResource(R.drawable.rec_rounded_corners_empty_ff5151)
                img1y.setImageResource(R.drawable.clear_img)
                img6m.setImageResource(R.drawable.clear_img)
                img3m.setImageResource(R.drawable.check_0_green)
            }
            else -> {
                timeLen[0] = 1
                timeLen[1] = 0
                timeLen[2] = 0
                rl1y.setBackgroundResource(R.drawable.rec_rounded_corners_empty_ff5151)
                rl6m.setBackgroundResource(R.drawable.clear_img)
                rl3m.setBackgroundResource(R.drawable.clear_img)
                img1y.setImageResource(R.drawable.check_0_green)
                img6m.setImageResource(R.drawable.clear_img)
                img3m.setImageResource(R.drawable.clear_img)
            }
        }

        // 為了要偵測dialog 是否顯示的標籤
        orgTimeLen[0] = timeLen[0]
        // The snapshot is taken after the initial selection is set. Pressing enter without
        // changing rows therefore matches it and just closes the dialog.
        orgTimeLen[1] = timeLen[1]
        orgTimeLen[2] = timeLen[2]

        Calendar.getInstance().time = Date(System.currentTimeMillis())
        val c = Calendar.getInstance()
        // c is positioned at the plan's start date. Every branch below computes the new finish
        // date from this instant.
        c.time = Date(plan!!.startDate)

        // The one-year row is never blocked, because it is the longest of the three lengths.
        rl1y.setOnClickListener {
            timeLen[0] = 1
            timeLen[1] = 0
            timeLen[2] = 0
            rl1y.setBackgroundResource(R.drawable.rec_rounded_corners_empty_ff5151)
            rl6m.setBackgroundResource(R.drawable.clear_img)
            rl3m.setBackgroundResource(R.drawable.clear_img)
            img1y.setImageResource(R.drawable.check_0_green)
            img6m.setImageResource(R.drawable.clear_img)
            img3m.setImageResource(R.drawable.clear_img)
        }

        rl6m.setOnClickListener {
            val throughDays = plan!!.throughDays
            // A plan with more than 180 days already passed cannot shrink to six months. For
            // example, throughDays 200 shows the toast and leaves the selection unchanged.
            if (throughDays > 180) {
                SupportUtils.showToastCentered(this, this@EditActivity.getString(R.string.msg_warn_change_timeLen_already_180))
                return@setOnClickListener
            }
            timeLen[0] = 0
            timeLen[1] = 1
            timeLen[2] = 0
            rl1y.setBackgroundResource(R.drawable.clear_img)
            rl6m.setBackgroundResource(R.drawable.rec_rounded_corners_empty_ff5151)
            rl3m.setBackgroundResource(R.drawable.clear_img)
            img1y.setImageResource(R.drawable.clear_img)
            img6m.setImageResource(R.drawable.check_0_green)
            img3m.setImageResource(R.drawable.clear_img)
        }

        rl3m.setOnClickListener {
            val throughDays = plan!!.throughDays
            // The same rule applies with a limit of 90 days. A plan at throughDays 120 can still
            // pick six months but not three.
            if (throughDays > 90) {
                SupportUtils.showToastCentered(this, this@EditActivity.getString(R.string.msg_warn_change_timeLen_already_90))
                return@setOnClickListener
            }
            timeLen[0] = 0
            timeLen[1] = 0
            timeLen[2] = 1
            rl1y.setBackgroundResource(R.drawable.clear_img)
            rl6m.setBackgroundResource(R.drawable.clear_img)
            rl3m.setBackgroundResource(R.drawable.rec_rounded_corners_empty_ff5151)
            img1y.setImageResource(R.drawable.clear_img)
            img6m.setImageResource(R.drawable.clear_img)
            img3m.setImageResource(R.drawable.check_0_green)
        }

        // Every dismissal, whether confirmed, cancelled or back-pressed, writes everySave[0] back
        // into plan.everySave. That slot is replaced after a confirmed save, so a confirmed change
        // is not rolled back.
        dialog.setOnDismissListener { plan!!.everySave = everySave[0] }

        llEnter.setOnClickListener{
            val activity = this@EditActivity
            if (SupportUtils.isDoubleClick()) return@setOnClickListener
            // The comparison is element by element against the opening snapshot, so only a real
            // change of row reaches the warning.
            if ((timeLen[0] == orgTimeLen[0]) && (timeLen[1] == orgTimeLen[1]) && (timeLen[2] == orgTimeLen[2])) {
                dialog.dismiss()
            } else {
                AnalyticsHelper.logScreenView(activity, "-警告補存")
                // 空過補存之警告
                val msg = getString(R.string.msg_warn_changeTimeLen)
                // The warning dialog receives the plan. Its confirm callback applies the whole
                // change; its cancel callback restores the amount and closes this dialog.
                EditDialogs.showWarnDialog(true, activity, plan, msg, object : ConfirmCallback {
                    override fun onConfirm() {

                        when {
                            // Whichever slot holds 1 decides the new timeLength code. The goal
                            // becomes everySave times getTimeLengthDays for that code; if that
                            // returns 360 and everySave is 100, the goal is 36000.
                            timeLen[0] == 1 -> {
                                // 補存到一年
                                plan!!.timeLength = 0
                                val days = TablePlanHelper.getTimeLengthDays(0)
                                plan!!.saveGoal = plan!!.everySave * days
                                // 完成日期為一年後
                                val calFin = Calendar.getInstance()
                                calFin.time = c.time
                                // The new finish instant is the start instant plus the millisecond
                                // span from daysToMillis. Cell 7 then shows it minus one
                                // millisecond, the same rule used in populateCells.
                                calFin.timeInMillis = calFin.timeInMillis + TablePlanHelper.daysToMillis(days)
                                plan!!.finishDate = calFin.timeInMillis
                                // 於C-7寫上完成日期
                                cells!![7].setContent(DateHelper.slashDateFormat.format(Date(calFin.timeInMillis - 1)))
                            }
                            timeLen[1] == 1 -> {
                                // 點選180天
                                plan!!.timeLength = 1
                                val days = TablePlanHelper.getTimeLengthDays(1)
                                plan!!.saveGoal = plan!!.everySave * days
                                val calFin = Calendar.getInstance()
                                calFin.time = c.time
                                calFin.timeInMillis = calFin.timeInMillis + TablePlanHelper.daysToMillis(days)
                                plan!!.finishDate = calFin.timeInMillis
                                // 於C-7寫上完成日期
                                cells!![7].setContent(DateHelper.slashDateFormat.format(Date(calFin.timeInMillis - 1)))
                            }
                            timeLen[2] == 1 -> {
                                // 點選90天
                                plan!!.timeLength = 2
                                val days = TablePlanHelper.getTimeLengthDays(2)
                                plan!!.saveGoal = plan!!.everySave * days
                                // 完成日期為三個月後
                                val calFin = Calendar.getInstance()
                                calFin.time = c.time
                                calFin.timeInMillis = calFin.timeInMillis + TablePlanHelper.daysToMillis(days)
                                plan!!.finishDate = calFin.timeInMillis
                                // 於C-7寫上完成日期
                                cells!![7].setContent(DateHelper.slashDateFormat.format(Date(calFin.timeInMillis - 1)))
                            }
                            else -> {
                                TAG
                            }
                        }
                        // 於C-3寫上計畫時間
                        cells!![3].setContent(activity.getString(TablePlanHelper.getTimeLengthNameResource(activity.plan!!.timeLength)))
                        // Cells 3 and 5 are rewritten for every branch. A new adapter is then
                        // attached so that cells 3, 5 and 7 all redraw.
                        cells!![5].setContent("$ " + SupportUtils.formatWithCommas(activity.plan!!.saveGoal))
                        adapter = EditListAdapter(activity, activity.inflater!!, cells!!)
                        adapter!!.notifyDataSetChanged()
                        binding.listEdit.adapter = adapter

                        val db = PiggybankDbHelper.getDatabase(activity)
                        DbTableHelper.updateUserPlan(db, activity.plan)
                        UploadSyncManager.uploadPlan(activity, activity.plan)
                        RefreshHelper.refresh(activity)
                        // Updated before dialog.dismiss, so the dismiss listener writes back the
                        // plan's current amount instead of the opening value.
                        everySave[0] = activity.plan!!.everySave

                        dialog.dismiss()
                        // Logs the 360-, 180- or 90-day event for the code that was saved.
                        activity.trackTimeLengthChange(activity.plan!!.timeLength)

                        EditDialogs.showEditSuccessDialog(activity, activity.actOption,
                                activity.plan,
                                activity.getString(R.string.msg_warn_changeTiemLen_2))
                    }

                    override fun onCancel() {
                        // Declining the warning restores the amount captured for this dialog, then
                        // closes the dialog. The plan's timeLength is left untouched.
                        activity.plan!!.everySave = everySave[0]
                        dialog.dismiss()
                    }
                })
            }
        }
        dialog.show()
    }

    /**
     * The image dialog's callback receives the chosen image string. That string becomes the plan's
     * imgUrl, cell 1's content and cell 1's icon, and the plan is then saved, uploaded and
     * refreshed.
     */
    private fun pickImage() {
        val activity = this
        EditDialogs.showEditImageDialog(activity, plan) { str ->
            // 將圖片資訊更新至檔案內
            activity.plan!!.imgUrl = str
            // The !! requires the dialog to pass a non-null string.
            activity.cells!![1].setContent(str!!)
            activity.cells!![1].setIcon(TablePlanHelper.getIconResource(str))
            activity.adapter = EditListAdapter(activity, activity.inflater!!, activity.cells!!)
            activity.adapter!!.notifyDataSetChanged()
            activity.binding.listEdit.adapter = activity.adapter

            // 資料庫
            val db = PiggybankDbHelper.getDatabase(activity)
            DbTableHelper.updateUserPlan(db, activity.plan)
            UploadSyncManager.uploadPlan(activity, activity.plan)
            RefreshHelper.refresh(activity)
            // Maps the new imgUrl to an icon index for trackTopicChange.
            activity.trackTopicChange(TablePlanHelper.getIconIndex(activity.plan!!.imgUrl))
        }
    }

    /**
     * No result is set on this path. The title back button, by contrast, returns the plan with
     * result -1 (the value of RESULT_OK).
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AnalyticsHelper.logEvent(this, "編輯計畫-使用原生back")
    }

    /**
     * The first four cells are editable (ActionType.EDIT) and the last four are display only.
     * Name, icon, length and date cells use the header colour. The every-save, current-saving and
     * goal cells use the accent colour.
     */
    private fun initCells() {
        val header = when(topic) {
            TOPIC.Default -> R.color.style_default_calendar_bg_gradient_start
            TOPIC.Darker -> R.color.style_darker_calendar_bg_gradient_start
        }
        val accent = when (topic) {
            TOPIC.Default -> R.color.style_default_calendar_red_dark_0
            TOPIC.Darker -> R.color.style_darker_calendar_purple_0
        }

        cells = ArrayList()
        // The default contents come from string resources and are overwritten with plan values in
        // populateCells. Only the icon cell starts with a drawable (R.drawable.pig).
        cells!!.add(PlanCell(CellType.NAME, ActionType.EDIT, getString(R.string.listData_editAct_item_0), getString(R.string.listData_editAct_content_0), header, 0))
        cells!!.add(PlanCell(CellType.TYPE, ActionType.EDIT, getString(R.string.listData_editAct_item_1), getString(R.string.listData_editAct_content_1), header, R.drawable.pig))
        cells!!.add(PlanCell(CellType.EVERY_SAVING, ActionType.EDIT, getString(R.string.listData_editAct_item_2), getString(R.string.listData_editAct_content_2), accent, 0))
        cells!!.add(PlanCell(CellType.TIME_LEN, ActionType.EDIT, getString(R.string.listData_editAct_item_3), getString(R.string.listData_editAct_content_3), header, 0))
        cells!!.add(PlanCell(CellType.NOW_SAVING, ActionType.NONE, getString(R.string.listData_editAct_item_4), getString(R.string.listData_editAct_content_4), accent, 0))
        cells!!.add(PlanCell(CellType.GOAL, ActionType.NONE, getString(R.string.listData_editAct_item_5), getString(R.string.listData_editAct_content_5), accent, 0))
        cells!!.add(PlanCell(CellType.START_DATE, ActionType.NONE, getString(R.string.listData_editAct_item_6), getString(R.string.listData_editAct_content_6), header, 0))
        cells!!.add(PlanCell(CellType.FINISH_DATE, ActionType.NONE, getString(R.string.listData_editAct_item_7), getString(R.string.listData_editAct_content_7), header, 0))
    }

    /**
     * 以下為事件與函式的獨立劃分
     * onClick Events -> onClick Method In This Class
     */
    private fun trackAmountRange(amount: Int) {
        // Buckets are inclusive at the top: 100 or less, 101 to 350, 351 to 1000, and above 1000.
        // For example, 350 logs the second bucket and 351 the third.
        when {
            amount < 101 -> AnalyticsHelper.logEvent(this, "編輯計畫-100以下")
            amount < 351 -> AnalyticsHelper.logEvent(this, "編輯計畫-101~350")
            amount < 1001 -> AnalyticsHelper.logEvent(this, "編輯計畫-351~1000")
            else -> AnalyticsHelper.logEvent(this, "編輯計畫-1000以上")
        }
    }

    /**
     * Indices 0 through 11 each log one topic event. Any other index logs nothing.
     */
    private fun trackTopicChange(imgIndex: Int) {
        when (imgIndex) {
            0 -> AnalyticsHelper.logEvent(this, "編輯計畫-更改為儲蓄")
            1 -> AnalyticsHelper.logEvent(this, "編輯計畫-更改為投資")
            2 -> AnalyticsHelper.logEvent(this, "編輯計畫-更改為禮物")
            3 -> AnalyticsHelper.logEvent(this, "編輯計畫-更改為美食")
            4 -> AnalyticsHelper.logEvent(this, "編輯計畫-更改為家庭")
            5 -> AnalyticsHelper.logEvent(this, "編輯計畫-更改為寵物")
            6 -> AnalyticsHelper.logEvent(this, "編輯計畫-更改為學習")
            7 -> AnalyticsHelper.logEvent(this, "編輯計畫-更改為人生")
            8 -> AnalyticsHelper.logEvent(this, "編輯計畫-更改為健身")
            9 -> AnalyticsHelper.logEvent(this, "編輯計畫-更改為旅行")
            10 -> AnalyticsHelper.logEvent(this, "編輯計畫-更改為美妝")
            11 -> AnalyticsHelper.logEvent(this, "編輯計畫-更改為音樂")
        }
    }

    /**
     * Only codes 0, 1 and 2 log an event, one per plan length. Other codes log nothing.
     */
    private fun trackTimeLengthChange(timeLength: Int) {
        when (timeLength) {
            0 -> AnalyticsHelper.logEvent(this, "編輯計畫-更改為360天")
            1 -> AnalyticsHelper.logEvent(this, "編輯計畫-更改為180天")
            2 -> AnalyticsHelper.logEvent(this, "編輯計畫-更改為90天")
        }
    }

    /**
     * Returns to plan detail by finishing with result -1 and a bundle under "to_act_plan_detail".
     * The bundle carries the source marker and the plan, including any edits already saved.
     */
    private fun onPlanDetailClick(activity: EditActivity) {
        if (SupportUtils.isDoubleClick()) {
            return
        }
        AnalyticsHelper.logEvent(activity, "編輯計畫-使用左上back")
        val intent = Intent(activity, PlanDetailAct::class.java)
        val bundle = Bundle()
        bundle.putString("source", "source_act_edit")
        bundle.putSerializable("table_plan", activity.plan)
        intent.putExtra("to_act_plan_detail", bundle)
        activity.setResult(-1, intent)
        activity.finish()
    }

    /**
     * The position is checked against the cell count before indexing. Dispatch is by cell type,
     * not by position, so each editor depends on the cell's type rather than where it sits.
     */
    private fun onCellItemClick(activity: EditActivity, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (SupportUtils.isDoubleClick()) {
            return
        }

        if (position < activity.cells!!.size) {
            when(activity.cells!![position].getCellType()) {
                CellType.NAME -> {
                    AnalyticsHelper.logScreenView(activity, "編輯頁-編輯名稱")
                    activity.showNameDialog()
                }
                CellType.TYPE -> {
                    AnalyticsHelper.logEvent(activity, "編輯頁-編輯計畫類型")
                    activity.pickImage()
                }
                CellType.EVERY_SAVING -> {
                    AnalyticsHelper.logScreenView(activity, "編輯頁-每天存")
                    activity.showEverySaveDialog()
                }
                CellType.TIME_LEN -> {
                    AnalyticsHelper.logScreenView(activity, "編輯頁-存錢期間")
                    activity.showTimeLengthDialog()
                }
                // 此類型未設OnClick動作
                CellType.NOW_SAVING,
                CellType.GOAL,
                CellType.START_DATE,
                CellType.FINISH_DATE,
                CellType.NONE -> "setOnListener: pos: $position, onClick: ${activity.cells!![position].getItem()}"
                else -> {}
            }
        }
    }
}
