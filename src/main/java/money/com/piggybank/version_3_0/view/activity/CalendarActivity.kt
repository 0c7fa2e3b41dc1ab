/*
 * Runs the calendar home screen of a savings app: a month calendar, the plans active on the
 * selected day, the amount saved, and taps that lead to other screens. The view model holds the
 * shared state (selectedCalendar, scheme, planListMode, plansIng, saveBtnTypes, planListAdapter),
 * which this activity rewrites and reads back. Most changes take one path. updateData moves the
 * selected date into scheme, sums the savings and reloads the plan lists, and refreshCalendarUi
 * then re-themes the screen, marks the calendar and builds a new list adapter. Results from other
 * screens, widget taps and push messages all return to that pair.
 */
package money.com.piggybank.version_3_0.view.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ads.AdViewModel
import app.adapter.CalendarPlanAdapter
import app.databinding.CalendarPageBinding
import app.log.PlanRepository
import app.log.SavingRepository
import app.support.PrefsHelper
import app.support.SupportUtils
import app.support.ViewModelFactoryHelper
import callback.DialogCallback
import callback.DialogCallback2
import callback.ResultCallback
import callback.SaveResultCallback
import com.bumptech.glide.Glide
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import compat.ColorHelper
import extras.IntentExtras
import image.TintImageTarget
import log.ErrorReporter
import money.com.piggybank.R
import money.com.piggybank.Utils.IntentUtils
import money.com.piggybank.activity.AchievementAct
import money.com.piggybank.activity.BuildChooseTypeAct
import money.com.piggybank.activity.FinishPlanAct
import money.com.piggybank.activity.IntroductionAct
import money.com.piggybank.activity.MarketAct
import money.com.piggybank.activity.WebActivity
import money.com.piggybank.activity.WebViewAct
import money.com.piggybank.dialog.AnimationDialogs
import money.com.piggybank.dialog.FcmCustomDialog
import money.com.piggybank.dialog.MultiSaveDialogs
import money.com.piggybank.dialog.PreventClickDialog
import money.com.piggybank.dialog.DialogHelperKt.showILeoServiceNoticeDialog
import money.com.piggybank.helper.AgentUrlHelper
import money.com.piggybank.helper.AnalyticsHelper
import money.com.piggybank.helper.BankActionHelper
import money.com.piggybank.helper.DateHelper
import money.com.piggybank.helper.IntentParams
import money.com.piggybank.helper.InterstitialAdHelper
import money.com.piggybank.helper.MemberHelper
import money.com.piggybank.helper.PlanApiHelper
import money.com.piggybank.helper.PlanFinishHelper
import money.com.piggybank.helper.RefreshHelper
import money.com.piggybank.helper.SnackbarHelper
import money.com.piggybank.helper.UpdateHelper
import money.com.piggybank.helper.upload_db.UploadSyncManager
import money.com.piggybank.model.FloatingAdItem
import money.com.piggybank.model.ObjFCMKeyValue
import money.com.piggybank.model.TablePlan
import money.com.piggybank.version_3_0.helper.SubscribeHelper
import money.com.piggybank.version_3_0.helper.TopicStyleHelper
import money.com.piggybank.version_3_0.helper.TopicStyleHelper.TOPIC
import money.com.piggybank.version_3_0.model.CalendarPlanCellSaveBtnState
import money.com.piggybank.version_3_0.viewmodels.CalendarActivityViewModel
import money.com.piggybank.version_3_0.viewmodels.CalendarActivityViewModel.PlanListMode
import money.com.piggybank.view.CustomProgressBar2
import navigation.ActivityNavigator
import res.ResourceCompatHelper
import java.text.SimpleDateFormat
import java.util.Locale

class CalendarActivity : AppCompatActivity() {

    /**
     * Created in onCreate only after loadInitialData and initCalendar; observeAdViewModel and the
     * ON_RESUME observer both read it, so they are set up after it.
     */
    private lateinit var adViewModel: AdViewModel
    /**
     * Set by requireLogin so that repeated login requests open the login screen once; onResume
     * resets it to false as its last step.
     */
    private var loginRedirecting = false
    /**
     * Built in onCreate from this activity and the binding, before any method that reads
     * selectedCalendar or plansIng runs.
     */
    lateinit var viewModel: CalendarActivityViewModel
    /**
     * Built on first use by showWaitingDialog and reused after that; dismissDialog does nothing
     * while it is still null.
     */
    private var loadingDialog: PreventClickDialog? = null

    /**
     * Set by DataBindingUtil.setContentView in onCreate; openWebLink in the companion also reaches
     * it to hide the floating ad.
     */
    lateinit var binding: CalendarPageBinding

    /**
     * Read from TopicStyleHelper in onCreate and again at the start of refreshCalendarUi, so a
     * theme changed elsewhere shows after the next refresh; applyTopicStyle, refreshSwitchStyle
     * and openVipArticles branch on it.
     */
    lateinit var topicStyle: TOPIC

    /**
     * Shows the blocking wait dialog unless it is already showing; each show also schedules
     * dismissDialog 10000 ms later, so the dialog closes after ten seconds even if no callback
     * dismisses it.
     */
    fun showWaitingDialog() {
        if (loadingDialog == null) {
            loadingDialog = PreventClickDialog(this)
        }
        if (!loadingDialog!!.isShowing) {
            loadingDialog!!.show()
            Handler().postDelayed({ dismissDialog() }, 10000)
        }
    }

    /**
     * Does nothing before the dialog has been built by showWaitingDialog.
     */
    fun dismissDialog() {
        if (loadingDialog != null) loadingDialog!!.dismiss()
    }

    /**
     * Order matters: the binding must exist before the view model takes it, topicStyle must be set
     * before initCalendar reads it through applyTopicStyle (reading the lateinit earlier would
     * throw), and loadInitialData fills plansIng and saveBtnTypes before initCalendar builds the
     * list adapter from them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_calendar)
        viewModel = CalendarActivityViewModel(this, binding)
        topicStyle = TopicStyleHelper.loadTopicStyle(this)
        loadInitialData()
        initCalendar()
        bindViewListeners()
        ensureLoggedIn()
        // The ad view model is obtained after the screen is built; observeAdViewModel and
        // registerLifecycleObserver both use it, so they come after this line.
        val factory = ViewModelFactoryHelper.create(applicationContext)
        adViewModel = ViewModelProviders.of(this, factory).get(AdViewModel::class.java)
        observeAdViewModel()
        registerLifecycleObserver()
    }

    /**
     * 初始資料載入與同步
     */
    fun loadInitialData() {
        // syncLocalData runs first so the local plans are checked and updated before the day's
        // plans are read.
        syncLocalData()
        // The screen opens on today; scheme is then derived from that date, so these two lines
        // keep this order.
        viewModel.selectedCalendar = viewModel.getToday()
        viewModel.scheme = getSelectedCalendar()
        // NORMAL mode decides which plans resetPlanData loads through loadPlansForDate.
        viewModel.planListMode = PlanListMode.NORMAL
        updateSavingSum()
        resetPlanData()
        // After the plans are loaded: a widget tap looks its plan up in plansIng.
        handleLaunchIntent()
    }

    /**
     * 呼叫 UI 顯示儲蓄金額動畫，動畫結束後處理實際存款流程
     */
    fun showSaveMoneyDialog(tPlans: List<TablePlan>, isConfirm: Boolean) {
        // Order: save animation, then interstitial ad, then processSaveMoney for each plan once
        // the ad closes.
        // Cancelling the animation processes nothing.
        AnimationDialogs.showSaveAnimationByVersion(this, object : DialogCallback2 {
            override fun onConfirm() {
                // 動畫秀完後秀廣告再執行 執行實際存款動畫
                InterstitialAdHelper.showInterstitialAd(this@CalendarActivity, object : InterstitialAdHelper.AdCloseDelegate {
                    override fun onAdClosed() {
                        // Each plan in tPlans is processed in list order with the same isConfirm
                        // flag; an empty list processes nothing.
                        tPlans.forEach { processSaveMoney(it, isConfirm) }
                    }
                })
            }

            override fun onCancel() {}
        })
    }

    /**
     * 實際處理儲蓄動作：呼叫 API、更新資料、跳轉提示等
     */
    fun processSaveMoney(plan: TablePlan, isConfirm: Boolean) {
        // The bank request is sent only for a confirmed save whose thisTimesSaving reached
        // everySave: with everySave 100, a thisTimesSaving of 100 sends it and 99 does not.
        // Without login the request is replaced by the login screen.
        if (plan.thisTimesSaving >= plan.everySave && isConfirm) {
            if (MemberHelper.isLoggedIn(this)) {
                val currentTime = System.currentTimeMillis()
                // The send time is the current clock in milliseconds; the empty callback means the
                // request's outcome changes nothing on this screen.
                PlanApiHelper.sendBankPlanRequest(
                        this,
                        currentTime,
                        plan,
                        null,
                        object : DialogCallback2 {
                            override fun onConfirm() {}
                            override fun onCancel() {}
                        })
            } else {
                requireLogin("doAfterSave")
            }
        }

        // Runs for every call, confirmed or not: a finished plan whose nowSaving reached saveGoal
        // claims its bonus, and any other plan gets the centered toast.
        if (plan.isFinish && plan.nowSaving >= plan.saveGoal) {
            PlanFinishHelper.claimPlanBonus(this, plan)
        } else {
            SupportUtils.showToastCentered(this, getString(R.string.ach_msg_pay_off))
        }
        // Closes the wait dialog that the widget save path opens through showWaitingDialog.
        dismissDialog()
    }

    /**
     * Builds a new adapter over the current plansIng and saveBtnTypes for the selected date and
     * attaches it with a vertical layout manager; initCalendar calls this, while refreshCalendarUi
     * calls setupPlanAdapter, which performs the same steps.
     */
    fun setupPlanList() {
        viewModel.planListAdapter = CalendarPlanAdapter(this, viewModel.selectedCalendar, viewModel.plansIng, viewModel.saveBtnTypes)
        viewModel.planListAdapter.setListener(planEventCallback)
        val llm = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.rvPlanList.layoutManager = llm
        binding.rvPlanList.adapter = viewModel.planListAdapter
        viewModel.planListAdapter.notifyDataSetChanged()
    }

    /**
     * The avatar URL is read from preferences under "avatar" only when logged in; the same default
     * drawable serves as fallback and as the logged-out image.
     */
    fun refreshAvatar() {
        if (MemberHelper.isLoggedIn(this)) {
            val ava = PrefsHelper.getString(this, "avatar", "")
            binding.avatarView.setAvatarUrl2(ava, R.drawable.user_img_4)
        } else {
            binding.avatarView.setImageResource(R.drawable.user_img_4)
        }
    }

    /**
     * 綁定各種點擊事件與 UI 初始狀態
     */
    fun bindViewListeners() {
        binding.apply {
            // Tapping the month label only refreshes the calendar adapter, without reloading plans
            // or marks.
            tvMonthSum.setOnClickListener {
                viewModel.refreshCalendarAdapter()
            }

            tvMonthSumCount.setOnClickListener {
                // Adds NORMAL-mode marks for the selected month whatever the current list mode is;
                // MONTH is zero-based, hence the + 1.
                viewModel.addNormalPlanMarks(viewModel.selectedCalendar[java.util.Calendar.MONTH] + 1, viewModel.selectedCalendar[java.util.Calendar.YEAR])
            }

            calendarView.setOnCalendarInterceptListener(object : CalendarView.OnCalendarInterceptListener {
                // Only moves selectedCalendar to the start of the tapped day; nothing is reloaded
                // or repainted here.
                override fun onCalendarInterceptClick(calendar: Calendar, isClick: Boolean) {
                    val stamp = calendar.timeInMillis
                    val dayStamp = viewModel.toDayStartMillis(stamp)
                    viewModel.selectedCalendar.timeInMillis = dayStamp
                }

                // A tapped day with a positive time becomes the selected date and triggers the
                // full reload and repaint; returning false does not intercept the tap, so the
                // calendar view still handles it.
                override fun onCalendarIntercept(calendar: Calendar): Boolean {
                    val stamp = calendar.timeInMillis
                    val dayStamp = viewModel.toDayStartMillis(stamp)
                    if (stamp > 0) {
                        viewModel.selectedCalendar.timeInMillis = dayStamp
                        updateData("$TAG: cvCalendar.onCalendarIntercept")
                        refreshCalendarUi()
                    }
                    return false
                }
            })
            // On a month change the title follows the shown month, and the selected date becomes
            // that month's first day through createCalendar(year, month, 1); the getToday value
            // set just before is replaced at once.
            calendarView.setOnMonthChangeListener { year, month ->
                updateMonthTitle(year.toString(), month.toString())

                viewModel.selectedCalendar = viewModel.getToday()
                viewModel.selectedCalendar = viewModel.createCalendar(year, month, 1)
                // Only a positive time reloads data and repaints the screen.
                if (viewModel.selectedCalendar.timeInMillis > 0) {
                    updateData("$TAG: cvCalendar.setOnMonthChangeListener")
                    refreshCalendarUi()
                }
            }
            llPlanSwitch.setOnClickListener {
                // Each guarded button ignores a tap that SupportUtils.isDoubleClick reports, so a
                // quick second tap opens nothing.
                if (SupportUtils.isDoubleClick()) return@setOnClickListener
                // Toggles between DIGITAL and NORMAL; the adapter is told first, then updateData
                // reloads plans for the new mode and refreshCalendarUi rebuilds the list and the
                // switch style.
                viewModel.planListMode = if (viewModel.planListMode == PlanListMode.DIGITAL) PlanListMode.NORMAL else PlanListMode.DIGITAL
                viewModel.planListAdapter.setPlanListMode(viewModel.planListMode)
                updateData("$TAG: llPlanSwitch.onClick")
                refreshCalendarUi()
            }
            llItem0.setOnClickListener {
                if (SupportUtils.isDoubleClick()) return@setOnClickListener
                openMarket()
            }
            llItem1.setOnClickListener {
                if (SupportUtils.isDoubleClick()) return@setOnClickListener
                openAchievement()
            }
            llItem2.setOnClickListener {
                if (SupportUtils.isDoubleClick()) return@setOnClickListener
                openVipArticles()
            }
            llItem3.setOnClickListener {
                if (SupportUtils.isDoubleClick()) return@setOnClickListener
                openProfile()
            }

            llYyyyMm.setOnClickListener {
                if (SupportUtils.isDoubleClick()) return@setOnClickListener
                calendarView.n(true)
            }
            // Returning false leaves the long press unconsumed, so releasing the finger can still
            // deliver the click handled above.
            llYyyyMm.setOnLongClickListener {
                val s = "ll_yyyy_mm.setOnLongClick"
                Toast.makeText(this@CalendarActivity, s, Toast.LENGTH_SHORT).show()
                false
            }
            llTopRightItem.setOnClickListener {
                if (SupportUtils.isDoubleClick()) return@setOnClickListener
                openSaveChallenge()
            }
            // The avatar area and the avatar view both open the profile, as llItem3 does.
            clAvatar.setOnClickListener {
                if (SupportUtils.isDoubleClick()) return@setOnClickListener
                openProfile()
            }
            avatarView.setOnClickListener {
                if (SupportUtils.isDoubleClick()) return@setOnClickListener
                openProfile()
            }
            // The header button and the in-list button below both open plan creation.
            llNewPlan.setOnClickListener {
                if (SupportUtils.isDoubleClick()) return@setOnClickListener
                openBuildPlan()
            }
            llNewPlanInList.setOnClickListener {
                if (SupportUtils.isDoubleClick()) return@setOnClickListener
                openBuildPlan()
            }
            svPlanList.setOnClickListener {
                // no op
            }


            // This button has no isDoubleClick guard; the notice dialog is opened with null as its
            // second argument.
            llSyncILeo.setOnClickListener {
                showILeoServiceNoticeDialog(this@CalendarActivity, null)
            }
        }
    }

    /**
     * 更新 UI 與計算資料
     * @param trigger 呼叫來源標記，做 Debug 追蹤
     */
    @SuppressLint("LogNotTimber")
    fun updateData(trigger: String) {
        StringBuilder().apply {
            this.append("updateData: ")
            this.append("trigger: ").append(trigger)
        }
        // scheme is set from selectedCalendar first, then the saved sum and the plan lists follow
        // the same date. The list on screen stays as it is until refreshCalendarUi builds a new
        // adapter, which is why callers pair the two.
        viewModel.scheme = getSelectedCalendar()
        updateSavingSum()
        reloadPlanData()
    }

    /**
     * 計畫點擊後的各種事件處理 Callback
     */
    val planEventCallback: CalendarPlanAdapter.ItemClickListener = object : CalendarPlanAdapter.ItemClickListener {
        // i is the row position the adapter reports; the list is notified at once and the reload
        // waits.
        override fun onItemSelected(i: Int) {
            viewModel.planListAdapter.notifyDataSetChanged()
            // The 250 ms delay lets the list refresh settle before the data reload and repaint.
            Handler().postDelayed({
                updateData("$TAG: mPlanEventCallback.onMoneySaved")
                refreshCalendarUi()
                binding.run {
                    // getChildAt counts the row views currently attached to the RecyclerView; when
                    // no view sits at i, the progress animation is skipped.
                    if (rvPlanList.getChildAt(i) != null) {
                        val cv = rvPlanList.getChildAt(i).findViewById<View>(R.id.custom_progress_bar)
                        (cv as CustomProgressBar2).animateToNowProgress()
                    }
                }
            }, 250L)
        }
    }

    /**
     * 設定與初始化 RecyclerView adapter
     */
    fun setupPlanAdapter() {
        // A new adapter starts without a setPlanListMode call; refreshSwitchStyle makes that call
        // after this step in refreshCalendarUi.
        viewModel.planListAdapter = CalendarPlanAdapter(this, viewModel.selectedCalendar, viewModel.plansIng, viewModel.saveBtnTypes)
        viewModel.planListAdapter.setListener(planEventCallback)
        val llm = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.rvPlanList.layoutManager = llm
        binding.rvPlanList.adapter = viewModel.planListAdapter
        viewModel.planListAdapter.notifyDataSetChanged()
    }

    /**
     * 驅動儲蓄計畫清單重載流程
     */
    fun reloadPlanData() {
        // The empty lists are replaced at once; plansIng must be loaded before buildPlanCellStates
        // reads it.
        viewModel.plansIng = ArrayList()
        viewModel.saveBtnTypes = ArrayList()
        viewModel.plansIng = loadPlansForDate(viewModel.selectedCalendar)
        viewModel.saveBtnTypes = buildPlanCellStates(viewModel.plansIng, viewModel.selectedCalendar)
    }

    /**
     * 統一呼叫 refresh 所有 UI 狀態
     */
    fun refreshCalendarUi() {
        // The theme is read again on each refresh, so a theme changed in the profile screen
        // applies on the result path.
        topicStyle = TopicStyleHelper.loadTopicStyle(this)
        applyTopicStyle()
        // The title comes from selectedCalendar; MONTH is zero-based, so a MONTH value of 4 shows
        // as 5.
        val currentMonth = viewModel.selectedCalendar[java.util.Calendar.MONTH] + 1
        val year: String = viewModel.selectedCalendar[java.util.Calendar.YEAR].toString()
        val month: String = currentMonth.toString()
        updateMonthTitle(year, month)

        // Marks first, then a new adapter; refreshSwitchStyle must follow setupPlanAdapter because
        // it configures whichever adapter the view model holds.
        refreshPlanList()
        setupPlanAdapter()
        refreshSwitchStyle()
        refreshAvatar()
    }

    /**
     * 主動觸發資料重載並清空現有資料
     */
    fun resetPlanData() {
        // Called from loadInitialData; it performs the same load as reloadPlanData.
        viewModel.plansIng = ArrayList()
        viewModel.saveBtnTypes = ArrayList()
        viewModel.plansIng = loadPlansForDate(viewModel.selectedCalendar)
        viewModel.saveBtnTypes = buildPlanCellStates(viewModel.plansIng, viewModel.selectedCalendar)
    }

    /**
     * 清空計畫清單與存錢按鈕狀態
     */
    fun clearPlanData() {
        // Used on logout before updateData, which loads both lists again for the logged-out state.
        viewModel.plansIng = ArrayList()
        viewModel.saveBtnTypes = ArrayList()
    }

    /**
     * 初始化日曆畫面
     */
    fun initCalendar() {
        applyTopicStyle()

        binding.rvPlanList.isNestedScrollingEnabled = false

        // The first title uses the month the calendar view reports, not selectedCalendar.
        val monthDue = binding.calendarView.curMonth
        val yearDue = binding.calendarView.curYear
        updateMonthTitle(yearDue.toString(), monthDue.toString())

        // Runs after loadInitialData, so setupPlanList finds plansIng and saveBtnTypes already
        // filled.
        refreshPlanList()
        setupPlanList()
        refreshSwitchStyle()
        refreshAvatar()
    }

    /**
     * 跳轉至成就列表頁面
     * - 若已登入：發送事件紀錄並啟動 AchievementAct
     * - 若未登入：導向登入流程
     */
    fun openAchievement() {
        if (MemberHelper.isLoggedIn(this)) {
            AnalyticsHelper.logEvent(this, "月曆頁-前往成就列表頁")
            // Request code 10012 has no branch in onActivityResult, so returning from this screen
            // triggers no reload.
            ActivityNavigator.navigate(this, AchievementAct::class.java, Bundle(), 10012)
        } else {
            requireLogin("intentAchievementAct")
        }
    }

    /**
     * 跳轉至建立計畫的選擇頁面
     * - 已登入：發送事件紀錄並啟動 BuildChooseTypeAct
     * - 未登入：導向登入流程
     */
    fun openBuildPlan() {
        if (MemberHelper.isLoggedIn(this)) {
            AnalyticsHelper.logEvent(this, "月曆頁-前往建立計畫")
            // 10006 comes back through onActivityResult, which reloads and repaints only on
            // RESULT_OK.
            ActivityNavigator.navigate(this, BuildChooseTypeAct::class.java, Bundle(), 10006)
        } else {
            requireLogin("intentBuildAct")
        }
    }

    /**
     * 開啟計畫詳細頁面，並傳遞必要資訊。
     *
     * @param bundle 欲傳入詳細頁面的資料參數。
     * @param s 用於取得對應詳細頁面類別的識別字串
     */
    fun openPlanDetailForResult(bundle: Bundle, s: String) {
        // 10010 returns through the plan-detail branch of onActivityResult; the screen class is
        // looked up in BankActionHelper by s.
        ActivityNavigator.navigate(this, BankActionHelper.getInstance().getPlanDetailActivityClass(s), bundle, 10010)
    }

    /**
     *  開啟儲蓄計畫編輯頁面，並透過 startActivityForResult 等待跳轉結果。
     *
     * @param bundle 欲傳入編輯頁面的資料參數。
     * @param s 用於取得對應編輯頁面類別的識別字串
     */
    fun openEditPlanForResult(bundle: Bundle, s: String) {
        // 10011 returns through the edit branch of onActivityResult, where RESULT_CANCELED changes
        // nothing.
        ActivityNavigator.navigate(this, BankActionHelper.getInstance().getEditActivityClass(s), bundle, 10011)
    }

    /**
     * 跳轉至已達成計畫的頁面
     * - 發送事件紀錄
     * - 啟動已達成儲蓄計畫列表頁面 FinishPlanAct
     */
    fun openFinishPlan() {
        AnalyticsHelper.logEvent(this, "月曆頁-前往已達成計劃頁")
        // 10007 has no branch in onActivityResult.
        ActivityNavigator.navigate(this, FinishPlanAct::class.java, Bundle(), 10007)
    }

    /**
     * 跳轉到登入頁面
     * - 若目前已在登入跳轉流程中，則直接返回，避免重複進入
     * - 設定登入跳轉狀態為 true
     * - 發送事件紀錄
     * - 使用 ActivityNavigator 進入登入頁
     *
     * @param source 登入來源辨識字串
     */
    fun requireLogin(source: String) {
        if (loginRedirecting) return
        loginRedirecting = true
        AnalyticsHelper.logEvent(this, "月曆頁-前往登入")
        // source is not passed on; every caller reaches the same login screen under 10009, whose
        // result branch either reloads the screen or sets loginRedirecting again.
        ActivityNavigator.navigate(this, LoginActivity::class.java, Bundle(), 10009)
    }

    /**
     * 嘗試前往 Market 商城版面
     * - 若使用者已登入，發送 Analytics 事件並開啟 MarketAct。
     * - 若未登入，則使用 requireLogin() 導向登入流程。
     */
    fun openMarket() {
        if (MemberHelper.isLoggedIn(this)) {
            AnalyticsHelper.logEvent(this, "月曆頁-前往商城")
            // 10005 has no branch in onActivityResult.
            ActivityNavigator.navigate(this, MarketAct::class.java, Bundle(), 10005)
        } else {
            requireLogin("intentMarketActivity")
        }
    }

    /**
     * 前往個人設定頁面
     * - 若已登入，發送事件並啟動 ProfileActivity
     * - 若未登入，導向登入流程
     */
    fun openProfile() {
        if (MemberHelper.isLoggedIn(this)) {
            AnalyticsHelper.logEvent(this, "月曆頁-前往個人設定")
            // 10003 returns through the profile branch, which handles the theme-change and logout
            // results.
            ActivityNavigator.navigate(this, ProfileActivity::class.java, Bundle(), 10003)
        } else {
            requireLogin("intentProfileActivity")
        }
    }

    /**
     * 前往 VIP 文章專區
     * - 僅限已登入使用者存取
     * - 根據當前主題 (style) 生成不同的 URL query 參數
     * - 依 VIP 狀態設定 isAgentVIP
     * - 帳號 token 一起帶入 URL query
     * - 啟動 VipArticleWebActivity 顯示指定網址內容
     * - 若尚未登入，跳轉至登入流程
     */
    fun openVipArticles() {
        if (MemberHelper.isLoggedIn(this)) {
            AnalyticsHelper.logEvent(this, "月曆頁-VIP文章專區")

            // URL Query string: Theme
            val topicStyleQueryString = when (topicStyle) {
                TOPIC.Default -> "style=css-light"
                TOPIC.Darker -> "style=css-dark"
            }

            // URL Query string: VIP status.
            val vipStatusQueryString = if (SubscribeHelper.isSecondarySerialActive()) {
                "isAgentVIP=true"
            } else {
                "isAgentVIP=false"
            }

            // URL Query string: User token.
            val userTokenQueryString = "access_token=" + MemberHelper.getUserToken(this)

            // Combine url query string parameters.
            val queryString = "?" + "agent=piggybank&" + "background=off&" + topicStyleQueryString + "&" + vipStatusQueryString + "&" + userTokenQueryString

            // Full url for vip article.
            val urlAddress = "https://www.savings-portal.example/vip-article/index2" + queryString
            // The query keeps this order: the fixed agent and background pairs, then style, the
            // VIP flag and the token, joined by &. A Darker theme without VIP gives
            // style=css-dark&isAgentVIP=false before the token; KEYS_URL and KEYS_TITLE carry the
            // address and the title.
            val bundle = Bundle().apply {
                putString("KEYS_URL", urlAddress)
                putString("KEYS_TITLE", getString(R.string.vip_article))
            }
            // 10102 has no branch in onActivityResult.
            ActivityNavigator.navigate(this, VipArticleWebActivity::class.java, bundle, 10102)
        } else {
            // Need to login.
            requireLogin("intentVipArticle")
        }
    }

    /**
     * 存錢挑戰頁
     * - 僅限已登入使用者存取
     * - 根據登入使用者的 Token 組成 URL 並發送分析事件
     * - 透過 WebActivity 開啟網頁
     * - 若尚未登入，轉向登入流程
     */
    fun openSaveChallenge() {
        if (MemberHelper.isLoggedIn(this)) {
            AnalyticsHelper.logEvent(this, "個人頁-分享賺點數")

            // Full url for save challenge.
            val urlAddress = ("https://www.savings-portal.example/sleepearly?" + "agent=piggybank&os=android&" + "access_token=" + MemberHelper.getUserToken(this))
            // The user token is placed as a query value; 10103 has no result branch here.
            val bundle = Bundle().apply {
                putString("KEYS_URL", urlAddress)
                putString("KEYS_TITLE", getString(R.string.msg_personAct_icon_saveChallenge))
            }
            ActivityNavigator.navigate(this, WebActivity::class.java, bundle, 10103)
        } else {
            requireLogin("intentWebSaveChallenge")
        }
    }

    /**
     * 註冊生命週期監聽器
     * - 每當 Activity 回到前景 (ON_RESUME)，重新整理廣告
     */
    fun registerLifecycleObserver() {
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    // Every ON_RESUME after registration refreshes the ads, so returning from any
                    // other screen reloads them.
                    adViewModel.refresh()
                }
            }
        })
    }

    /**
     * 設定 AdViewModel 廣告觀察器
     * - 監聽廣告物件列表，若有資料變更則觸發 UI 更新
     * - 若廣告清單為空，隱藏浮動廣告按鈕
     * - 設定廣告顯示後的點擊行為與自動關閉機制（依 disappearTimeMillis 設定）
     */
    fun observeAdViewModel() {
        // Each emission rebuilds the floating ad; a null or empty list hides the button and stops.
        adViewModel.getFloatingAds().observe(this) { fastClockList: List<FloatingAdItem>? ->
            if (fastClockList == null || fastClockList.isEmpty()) {
                binding.imgBtnFloatingAd.visibility = View.GONE
                return@observe
            }

            val imgTint = ResourceCompatHelper.getColorStateList(this, R.color.selector_color_tint_img_button)
            // Only items flagged androidOnly and having a URL are kept, and only the first of them
            // is shown: of three items where only the third passes, the third is shown.
            val android_only = ArrayList<FloatingAdItem>()
            for (item in fastClockList) {
                if (item.androidOnly && !item.isUrlEmpty) {
                    android_only.add(item)
                }
            }

            val oneFcA = android_only.getOrNull(0)
            if (oneFcA == null) {
                binding.imgBtnFloatingAd.visibility = View.GONE
                return@observe
            }

            binding.imgBtnFloatingAd.visibility = View.VISIBLE
            // Glide loads the default image with a placeholder into a target that receives the
            // same tint list for all three tint arguments.
            Glide.with(this)
                    .load(oneFcA.defaultImgUrl)
                    .placeholder(R.drawable.ic_popup_bubble)
                    .into(TintImageTarget(binding.imgBtnFloatingAd, imgTint, imgTint, imgTint))
            // The click opens the item's URL through IntentUtils, whose callback passes the error
            // and response data on to openWebLink.
            binding.imgBtnFloatingAd.setOnClickListener {
                val urlAddress = oneFcA.url
                val eventTitle = oneFcA.title
                IntentUtils.openUrl(this, urlAddress) { e, responseData ->
                    openWebLink(this, eventTitle, oneFcA, e, responseData)
                }
            }

            // Delay to remove a floating ad.
            if (oneFcA.disappearTimeMillis > 0) {
                // A one-shot observer: added while the screen is already resumed, it receives the
                // pending events at once and posts the hide right away; otherwise it waits for the
                // next resume. It removes itself after posting, so a value of 5000 hides the
                // button five seconds later. Each emission with a positive delay adds another
                // observer.
                lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (source.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            Handler().postDelayed({ binding.imgBtnFloatingAd.visibility = View.GONE }, oneFcA.disappearTimeMillis.toLong())
                            source.lifecycle.removeObserver(this)
                        }
                    }
                })
            }
        }
    }

    /**
     * 同步本地端儲蓄計畫、更新統計資訊，並將計畫上傳至雲端
     * - 設定需重新抓取計畫清單的旗標
     * - 檢查計畫一致性並更新計畫狀態
     * - 註冊 Firebase Token
     * - 更新計畫累積資料
     * - 上傳儲蓄計畫
     */
    fun syncLocalData() {
        // Sets needFetchDreamList, which onResume reads and passes to syncFromCloud.
        PrefsHelper.putBoolean(this, "needFetchDreamList", true)

        SupportUtils.reportUserInfo(this)
        // The interstitial is loaded here, ahead of the showInterstitialAd call in
        // showSaveMoneyDialog.
        InterstitialAdHelper.loadInterstitialAd(this)

        // 檢查計劃一致性
        if (PlanRepository.checkPlanConsistency(this)) {
            PlanRepository.updatePlanStatuses(this)
        }

        // register fcm token to server
        viewModel.registerFirebaseToken(this)

        // 檢查沒有上傳到雲端的儲蓄計畫并上傳
        val pendingUploadPlans = PlanRepository.getUnfinishedPlans(this)
        // The unfinished plans are read before the view model's three updates; each of them is
        // then passed to UploadSyncManager.uploadPlan in list order.
        viewModel.updateThroughDays()
        viewModel.updateNowSavingFromDatas()
        viewModel.updateFinishStatus()
        for (i in pendingUploadPlans.indices) UploadSyncManager.uploadPlan(this, pendingUploadPlans[i])
    }

    /**
     * 重新整理計畫清單區段
     * - 更新 calendar adapter 與資料來源
     * - 根據目前選擇的月份與模式標記對應日期的計畫
     * - plan marks are mark by cell in calendar view
     */
    fun refreshPlanList() {
        viewModel.refreshCalendarAdapter()
        val month = viewModel.selectedCalendar[java.util.Calendar.MONTH] + 1
        val year = viewModel.selectedCalendar[java.util.Calendar.YEAR]
        // The month passed on is 1-based; NORMAL mode adds plan marks and DIGITAL mode adds bank
        // plan marks for that month.
        when (viewModel.planListMode) {
            PlanListMode.NORMAL -> viewModel.addNormalPlanMarks(month, year)
            PlanListMode.DIGITAL -> viewModel.addBankPlanMarks(month, year)
        }
    }

    /**
     * 未登入則跳轉到登入頁
     * - 將來源標記為 "afterInitialProcess"
     */
    fun ensureLoggedIn() {
        if (!MemberHelper.isLoggedIn(this)) {
            requireLogin("afterInitialProcess")
        }
    }

    /**
     * 處理從桌面部件 (Widget) 啟動的意圖
     *
     * @param intent 來自 Widget 的 Intent 資料
     * @param checkId 除錯或狀態追蹤用 ID
     */
    fun handleWidgetIntent(intent: Intent, checkId: String) {
        // The save dialog gets the plan read from the repository by id, while the detail branches
        // use the copy held in plansIng.
        val ip = IntentParams(intent, checkId)
        val plan = PlanRepository.getPlanById(this, ip.planId)
        val planId: Int = ip.planId
        var index = -1
        val plansSize = viewModel.plansIng.size
        // The loop has no break, so the last matching position wins; a plan missing from plansIng
        // (the selected day's plans in the current mode) stops the method with nothing done.
        for (i in 0 until plansSize) {
            if (viewModel.plansIng[i].getID() == planId) {
                index = i
            }
        }
        if (index == -1) return

        // 5611 opens the finished-plan list, 6401 starts a save behind a wait dialog, and 6402 and
        // 6403 open the plan detail under 5603 and 5609; any other code does nothing.
        when (ip.requestCode) {
            5611 -> {
                openFinishPlan()
            }
            6401 -> {
                AnalyticsHelper.logEvent(this, "widget點選-dialog存錢")
                val todayCal = java.util.Calendar.getInstance()
                DateHelper.clearTime(todayCal)
                // Stores today's date, with its time cleared, under remind_save in the slash date
                // format.
                PrefsHelper.putString(this, "remind_save", DateHelper.slashDateFormat.format(todayCal.time))
                showWaitingDialog()

                BankActionHelper.getInstance().showSaveMoneyDialog(this, plan,
                        object : ResultCallback {
                            override fun onDismiss() {
                                dismissDialog()
                            }

                            override fun onResult(isConfirm: Boolean, result: String) {
                                // On confirm the data and widget are reloaded, the tapped row is
                                // refreshed after 250 ms, and then the save animation, ad and
                                // processing run with isConfirm true. A declined dialog changes
                                // nothing, and onDismiss only closes the wait dialog.
                                if (isConfirm) {
                                    // 針對 dialog 儲金結果與行為
                                    onSaveMoneyRequested(this@CalendarActivity)
                                    planEventCallback.onItemSelected(index)

                                    // 新增存錢動畫
                                    showSaveMoneyDialog(listOf(plan), true)
                                }
                            }
                        })
            }
            6402 -> {
                AnalyticsHelper.logEvent(this, "widget點選-前往歷程")
                // pos is the plan's index in plansIng; the detail class is chosen from the plan's
                // extra_2.
                val tPlan = viewModel.plansIng[index]
                val bundle = Bundle()
                bundle.putString("source", "source_act_menu")
                bundle.putInt("pos", index)
                bundle.putSerializable("table_plan", tPlan)
                ActivityNavigator.startForResultWithTransition(this, BankActionHelper.getInstance().getPlanDetailClass(tPlan.extra_2), "to_act_plan_detail", bundle, 5603)
            }
            6403 -> {
                AnalyticsHelper.logEvent(this, "widget點選-前往歷程")
                val tPlan = viewModel.plansIng[index]
                val bundle = Bundle()
                bundle.putString("source", "source_act_menu")
                bundle.putInt("pos", index)
                bundle.putSerializable("table_plan", tPlan)
                ActivityNavigator.startForResultWithTransition(this, BankActionHelper.getInstance().getPlanDetailClass(tPlan.extra_2), "to_act_plan_detail", bundle, 5609)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // onActivityResult runs before onResume. Each reloading branch calls updateData before
        // refreshCalendarUi because the new adapter is built from the lists updateData loads.
        // Unlisted result codes fall to else branches that only build a string.
        when (requestCode) {
            // REQ_GO_PROFILE
            10003 -> when (resultCode) {
                -1003 -> {
                    updateData("$TAG: onActivityResult.{REQ_GO_PROFILE}.{RES_CHANGE_TOPIC}")
                    refreshCalendarUi()
                    ensureLoggedInAfterUpdate()
                    SnackbarHelper.showSnackbar(this, "使用主題: " + TopicStyleHelper.getTopicKey(topicStyle))
                }
                -1002 -> {
                    clearPlanData()
                    updateData("$TAG: onActivityResult.{REQ_GO_PROFILE}.{RES_LOGOUT}")
                    refreshCalendarUi()
                    // On logout the lists are cleared and reloaded, and ensureLoggedInAfterUpdate
                    // then sends the user to login.
                    ensureLoggedInAfterUpdate()
                }
                else -> StringBuilder().append("onActivityResult: req: REQ_GO_PROFILE, res:").append(resultCode)
            }
            // REQ_GO_NEW_PLAN
            10006 -> if (resultCode == RESULT_OK) {
                updateData("$TAG: onActivityResult.{REQ_GO_NEW_PLAN}.{RESULT_OK}")
                refreshCalendarUi()
                ensureLoggedInAfterUpdate()
            } else {
                StringBuilder().append("onActivityResult: req: REQ_GO_NEW_PLAN, res:").append(resultCode)
            }
            // REQ_GO_LOGIN
            10009 -> when (resultCode) {
                RESULT_OK -> {
                    updateData("$TAG: onActivityResult.{REQ_GO_LOGIN}.{RESULT_OK}")
                    refreshCalendarUi()
                    ensureLoggedInAfterUpdate()
                    SnackbarHelper.showSnackbar(this, "使用主題: " + TopicStyleHelper.getTopicKey(topicStyle))
                }
                // A cancelled login leaves the screen unchanged: the flag keeps onResume from reopening it.
                RESULT_CANCELED -> loginRedirecting = true
                else -> StringBuilder().append("onActivityResult: req: REQ_GO_LOGIN, res:").append(resultCode)
            }
            // REQ_GO_PLAN_DETAIL
            10010 -> when (resultCode) {
                -1000 -> {
                    updateData("$TAG: onActivityResult.{REQ_GO_PLAN_DETAIL}.{RES_DISABLE_PLAN}")
                    refreshCalendarUi()
                    ensureLoggedInAfterUpdate()
                }
                RESULT_OK -> {
                    updateData("$TAG: onActivityResult.{REQ_GO_PLAN_DETAIL}.{RESULT_OK}")
                    refreshCalendarUi()
                    ensureLoggedInAfterUpdate()
                }
                else -> StringBuilder().append("onActivityResult: req: REQ_GO_PLAN_DETAIL, res:").append(resultCode)
            }
            // The widget's detail taps (6402 / 6403) open the plan detail under 5603 / 5609.
            5603, 5609 -> if (resultCode == RESULT_OK || resultCode == -100) {
                updateData("$TAG: onActivityResult.{REQ_WIDGET_PLAN_DETAIL}.{$resultCode}")
                refreshCalendarUi()
            }
            // REQ_GO_EDIT_PLAN
            10011 -> when (resultCode) {
                RESULT_OK -> {
                    updateData("$TAG: onActivityResult.{REQ_GO_EDIT_PLAN}.{RESULT_OK}")
                    refreshCalendarUi()
                }
                // A cancelled edit keeps the screen as it is.
                RESULT_CANCELED -> {}
                -102 -> {
                    updateData("$TAG: onActivityResult.{REQ_GO_EDIT_PLAN}.{RESULT_CUSTOM_EDIT_BANK_PLAN_CHANGE}")
                    refreshCalendarUi()
                }
                -101 -> {
                    updateData("$TAG: onActivityResult.{REQ_GO_EDIT_PLAN}.{RESULT_CUSTOM_EDIT_SAVE_CHANGE}")
                    refreshCalendarUi()
                }
                -100 -> {
                    updateData("$TAG: onActivityResult.{REQ_GO_EDIT_PLAN}.{RESULT_CUSTOM_DISABLE}")
                    refreshCalendarUi()
                }
                else -> StringBuilder().append("onActivityResult: req: REQ_GO_EDIT_PLAN, res:").append(resultCode)
            }
        }
    }

    /**
     * Opens login through requireLogin when the user is logged out after a reload;
     * loginRedirecting still stops a second login screen from opening.
     */
    fun ensureLoggedInAfterUpdate() {
        if (!MemberHelper.isLoggedIn(this)) {
            requireLogin("afterUpdateProcess")
        }
    }

    /**
     * Passes the activity back to its reloadAfterSaveMoney; the widget save path is the only
     * caller.
     */
    private fun onSaveMoneyRequested(activity: CalendarActivity) {
        activity.reloadAfterSaveMoney()
    }

    /**
     * 重新載入並刷新計畫資料
     * - 進行 trigger 記錄，方便後續 debug
     * - 呼叫刷新 UI
     * - 更新 Widget
     * - 若尚未登入，導入登入流程
     */
    fun reloadAfterSaveMoney() {
        // TAG prefixes the trigger string, as in the other updateData callers.
        val trigger = TAG + ": reloadAfterSaveMoney"
        updateData(trigger)
        refreshCalendarUi()

        // update widget
        RefreshHelper.refresh(this)
        ensureLoggedInAfterUpdate()
    }

    /**
     * Reads the launch bundle keyed by TAG: 10105 goes to handleWidgetIntent, 10104 to
     * handleReturnIntent, and 10001 does nothing for either source. A missing bundle or source
     * makes a !! throw, and the catch only prints and logs the error, so a plain launch shows the
     * screen as loaded.
     */
    fun handleLaunchIntent() {
        try {
            val bundle = IntentExtras.getBundle(intent, TAG)!!
            val requestCode = IntentExtras.getRequestCode(bundle)
            val simpleName = IntentExtras.getSource(bundle)!!
            // check first time enter
            bundle.getBoolean("isFirstEnter")
            when (requestCode) {
                10105 -> {
                    handleWidgetIntent(intent, "checkIntent:")
                }
                10001 -> {
                    if (simpleName == IntroductionAct::class.simpleName) {
                        // No-op.
                    } else if (simpleName == LaunchActivity::class.simpleName) {
                        // No-op.
                    }
                }
                10104 -> {
                    handleReturnIntent(intent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.getInstance().log(e.toString())
        }
    }

    /**
     * A push message opened from the tray (LaunchActivity) or from its notification (MenuAct):
     * its ObjFCMKeyValue opens the page, browser, mall, message or multi-save it names, as
     * MenuAct's board does. Other actions just show this screen.
     */
    fun handleReturnIntent(intent: Intent) {
        // A missing bundle, or an extra that is not an ObjFCMKeyValue, returns without doing
        // anything.
        val fcm = IntentExtras.getBundle(intent, TAG)?.getSerializable("fcm_obj_bundle_key") as? ObjFCMKeyValue ?: return
        when (fcm.fcm_action) {
            ObjFCMKeyValue.FCM_Action.WEBVIEW -> {
                val web = Intent(this, WebViewAct::class.java)
                web.putExtra("url", fcm.fcm_web_url)
                // A blank web view title is sent as an empty string.
                web.putExtra("title", if (SupportUtils.isBlank(fcm.fcm_webview_title)) "" else fcm.fcm_webview_title)
                startActivity(web)
            }
            ObjFCMKeyValue.FCM_Action.BROWSER -> SupportUtils.openUrlInBrowser(this, fcm.fcm_web_url)
            ObjFCMKeyValue.FCM_Action.MARKET, ObjFCMKeyValue.FCM_Action.MARKET_SUFFIX -> {
                val bundle = Bundle()
                bundle.putString("source", "source_act_menu")
                bundle.putSerializable("key_obj_fcm_to_market", fcm)
                ActivityNavigator.navigate(this, MarketAct::class.java, "to_act_market", bundle, 10005)
            }
            ObjFCMKeyValue.FCM_Action.DIALOG -> {
                val dialog = FcmCustomDialog(this, object : DialogCallback {})
                dialog.titleView.text = fcm.fcm_alert_title
                dialog.messageView.text = fcm.fcm_alert_msg
                // Null button labels fall back to OK and Cancel; the callback object overrides
                // nothing.
                dialog.okButton.text = fcm.fcm_alert_confirm ?: "OK"
                dialog.cancelButton.text = fcm.fcm_alert_cancel ?: "Cancel"
                dialog.show()
            }
            // As on MenuAct's board: the plans not saved today in one dialog; the saved plans then
            // go through the single save's animation and processing.
            ObjFCMKeyValue.FCM_Action.SAVE -> if (PlanRepository.countPlansNotSavedToday(this, java.util.Calendar.getInstance()) != 0) {
                MultiSaveDialogs.showMultiSaveDialog(this, object : SaveResultCallback {
                    override fun onSaveCancelled() {}
                    override fun onSaveSucceeded(showPlanComplete: Boolean, plans: ArrayList<TablePlan>, message: String) {
                        reloadAfterSaveMoney()
                        showSaveMoneyDialog(plans, true)
                    }
                })
            }
            else -> {}
        }
    }

    /**
     * Does not call setIntent, so intent still returns the intent that started the activity, and
     * the new extras are not handled.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    /**
     * onActivityResult runs before onResume. After a cancelled login, the RESULT_CANCELED branch has
     * set loginRedirecting again, so requireLogin below does not reopen login at once. The flag is cleared
     * only at the end of this method.
     */
    override fun onResume() {
        // When logged in, VIP content shows at once if the secondary serial is active and the
        // status is requested otherwise; the cloud sync then runs with the needFetchDreamList
        // flag, which defaults to true. When logged out, requireLogin runs, which loginRedirecting
        // may block. The update check runs in both cases.
        super.onResume()
        viewModel.checkDeepLink()
        viewModel.checkMemberAndSync()
        if (MemberHelper.isLoggedIn(this)) {

            // 驗證 VIP 存取權限
            if (SubscribeHelper.isSecondarySerialActive()) {
                viewModel.showContentOnUi()
            } else {
                viewModel.requestVipStatus()
            }

            //  檢查 ileo 狀態
            viewModel.checkIleoStatus()

            //  從雲端同步資料
            val needFetchDreams = PrefsHelper.getBoolean(this, "needFetchDreamList", true)
            viewModel.syncFromCloud(true, needFetchDreams, false, false)
        } else {
            // need to login.
            requireLogin("onResume")
        }

        // Perform checking update process.
        UpdateHelper.checkUpdate(this)

        // 重設登入跳轉狀態
        loginRedirecting = false
    }

    /**
     * 套用日曆與整體介面主題樣式（Topic Style）
     *
     * 根據當前 `topicStyle` 更新背景圖片、日曆顏色、按鈕背景、文字顏色與圖示 tint。
     *
     * 支援的主題樣式：
     * - Default：紅色系配色
     * - Darker：藍紫色系配色
     *
     * 此方法僅操作 UI，不涉及邏輯判斷或資料處理
     */
    @SuppressLint("LogNotTimber")
    fun applyTopicStyle() {
        // The when expression in openVipArticles has no else branch, so Default and Darker cover
        // TOPIC. Each branch here sets every themed view, so a view added to one branch needs a
        // value in the other.
        when (topicStyle) {
            TOPIC.Default -> {
                binding.apply {
                    // Background color.
                    ivBgCalendar.setImageResource(R.drawable.gradient_square_default)

                    // Week bar.
                    llWeekBar.setBackgroundResource(R.drawable.rec_rounded_corners_week_bar_default)

                    calendarView.r(
                            ColorHelper.getColor(this@CalendarActivity, R.color.piggy_red),
                            ColorHelper.getColor(this@CalendarActivity, R.color.colorWhite),
                            ColorHelper.getColor(this@CalendarActivity, R.color.style_default_calendar_red_0),
                            ColorHelper.getColor(this@CalendarActivity, R.color.colorClear),
                            ColorHelper.getColor(this@CalendarActivity, R.color.colorClear))

                    calendarView.q(
                            ColorHelper.getColor(this@CalendarActivity, R.color.style_default_calendar_red_light_0),
                            ColorHelper.getColor(this@CalendarActivity, R.color.colorWhite),
                            ColorHelper.getColor(this@CalendarActivity, R.color.colorClear))

                    calendarView.o(
                            ColorHelper.getColor(this@CalendarActivity, R.color.piggy_red),
                            ColorHelper.getColor(this@CalendarActivity, R.color.colorWhite),
                            ColorHelper.getColor(this@CalendarActivity, R.color.colorClear))

                    // Monthly summary text color.
                    tvMonthSum.setTextColor(ColorHelper.getColor(this@CalendarActivity, R.color.style_default_calendar_red_0))
                    tvMonthSumCount.setTextColor(ColorHelper.getColor(this@CalendarActivity, R.color.style_default_calendar_red_light_0))


                    // The switch tab backgrounds and text colors set here are set again by
                    // refreshSwitchStyle, which runs after applyTopicStyle in both
                    // refreshCalendarUi and initCalendar.
                    llPlanSwitch.setBackgroundResource(R.drawable.rec_rounded_corners_plan_switch_border_default)
                    tvPlanSwitchNormal.setBackgroundResource(R.drawable.rec_rounded_corners_plan_switch_default)
                    tvPlanSwitchDigital.setTextColor(ColorHelper.getColor(this@CalendarActivity, R.color.style_default_calendar_red_dark_0))

                    ivNewPlan.setColorFilter(ColorHelper.getColor(this@CalendarActivity, R.color.style_default_calendar_red_light_0))
                    tvNewPlan.setTextColor(ColorHelper.getColor(this@CalendarActivity, R.color.style_default_calendar_red_light_0))

                    ivNewPlanInList.setColorFilter(ColorHelper.getColor(this@CalendarActivity, R.color.style_default_calendar_red_light_0))
                    tvNewPlanInList.setTextColor(ColorHelper.getColor(this@CalendarActivity, R.color.style_default_calendar_red_light_0))

                    tvItem0.setTextColor(ColorHelper.getColor(this@CalendarActivity, R.color.style_default_calendar_bg_gradient_end))
                    tvItem1.setTextColor(ColorHelper.getColor(this@CalendarActivity, R.color.style_default_calendar_bg_gradient_end))
                    tvItem2.setTextColor(ColorHelper.getColor(this@CalendarActivity, R.color.style_default_calendar_bg_gradient_end))
                    tvItem3.setTextColor(ColorHelper.getColor(this@CalendarActivity, R.color.style_default_calendar_bg_gradient_end))

                    // Item icon.
                    TopicStyleHelper.tintImageView(this@CalendarActivity, ivItem0, R.color.style_default_calendar_bg_gradient_end)
                    TopicStyleHelper.tintImageView(this@CalendarActivity, ivItem1, R.color.style_default_calendar_bg_gradient_end)
                    TopicStyleHelper.tintImageView(this@CalendarActivity, ivItem2, R.color.style_default_calendar_bg_gradient_end)
                    TopicStyleHelper.tintImageView(this@CalendarActivity, ivItem3, R.color.style_default_calendar_bg_gradient_end)
                }
            }
            TOPIC.Darker -> {
                binding.apply {
                    // Background color.
                    ivBgCalendar.setImageResource(R.drawable.gradient_square_darker)

                    // Week bar.
                    llWeekBar.setBackgroundResource(R.drawable.rec_rounded_corners_week_bar_darker)

                    // The Darker palette passes calendarView the same colors as Default, except
                    // for the third argument of r and the first argument of q.
                    calendarView.r(
                            ColorHelper.getColor(this@CalendarActivity, R.color.piggy_red),
                            ColorHelper.getColor(this@CalendarActivity, R.color.colorWhite),
                            ColorHelper.getColor(this@CalendarActivity, R.color.style_darker_calendar_blue_0),
                            ColorHelper.getColor(this@CalendarActivity, R.color.colorClear),
                            ColorHelper.getColor(this@CalendarActivity, R.color.colorClear))

                    calendarView.q(
                            ColorHelper.getColor(this@CalendarActivity, R.color.style_darker_calendar_blue_1),
                            ColorHelper.getColor(this@CalendarActivity, R.color.colorWhite),
                            ColorHelper.getColor(this@CalendarActivity, R.color.colorClear))

                    calendarView.o(
                            ColorHelper.getColor(this@CalendarActivity, R.color.piggy_red),
                            ColorHelper.getColor(this@CalendarActivity, R.color.colorWhite),
                            ColorHelper.getColor(this@CalendarActivity, R.color.colorClear))

                    // Monthly summary text color.
                    tvMonthSum.setTextColor(ColorHelper.getColor(this@CalendarActivity, R.color.style_darker_calendar_blue_0))
                    tvMonthSumCount.setTextColor(ColorHelper.getColor(this@CalendarActivity, R.color.style_darker_calendar_purple_0))


                    llPlanSwitch.setBackgroundResource(R.drawable.rec_rounded_corners_plan_switch_border_darker)
                    tvPlanSwitchNormal.setBackgroundResource(R.drawable.rec_rounded_corners_plan_switch_darker)
                    tvPlanSwitchDigital.setTextColor(ColorHelper.getColor(this@CalendarActivity, R.color.style_darker_calendar_blue_0))

                    ivNewPlan.setColorFilter(ColorHelper.getColor(this@CalendarActivity, R.color.style_darker_calendar_bg_gradient_end))
                    tvNewPlan.setTextColor(ColorHelper.getColor(this@CalendarActivity, R.color.style_darker_calendar_bg_gradient_end))

                    ivNewPlanInList.setColorFilter(ColorHelper.getColor(this@CalendarActivity, R.color.style_darker_calendar_bg_gradient_end))
                    tvNewPlanInList.setTextColor(ColorHelper.getColor(this@CalendarActivity, R.color.style_darker_calendar_bg_gradient_end))

                    tvItem0.setTextColor(ColorHelper.getColor(this@CalendarActivity, R.color.style_darker_calendar_blue_0))
                    tvItem1.setTextColor(ColorHelper.getColor(this@CalendarActivity, R.color.style_darker_calendar_blue_0))
                    tvItem2.setTextColor(ColorHelper.getColor(this@CalendarActivity, R.color.style_darker_calendar_blue_0))
                    tvItem3.setTextColor(ColorHelper.getColor(this@CalendarActivity, R.color.style_darker_calendar_blue_0))

                    // Item icon.
                    TopicStyleHelper.tintImageView(this@CalendarActivity, ivItem0, R.color.style_darker_calendar_blue_0)
                    TopicStyleHelper.tintImageView(this@CalendarActivity, ivItem1, R.color.style_darker_calendar_blue_0)
                    TopicStyleHelper.tintImageView(this@CalendarActivity, ivItem2, R.color.style_darker_calendar_blue_0)
                    TopicStyleHelper.tintImageView(this@CalendarActivity, ivItem3, R.color.style_darker_calendar_blue_0)
                }
            }
        }
    }

    /**
     * 根據選擇的日期與目前的清單模式，從本地資料庫中載入對應的儲蓄計畫清單
     *
     * @param selectedCal 使用者選擇的日期
     * @return 該日期的儲蓄計畫清單
     */
    fun loadPlansForDate(selectedCal: java.util.Calendar): List<TablePlan> {
        // NORMAL reads the local plans active on the date, and DIGITAL reads the plans of the
        // first bank type name that are active on it.
        var plans = ArrayList<TablePlan>()
        when (viewModel.planListMode) {
            PlanListMode.NORMAL -> {
                plans = PlanRepository.getLocalActivePlansOn(this, selectedCal, true)
            }
            PlanListMode.DIGITAL -> {
                val bankType = BankActionHelper.getFirstBankTypeName()
                plans = PlanRepository.getPlansActiveOn(this, bankType, selectedCal)
            }
        }
        return plans
    }

    /**
     * 更新畫面中「存錢總額」的顯示數字
     *
     * - 根據目前選擇的日期，從資料庫取得儲蓄資料並加總
     * - 若查無資料（null），顯示 0
     * - 將金額轉成千分位字串並更新至 UI
     */
    fun updateSavingSum() {
        // Adds up thisSave over every saving record for the selected date; records of 100 and 250
        // give 350, which is shown after a leading $.
        var sumMonth = 0
        val tableSavingDataList = SavingRepository.getSavingData(this, viewModel.selectedCalendar)

        // Sum plan saving money by selected date.
        if (tableSavingDataList != null) {
            for (i in tableSavingDataList.indices) sumMonth += tableSavingDataList[i].thisSave
        }

        // Update monthly summary money count.
        binding.tvMonthSumCount.text = String.format("$%s", SupportUtils.formatWithCommas(sumMonth))
    }

    /**
     * 根據儲蓄計畫與指定日期，建立每個計畫對應的存錢按鈕狀態。
     *
     * - 只處理指定日期落在計畫起訖日期內的計畫。
     * - 已完成的計畫為 IS_FINISH；指定日期晚於今天為 FUTURE；否則為 YET。
     * - 未完成的計畫若當日已存滿每次金額，則為 ALREADY。
     *
     * @param plans 欲比較的所有儲蓄計畫。
     * @param selectedCal 使用者挑選的日期。
     * @return 符合條件之計畫對應的狀態 list。
     */
    fun buildPlanCellStates(
            plans: List<TablePlan>, selectedCal: java.util.Calendar
    ): List<CalendarPlanCellSaveBtnState.Type> {
        // A state is added only for a plan whose dates include the selected day, so this list is
        // shorter than plans whenever a plan is skipped.
        val states = mutableListOf<CalendarPlanCellSaveBtnState.Type>()
        val today = java.util.Calendar.getInstance()
        val targetDate = java.util.Calendar.getInstance().apply {
            time = selectedCal.time
        }
        // Both dates are cut to the start of the day, so comparisons are by day: a selected day
        // after today is FUTURE, and today or earlier is YET.
        DateHelper.clearTime(today)
        DateHelper.clearTime(targetDate)
        val targetMillis: Long = targetDate.timeInMillis
        // targetMillis and targetDay hold the same value, so both bounds compare against the
        // selected day's start; a plan that starts or finishes exactly at that millisecond is
        // included.
        val targetDay: Long = targetDate.timeInMillis
        val savings = SavingRepository.getSavingData(this, selectedCal)

        for (plan in plans) {
            //  Skip if not selected date in plan start & end date
            if (!(plan.startDate <= targetMillis && plan.finishDate >= targetDay)) continue

            var newState =
                    when {
                        // IS_FINISH takes precedence over the date checks, and finished plans skip
                        // the saving lookup below.
                        plan.isFinish -> CalendarPlanCellSaveBtnState.Type.IS_FINISH
                        targetMillis > today.timeInMillis -> CalendarPlanCellSaveBtnState.Type.FUTURE
                        else -> CalendarPlanCellSaveBtnState.Type.YET
                    }

            // 未完成的計畫檢查當日是否已存滿
            if (newState != CalendarPlanCellSaveBtnState.Type.IS_FINISH) {
                for (i in 0 until savings.size) {
                    // A record matches when its extra_2, as a string, equals the plan's server id
                    // and its createTime equals the selected day's start. A thisSave of 50 against
                    // an everySave of 50 turns YET or FUTURE into ALREADY, while 40 leaves the
                    // state as it is; the first full record ends the search.
                    if (savings[i].extra_2.toString() == plan.getServerId() && targetMillis == savings[i].createTime) {
                        val isExisted = savings[i].thisSave >= plan.everySave
                        if (isExisted) {
                            newState = CalendarPlanCellSaveBtnState.Type.ALREADY
                            break
                        }
                    }
                }
            }
            states.add(newState)
        }
        return states
    }

    /**
     * 更新日曆畫面上顯示的「年份」與「月份」標題文字
     *
     * @param strYear 要顯示的年份（例如 "2025"）
     * @param strMonth 要顯示的月份（例如 "5"）
     */
    fun updateMonthTitle(strYear: String, strMonth: String) {
        // Formats the year followed by 年 and the month followed by 月; callers pass the month
        // 1-based.
        binding.tvYyyyMm.text = String.format("%s年%s月", strYear, strMonth)
    }

    fun refreshSwitchStyle() {
        // Show the empty layout when there are no plans.
        if (viewModel.plansIng.size > 0 && viewModel.saveBtnTypes.size > 0) {
            binding.clNoPlan.visibility = View.GONE
            binding.svPlanList.visibility = View.VISIBLE
        } else {
            binding.clNoPlan.visibility = View.VISIBLE
            binding.svPlanList.visibility = View.GONE
        }

        // Plans background & text color
        val planSwitchDrawable: Int
        val textToColor: Int
        val textNotToColor: Int
        // The selected tab gets the theme drawable and white text; the other tab gets the theme's
        // text color and background resource 0, which clears its background.
        when (topicStyle) {
            TOPIC.Default -> {
                planSwitchDrawable = R.drawable.rec_rounded_corners_plan_switch_default
                textToColor = ColorHelper.getColor(this@CalendarActivity, R.color.style_default_calendar_red_dark_0)
                textNotToColor = ColorHelper.getColor(this@CalendarActivity, R.color.colorWhite)
            }
            TOPIC.Darker -> {
                planSwitchDrawable = R.drawable.rec_rounded_corners_plan_switch_darker
                textToColor = ColorHelper.getColor(this@CalendarActivity, R.color.style_darker_calendar_blue_0)
                textNotToColor = ColorHelper.getColor(this@CalendarActivity, R.color.colorWhite)
            }
        }
        // The sync button shows only in DIGITAL mode; INVISIBLE in NORMAL mode keeps its space in
        // the layout.
        when (viewModel.planListMode) {
            PlanListMode.NORMAL -> {
                binding.apply {
                    tvPlanSwitchDigital.setTextColor(textToColor)
                    tvPlanSwitchDigital.setBackgroundResource(0)
                    tvPlanSwitchNormal.setTextColor(textNotToColor)
                    tvPlanSwitchNormal.setBackgroundResource(planSwitchDrawable)
                    llSyncILeo.visibility = View.INVISIBLE
                }
            }
            PlanListMode.DIGITAL -> {
                binding.apply {
                    tvPlanSwitchDigital.setTextColor(textNotToColor)
                    tvPlanSwitchDigital.setBackgroundResource(planSwitchDrawable)
                    tvPlanSwitchNormal.setTextColor(textToColor)
                    tvPlanSwitchNormal.setBackgroundResource(0)
                    llSyncILeo.visibility = View.VISIBLE
                }
            }
        }

        // refresh list
        viewModel.planListAdapter.setPlanListMode(viewModel.planListMode)
        viewModel.planListAdapter.notifyDataSetChanged()
    }

    /**
     * 從 viewModel 中取得目前選擇的日期，組成 Calendar 物件並回傳。
     * 此 Calendar 通常用於標示當前月份顯示中的選擇日期（scheme）。
     *
     * @return 包含年、月、日資訊的 Calendar 物件
     */
    @SuppressLint("LogNotTimber")
    fun getSelectedCalendar(): Calendar {
        // java.util.Calendar months are zero-based, so the value set on the library Calendar is
        // 1-based: a MONTH of 4 gives month 5. The day and year are copied unchanged.
        val currentDay: Int = viewModel.selectedCalendar[java.util.Calendar.DAY_OF_MONTH]
        val currentMonth: Int = viewModel.selectedCalendar[java.util.Calendar.MONTH] + 1
        val currentYear: Int = viewModel.selectedCalendar[java.util.Calendar.YEAR]
        val calendar = Calendar().apply {
            day = currentDay
            month = currentMonth
            year = currentYear
        }
        calendar.timeInMillis
        return calendar
    }

    companion object {

        /**
         * Serves as the key for the launch bundle and as the prefix of every updateData trigger.
         */
        val TAG = CalendarActivity::class.java.simpleName

        val dateTimeFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ssS", Locale.TAIWAN)

        /**
         * The error argument is not read. The address comes from AgentUrlHelper, built from
         * responseData, and the button is hidden after the tap only when the item's hideAfterClick
         * is set.
         */
        @JvmStatic fun openWebLink(activity: CalendarActivity, eventTitle: String, item: FloatingAdItem, e: Throwable?, responseData: String?) {
            val intent = Intent(activity, WebActivity::class.java)
            val agentUrl: String = AgentUrlHelper.buildAgentUrl(activity, responseData)
            intent.putExtra("KEYS_URL", agentUrl)
            intent.putExtra("KEYS_TITLE", eventTitle)
            activity.startActivity(intent)
            if (item.hideAfterClick) {
                activity.binding.imgBtnFloatingAd.visibility = View.GONE
            }
        }
    }
}
