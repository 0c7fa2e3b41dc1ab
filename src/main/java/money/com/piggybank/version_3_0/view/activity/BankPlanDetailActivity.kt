/*
 * Shows one savings plan: it reads a TablePlan from the launching intent, styles the screen by the
 * stored topic, and fills a summary of name, saved amount, goal, percent, elapsed days and a rate
 * fetched over the network. Below the summary, a RecyclerView lists each day's saving with that
 * day's log entries. onCreate runs readIntentArguments, applyTopicStyle, bindSummary,
 * setupRecycler and setupListeners in that order, and finishes early if no plan could be read,
 * because every later step reads mTPlan. The refresh paths re-read the plan from PlanRepository,
 * rebuild mListRecordItem in place, rebind the summary and call notifyDataSetChanged. onResume
 * re-sums stored savings and writes the plan back when the total differs, while results from the
 * edit screen and from request 5501 either refresh in place or finish with a result for the
 * caller.
 */
package money.com.piggybank.version_3_0.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.PlanDetailAdapter
import app.databinding.MainLayoutBinding
import app.log.LogQuery
import app.log.PlanRepository
import app.log.SavingRepository
import app.support.SupportUtils
import navigation.ActivityNavigator
import log.ErrorReporter
import money.com.piggybank.R
import money.com.piggybank.activity.MenuAct
import money.com.piggybank.dialog.DialogHelper
import money.com.piggybank.dialog.DialogHelperKt.showILeoServiceNoticeDialog
import money.com.piggybank.helper.AnalyticsHelper
import money.com.piggybank.helper.BankActionHelper
import money.com.piggybank.helper.DateHelper
import money.com.piggybank.helper.DbTableHelper
import money.com.piggybank.helper.HttpHelper
import money.com.piggybank.helper.PiggybankDbHelper
import money.com.piggybank.helper.RefreshHelper
import money.com.piggybank.helper.upload_db.UploadSyncManager
import money.com.piggybank.model.RecordItem
import money.com.piggybank.model.TablePlan
import money.com.piggybank.model.TableSavingData
import money.com.piggybank.version_3_0.helper.TopicStyleHelper
import money.com.piggybank.version_3_0.helper.TopicStyleHelper.TOPIC
import extras.IntentExtras
import listener.RecyclerItemListener
import compat.ColorHelper
import java.util.Calendar
import java.util.Date
import java.util.Locale

class BankPlanDetailActivity : AppCompatActivity() {

    // ── ViewBinding ───────────────────────────────────────────────────────────────

    private lateinit var binding: MainLayoutBinding

    // ── 資料 ──────────────────────────────────────────────────────────────────────

    private lateinit var mTPlan: TablePlan
    /**
     * Filled by loadRecords with later days nearer index 0, and handed to PlanDetailAdapter when
     * it is built; refreshes mutate this same object instead of assigning a new list.
     */
    private lateinit var mListRecordItem: MutableList<RecordItem>
    private lateinit var mAdapter: PlanDetailAdapter

    // ── 狀態 ──────────────────────────────────────────────────────────────────────

    private var rate = 0.0f
    /**
     * Read from the "pos" extra and passed back unchanged to the menu by returnToMenu.
     */
    private var position = 0
    /**
     * Only Default and Darker change any view in applyTopicStyle; other values keep the layout's
     * own styling.
     */
    private var topic = TOPIC.Default

    /**
     * Most handlers drop rapid repeat taps through SupportUtils.isDoubleClick. The rate is passed
     * as text, for example 1.5f becomes "1.5", and the dialog's boolean answer goes to
     * onRateConfirmed.
     */
    private fun onRateClick(view: View) {
        if (SupportUtils.isDoubleClick()) return
        DialogHelper.showRateDialog(this, rate.toString()) { c: Boolean ->           //暫時無提供調整利率
            onRateConfirmed(c)
        }
    }

    /**
     * Finishes without setResult, unlike the system back button, which goes through returnToMenu
     * and returns the plan with RESULT_OK.
     */
    private fun onBackClick(view: View) {
        if (SupportUtils.isDoubleClick()) return
        finish()
    }

    private fun onMenuClick(view: View) {
        if (SupportUtils.isDoubleClick()) return
        returnToMenu()
    }

    private fun onEditClick(view: View) {
        if (SupportUtils.isDoubleClick()) return
        // A finished plan cannot be edited, so a snackbar is shown and the editor is never opened.
        if (mTPlan.isFinish) {
            SupportUtils.showSnackbar(this, getString(R.string.msg_already_finish))
            return
        }
        openEditPlan()
    }

    /**
     * Has no double-tap guard, so quick taps can stack dialogs; the single button's answer is
     * forwarded to onNotifyConfirmed.
     */
    private fun onNotificationClick(view: View) {
        DialogHelper.showOneOptionDialog(
            this,
            resources.getString(R.string.txt_title_detail_notification),
            resources.getString(R.string.txt_msg_detail_notification),
            resources.getString(R.string.btn_msg_enter_dialog)
        ) { c: Boolean ->
            onNotifyConfirmed(c)
        }
    }

    /**
     * Attached only when a saving already exists today for this plan; it shows the same notice
     * dialog as onDisabledSaveClick, but without the repeat-tap guard.
     */
    private fun onSaveClick(view: View) {
        showILeoServiceNoticeDialog(this, null)
    }

    private fun onDisabledSaveClick(view: View) {
        if (SupportUtils.isDoubleClick()) return
        showILeoServiceNoticeDialog(this, null)
    }

    // ── 初始化方法 ────────────────────────────────────────────────────────────────

    private fun applyTopicStyle() {
        // 背景與 icon
        topic = TopicStyleHelper.loadTopicStyle(this)
        // The when runs after topic is loaded, so the colours follow the saved preference each
        // time the screen is created.
        when (topic) {
            TOPIC.Default -> {
                binding.ivIcon4.setImageResource(R.drawable.gradient_square_default)
                binding.llSection2.setBackgroundColor(
                    ColorHelper.getColor(
                        this,
                        R.color.style_default_calendar_bg_gradient_end
                    )
                )
                // 文字顏色
                binding.tvLabel1.setTextColor(
                    ColorHelper.getColor(this, R.color.style_default_calendar_red_dark_1)
                )
                binding.tvLabel7.setTextColor(
                    ColorHelper.getColor(this, R.color.style_default_calendar_red_dark_1)
                )
                binding.tvLabel9.setBackgroundResource(R.drawable.plan_detail_save_btn_default)
                TopicStyleHelper.tintImageView(
                    this,
                    binding.ivInfo,
                    R.color.style_default_calendar_red_dark_0
                )
            }

            TOPIC.Darker -> {
                binding.ivIcon4.setImageResource(R.drawable.gradient_square_darker)
                binding.llSection2.setBackgroundColor(
                    ColorHelper.getColor(
                        this,
                        R.color.style_darker_calendar_blue_dark_2
                    )
                )
                // 文字顏色
                binding.tvLabel1.setTextColor(
                    ColorHelper.getColor(this, R.color.style_darker_calendar_blue_light_0)
                )
                binding.tvLabel7.setTextColor(
                    ColorHelper.getColor(this, R.color.style_darker_calendar_blue_light_0)
                )
                binding.tvLabel9.setBackgroundResource(R.drawable.plan_detail_save_btn_darker)
                TopicStyleHelper.tintImageView(
                    this,
                    binding.ivInfo,
                    R.color.style_darker_calendar_blue_0
                )
            }

            else -> {}
        }

        // Runs after the branch for every topic, so the save label always ends with the disabled
        // drawable here; setupListeners may later replace it with a grey colour.
        binding.tvLabel9.setBackgroundResource(R.drawable.plan_detail_save_btn_disabled)
    }

    /**
     * The rate text updates asynchronously in the callback, while every other field below is set
     * synchronously before any response arrives. Each call, including through refreshSummary,
     * starts a new rate request.
     */
    private fun bindSummary() {
        // 1. 取得利率
        BankActionHelper.getInstance().fetchDreamRate(
            this,
            mTPlan,
            100,
            365,
            object : HttpHelper.HttpCallback {
                override fun onSuccess(code: Int, response: String) {
                    // 回傳以逗號分隔，第一欄為利率
                    val raw = response.split(",").toTypedArray()
                    // A response such as "1.25,x" gives rate 1.25; a first field that is not a
                    // number makes toFloat throw inside onSuccess, and onFailure is not called.
                    rate = raw[0].toFloat()

                    // 2. UI 更新要回到 Main Thread
                    runOnUiThread { setRateText() }
                }

                override fun onFailure(code: Int, errMsg: String) {
                    // 利率請求失敗，設0，不影響其他功能
                    rate = 0f

                    runOnUiThread { setZeroRateText() }
                }

                // These helpers live in the callback object so the runOnUiThread lambdas can reach
                // them, since views may only be touched on the main thread.
                private fun setZeroRateText() {
                    binding.tvLabel4.text = String.format(resources.getString(R.string.txt_msg_iLeo_rate), "0")
                }

                private fun setRateText() {
                    binding.tvLabel4.text = String.format(resources.getString(R.string.txt_msg_iLeo_rate), rate.toString())
                }
            })
        // The plan name is shortened by SupportUtils.truncate to a length of 8.
        binding.tvLabel11.text = SupportUtils.truncate(mTPlan.name, 8)
        binding.tvLabel6.text = String.format(
            Locale.TAIWAN,
            getString(R.string.msg_detailAct_nowSaving),
            SupportUtils.formatWithCommas(mTPlan.nowSaving)
        )
        binding.tvLabel3.text = String.format(
            Locale.TAIWAN,
            getString(R.string.msg_detailAct_goal),
            SupportUtils.formatWithCommas(mTPlan.saveGoal)
        )
        // Computed in float, so 2500 saved toward a 10000 goal gives 25.0 and is shown as "25.0
        // %", with %% printing a literal percent sign. A zero goal gives Infinity or NaN instead
        // of an exception.
        val percent =
            (mTPlan.nowSaving * 100f / mTPlan.saveGoal).toDouble()
        binding.tvLabel8.text = String.format(Locale.TAIWAN, "%.1f %%", percent)
        val label = StringBuilder()
        label.append(getString(PlanRepository.getTimeLengthNameResource(mTPlan.timeLength))).append(' ')

        // With throughDays 12, number is "12" and full is "12/<unit> ". The span then covers index
        // 2 to the end, so only the slash and unit are resized.
        val number = String.format(Locale.TAIWAN, "%s", mTPlan.throughDays)
        val full = String.format(Locale.TAIWAN, "%s/%s", number, label.toString())  // 完整字串
        val span = SpannableString(full)

        // 數字之後的部分（斜線與單位）套用字級
        span.setSpan(AbsoluteSizeSpan(30), number.length, full.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.tvLabel2.text = span
    }

    /**
     * The list must be filled before the adapter is built, and loadRecords reads mTPlan, so this
     * must run after readIntentArguments has succeeded.
     */
    private fun setupRecycler() {
        mListRecordItem = ArrayList()
        loadRecords()

        mAdapter = PlanDetailAdapter(
            this,
            mListRecordItem,
            mTPlan.imgDrawableRes,
            getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater,
            mTPlan
        )

        // A vertical, non-reversed layout puts index 0, the latest day, at the top.
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.rvList.layoutManager = mLayoutManager
        binding.rvList.adapter = mAdapter
    }

    private fun setupListeners() {
        binding.ivIcon2.setOnClickListener { v -> onMenuClick(v) }
        binding.ivIcon5.setOnClickListener { v -> onEditClick(v) }
        binding.ivInfo.setOnClickListener { v -> onNotificationClick(v) }

        binding.rvList.addOnItemTouchListener(object : RecyclerItemListener(binding.rvList) {
            override fun onItemClick(viewHolder: RecyclerView.ViewHolder) {
                // A tap is forwarded to the row view's own click listener, so whatever the adapter
                // attached to the row handles it.
                viewHolder.itemView.callOnClick()
            }

            override fun onItemLongClick(viewHolder: RecyclerView.ViewHolder) {
                if (mTPlan.isFinish) {
                    SupportUtils.showSnackbar(this@BankPlanDetailActivity, getString(R.string.msg_already_finish))
                    return
                }
                // Only LOG rows react to a long press; RECORD rows do nothing.
                val ri = mAdapter.getRecords()[viewHolder.adapterPosition] as RecordItem
                if (ri.type == RecordItem.Type.LOG) {
                    // 顯示方案起始日（月/日）加上記錄訊息
                    val startDate: Date = Date(mTPlan.startDate)
                    val c: Calendar = Calendar.getInstance()
                    c.time = startDate
                    val strCreate: String = DateHelper.slashDateFormat.format(c.time)
                    // Characters 5–6 and 8–9 are the month and day when slashDateFormat yields a
                    // four-digit year, month and day separated by slashes, giving "MM/dd".
                    val mdDate = strCreate.substring(5, 7) +
                            "/" +
                            strCreate.substring(8, 10)

                    // LOG items built by loadRecords always carry a log entry, which makes the !!
                    // hold for them; the message is shortened to 15.
                    val msg: String = String.format("%s%s", mdDate, SupportUtils.truncate(ri.timelineEntry!!.message, 15))
                    SupportUtils.showSnackbar(this@BankPlanDetailActivity, msg)
                }
            }
        })
        // 判斷今日是否已有此方案的存款
        var savedToday = false
        // Looks at today's saving rows and matches them to this plan when extra_2 equals the
        // plan's serverId.
        val data1 = SavingRepository.getSavingData(this, Calendar.getInstance())
        for (tsd1 in data1) {
            if (tsd1.extra_2 == mTPlan.serverId) {
                savedToday = true
                break
            }
        }

        // A saving made today greys out the save label and attaches onSaveClick; otherwise the
        // check below attaches onDisabledSaveClick. Each view gets one listener.
        if (savedToday) {
            binding.tvLabel9.setBackgroundColor(
                ColorHelper.getColor(this, R.color.piggy_grey_light_7)
            )
            binding.tvLabel9.setOnClickListener { v -> onSaveClick(v) }
        }

        // 尚未設定點擊時，改用無效存入的處理
        if (!binding.tvLabel9.hasOnClickListeners()) {
            binding.tvLabel9.setOnClickListener { v -> onDisabledSaveClick(v) }
        }

        // llSection1 acts as a back button that finishes without a result, while ivIcon2 returns
        // to the menu with the plan as a result.
        binding.llSection4.setOnClickListener { v -> onRateClick(v) }
        binding.llSection1.setOnClickListener { v -> onBackClick(v) }
    }

    /**
     * 讀取啟動此畫面所需的資料
     */
    @Suppress("DEPRECATION")
    private fun readIntentArguments() {
        // The bundle is stored under this class's TAG, so the caller must use the same key.
        val args = IntentExtras.getBundle(intent, TAG)
        try {
            // The !! sits inside the try, so a missing bundle is reported rather than crashing
            // here. mTPlan then stays unset, and onCreate finishes the screen.
            val requestCode = IntentExtras.getRequestCode(args!!)
            IntentExtras.checkBundle(args)
            position = args.getInt("pos")
            // A missing key or a wrong type throws here and is caught below, which leaves mTPlan
            // unset.
            mTPlan = args.getSerializable("table_plan") as TablePlan

            // openEditPlan serializes mTPlan, so this must stay after the assignment; the editor
            // opens while onCreate is still running, and its result arrives in onActivityResult
            // under 10011.
            if (requestCode == 10011) {
                openEditPlan()
            }
        } catch (cne: Exception) {
            cne.printStackTrace()
            ErrorReporter.getInstance().log(cne.toString())
        }
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_bank_plan_detail_3_0)

        // Records the screen view under a fixed name on every creation, before the arguments are
        // checked.
        AnalyticsHelper.logScreenView(this, "iLEO - 存錢歷程")

        readIntentArguments()
        // This check is the only guard before the plan-dependent setup steps.
        if (!::mTPlan.isInitialized) {
            finish()
            return
        }
        applyTopicStyle()
        bindSummary()
        setupRecycler()
        setupListeners()

        // Runs last, so the screen is fully built before any network warning appears.
        BankActionHelper.checkNetworkAndWarn(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The system back button returns RESULT_OK with the plan and position, unlike llSection1,
        // which only finishes.
        returnToMenu()
    }

    override fun onResume() {
        super.onResume()
        // 刷新目前存款金額，主要在返回時執行
        refreshNowSaving()
    }

    // ── Override ──────────────────────────────────────────────────────────────────

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 編輯方案畫面返回
        if (requestCode == 10011) {
            // Request 10011 is the one openEditPlan uses, so these cases handle results from
            // BankEditActivity.
            when (resultCode) {
                -1001 ->
                    run {
                        // 返回時刷新一次計畫
                        val plan = PlanRepository.getPlanById(this, mTPlan.id)
                        // If the plan can no longer be found, the old copy is kept, and the
                        // summary and rows are still rebuilt from it.
                        if (plan != null) {
                            mTPlan = plan
                            mAdapter.setPlan(mTPlan)
                        }
                        refreshSummary()
                        reloadRecords()
                    }

                -1000 -> run {
                    // Passes the plan back to this screen's caller inside an intent aimed at
                    // CalendarActivity, with the same result code, then closes.
                    val bundle = Bundle()
                    bundle.putSerializable("plan", mTPlan)

                    val intent_ = ActivityNavigator.buildIntent(
                        this,
                        CalendarActivity::class.java,
                        bundle,
                        requestCode
                    )
                    setResult(-1000, intent_)
                    finish()
                }

                // reloadPlan already sets the adapter's plan when the read succeeds; records are
                // rebuilt before the summary.
                Activity.RESULT_OK -> run {
                    reloadPlan()
                    mAdapter.setPlan(mTPlan)
                    reloadRecords()
                    refreshSummary()
                }

            }
        } else if (requestCode == 5501) {
            // The same refresh, finish and menu results are handled for request code 5501.
            when (resultCode) {
                Activity.RESULT_OK -> run {
                    reloadPlan()
                    mAdapter.setPlan(mTPlan)
                    reloadRecords()
                    refreshSummary()
                }

                -102 -> finish()

                -101 -> run {
                    val plan = PlanRepository.getPlanById(this, mTPlan.id)
                    if (plan != null) {
                        mTPlan = plan
                        mAdapter.setPlan(mTPlan)
                    }
                    refreshSummary()
                    reloadRecords()
                }

                -100 -> run {
                    // Unlike returnToMenu, this result carries no "pos" and uses result code -100.
                    val bundle = Bundle()
                    bundle.putString("source", "source_act_plan_detail")
                    bundle.putSerializable("table_plan", mTPlan)
                    val mIntent = Intent(this, MenuAct::class.java)
                    mIntent.putExtra("to_act_menu", bundle)
                    setResult(-100, mIntent)
                    finish()
                }
            }
        }
    }

    // ── Public / Protected ───────────────────────────────────────────────────────

    fun refreshNowSaving() {
        // 重新加總此方案的存款，若與方案目前金額不同則更新
        val cond = "extra_2 = ? and disable = ?"
        // Only rows for this plan's serverId whose disable column is "0" are summed.
        val args = arrayOf(mTPlan.serverId.toString(), "0")
        val data1 = SavingRepository.querySavings(this, cond, args)

        var nowSaving = mTPlan.nowSaving

        // nowSavingToday is always 0, so the result is the plain sum of thisSave; rows of 100, 250
        // and 50 give 400, and no rows give 0.
        val cal = run {
            val nowSavingToday = 0
            data1.sumOf { data ->
                nowSavingToday + data.thisSave
            }
        }

        // The database write and upload happen only when the stored total differs, so a resume
        // with unchanged savings touches nothing.
        if (nowSaving != cal) {
            nowSaving = cal
            mTPlan.nowSaving = nowSaving

            // 寫回本機資料庫並同步到雲端
            DbTableHelper.updateUserPlan(PiggybankDbHelper.getDatabase(this), mTPlan)
            UploadSyncManager.uploadPlan(this, mTPlan)

            // 以最新的 mTPlan 刷新 Adapter
            reloadPlan()
            refreshSummary()
            reloadRecords()
            // 通知其他畫面重新載入方案清單
            RefreshHelper.refresh(this)
        }
    }

    // ── 方法：恢復與重新整理 ──────────────────────────────────────────────────────

    private fun loadRecords() {
        // cal becomes today at midnight and decides, with calEnd, how many days to walk; calNox is
        // the day being visited.
        val cal = Calendar.getInstance()
        val calTmr = Calendar.getInstance()
        val calStart = Calendar.getInstance()
        val calEnd = Calendar.getInstance()
        val calNox = Calendar.getInstance()
        val calLog = Calendar.getInstance()
        Calendar.getInstance()

        // 清除時間僅留日期
        DateHelper.clearTime(cal)

        calStart.time = Date(mTPlan.startDate)
        calEnd.time = Date(mTPlan.finishDate)
        calNox.time = calStart.time   // calNox 每日巡訪時間，設第一天準備從頭來
        calLog.time = calNox.time
        calLog.timeInMillis = calLog.timeInMillis + PlanRepository.daysToMillis(1)

        // 清除時分秒
        DateHelper.clearTime(calTmr)

        // 清除時分秒後＋1天
        calTmr.timeInMillis = calTmr.timeInMillis + PlanRepository.daysToMillis(1)
        LogQuery.queryByExtra(this, mTPlan.serverId)
        val extraPlanId = mTPlan.id.toString()
        // The walk stops at today while the plan is running and at the finish date after it ends.
        // If countDaysBetween returns 3, the loop visits the start day and the next two days.
        val days: Int = if (cal.timeInMillis < calEnd.timeInMillis) {
            DateHelper.countDaysBetween(calStart, cal)
        } else {
            DateHelper.countDaysBetween(calStart, calEnd)
        }

        // 從第一天逐日走到今天（或結束日）
        for (i in 0 until days) {
            // 一筆一筆抓　存款資料
            var tsd = SavingRepository.getSavingData(this, calNox, mTPlan.serverId)

            // A day with no stored saving still gets a row, built with zero amounts for that day's
            // time, so every visited day appears.
            if (tsd == null) {
                tsd = TableSavingData(
                    0,
                    mTPlan.id,
                    0,
                    0,
                    calNox.timeInMillis,
                    System.currentTimeMillis(),
                    false,
                    mTPlan.extra_0
                )
                tsd.planServerId = mTPlan.extra_0
                // Inserting at index 0 puts each later day above the earlier ones.
                mListRecordItem.add(
                    0,
                    RecordItem(RecordItem.Type.RECORD, null, tsd)
                )
            } else {
                mListRecordItem.add(
                    0,
                    RecordItem(RecordItem.Type.RECORD, null, tsd)
                )
            }

            val logs = LogQuery.queryBetween(this, mTPlan.serverId, calNox)
            // This is true only on the first pass, because calNox starts equal to calStart and
            // only moves forward.
            if (calNox.timeInMillis == calStart.timeInMillis) {
                for (j in logs.indices) {
                    // Trace: day one with record R1 and logs L1a and L1b gives [L1b, R1, L1a]; day
                    // two with R2 and L2 gives [L2, R2, L1b, R1, L1a]. The first log of the start
                    // day therefore stays at the very bottom.
                    if (j == 0) {  // 第一天的第一筆log放在清單最後
                        mListRecordItem.add(
                            RecordItem(RecordItem.Type.LOG, logs[0], null)
                        )
                    } else {
                        mListRecordItem.add(0, RecordItem(RecordItem.Type.LOG, logs[j], null))
                    }
                }
            } else {
                for (j in logs.indices) {
                    mListRecordItem.add(0, RecordItem(RecordItem.Type.LOG, logs[j], null))
                }
            }
            // Moves forward a fixed span of milliseconds, so calNox keeps the start date's time of
            // day.
            calNox.timeInMillis = calNox.timeInMillis + PlanRepository.daysToMillis(1)
        }
    }

    /**
     * Returns RESULT_OK with the plan and list position so the menu can update that row.
     */
    private fun returnToMenu() {
        val mIntent = Intent(this, MenuAct::class.java)
        val bundle = Bundle()
        bundle.putString("source", "source_act_plan_detail")
        bundle.putSerializable("table_plan", mTPlan)
        bundle.putInt("pos", position)
        mIntent.putExtra("to_act_menu", bundle)
        setResult(Activity.RESULT_OK, mIntent)
        finish()
    }

    private fun onRateConfirmed(confirmed: Boolean) {
    }

    private fun onNotifyConfirmed(confirmed: Boolean) {
    }

    /**
     * The result comes back to onActivityResult under 10011.
     */
    private fun openEditPlan() {
        val bundle = Bundle()
        bundle.putSerializable("plan", mTPlan)
        ActivityNavigator.navigate(
            this,
            BankEditActivity::class.java,
            bundle,
            10011
        )
    }

    /**
     * Also used after edits and saving changes; the adapter receives the plan freshly read from
     * PlanRepository, while the icon comes from mTPlan.
     */
    private fun reloadRecords() {
        // The list is emptied first because loadRecords only inserts and never clears; keeping the
        // old rows would double every day. The adapter holds this same list.
        mListRecordItem.clear()
        loadRecords()
        val plan = PlanRepository.getPlanById(this, mTPlan.id)
        if (plan != null) {
            mAdapter.setPlan(plan)
        }
        val drawableRes = mTPlan.imgDrawableRes
        mAdapter.setIconRes(drawableRes)
        // Rebinds every row, since the list was rebuilt from scratch.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * When the plan is missing, mTPlan and the adapter keep their old values.
     */
    private fun reloadPlan() {
        val plan = PlanRepository.getPlanById(this, mTPlan.id)
        if (plan != null) {
            mTPlan = plan
            mAdapter.setPlan(plan)
            val drawableRes = mTPlan.imgDrawableRes
            // 同步圖示
            mAdapter.setIconRes(drawableRes)
        }
    }

    /**
     * Reruns all of bindSummary, which starts a new rate request as well.
     */
    private fun refreshSummary() {
        bindSummary()
    }

    /**
     * TAG is also the key that readIntentArguments uses to find its bundle.
     */
    companion object {
        // ── 常數 ──────────────────────────────────────────────────────────────────────
        val TAG: String = BankPlanDetailActivity::class.java.simpleName
    }
}
