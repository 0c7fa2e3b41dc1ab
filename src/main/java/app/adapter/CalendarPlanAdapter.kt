/*
 * Shows one card per savings plan on the calendar screen for a single day, and handles the taps
 * that start a deposit, open plan details or open plan editing. The constructor stores the plan
 * list and a parallel list of per-card save-button states. onBindViewHolder fills each card from
 * the plan, that day's saving record and the theme, then attaches click handlers. A deposit tap
 * goes from startPlanSave through a today or past-day save dialog to showSaveResultDialog, then an
 * ad, then handleSavePlan. Every action casts the stored context to CalendarActivity, so the
 * adapter must be created with that activity.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import colors.IndicatorColors
import app.log.PlanRepository
import app.log.SavingRepository
import app.support.SupportUtils
import callback.DialogCallback2
import callback.ResultCallback
import java.util.Calendar
import java.util.Locale
import log.ErrorReporter
import money.com.piggybank.R
import money.com.piggybank.dialog.AnimationDialogs
import money.com.piggybank.dialog.DialogHelper
import money.com.piggybank.dialog.PlanDialogs
import money.com.piggybank.dialog.SaveMoneyDialog2
import money.com.piggybank.helper.AnalyticsHelper
import money.com.piggybank.helper.BankActionHelper
import money.com.piggybank.helper.DateHelper
import money.com.piggybank.helper.InterstitialAdHelper
import money.com.piggybank.helper.MemberHelper
import money.com.piggybank.helper.PlanApiHelper
import money.com.piggybank.helper.PlanFinishHelper
import money.com.piggybank.helper.RefreshHelper
import money.com.piggybank.model.TablePlan
import money.com.piggybank.model.TableSavingData
import money.com.piggybank.version_3_0.helper.TopicStyleHelper
import money.com.piggybank.version_3_0.helper.TopicStyleHelper.TOPIC
import money.com.piggybank.version_3_0.model.CalendarPlanCellSaveBtnState
import money.com.piggybank.version_3_0.view.activity.CalendarActivity
import money.com.piggybank.version_3_0.viewmodels.CalendarActivityViewModel.PlanListMode
import money.com.piggybank.view.CustomProgressBar2

/**
 * The lists listPlan and listCellType are read by the same position. listCellType must hold at
 * least as many entries as listPlan, or binding throws IndexOutOfBoundsException.
 */
class CalendarPlanAdapter(
    context: Context,
    calendar: Calendar,
    listPlan: List<TablePlan>,
    listCellType: List<CalendarPlanCellSaveBtnState.Type>
) :
    RecyclerView.Adapter<CalendarPlanAdapter.PlanViewHolder>() {
    // ==================== 資料 ====================
    private var context: Context
    /**
     * Holds whatever setListener last stored, and starts as null.
     */
    private var listener: ItemClickListener?
    private var calendar: Calendar
    /**
     * Sets the item count. Entries are read by position in onBindViewHolder and captured by
     * position in the click handlers.
     */
    private var plans: List<TablePlan>
    /**
     * Parallel to plans: cellTypes[i] decides the save button look and the tap action for
     * plans[i]. The list is never replaced after construction.
     */
    private var cellTypes: List<CalendarPlanCellSaveBtnState.Type>  // 卡片格狀況類型
    /**
     * Read once at construction, so a theme change only shows in a new adapter.
     */
    private var topic: TopicStyleHelper.TOPIC         // 全局主題色
    /**
     * Only DIGITAL changes the look, by choosing the golden style in bindTopicStyle.
     */
    private var planListMode: PlanListMode // 計畫列表模式 (一般/數位)

    init {
        this.context = context
        // The adapter keeps its own Calendar instance and copies only the millisecond value below.
        // Later changes to the caller's Calendar object do not reach it.
        this.calendar = Calendar.getInstance()
        listener = null

        // Uses the start-of-day form from DateHelper.clearTime. Saving-record lookups and the
        // isToday checks all use this fixed day.
        this.calendar.timeInMillis = DateHelper.clearTime(calendar).timeInMillis
        this.plans = listPlan
        this.cellTypes = listCellType
        // Loaded from context once. Every later bind reuses this value.
        this.topic = TopicStyleHelper.loadTopicStyle(this.context)

        // Every adapter starts in NORMAL mode. setPlanListMode can switch it later.
        planListMode = PlanListMode.NORMAL
    }

    /**
     * Inflates without attaching to parent. RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_calendar_plan, parent, false)
        return PlanViewHolder(view)
    }

    /**
     * Binds in a fixed order: texts, progress bar, theme colors, state-specific save button,
     * completion label, day counters, logo, and last the click handlers. The handlers read
     * tvComplete visibility, so the completion label must be set before them.
     */
    override fun onBindViewHolder(holder: PlanViewHolder, i: Int) {
        val plan = plans[i]
        val cellType = cellTypes[i]
        val isDigitalMode = (planListMode == PlanListMode.DIGITAL)
        // Stores the position in the button's view id. The save-button click handler reads
        // cellTypes through v.id, so this must match the bound position.
        holder.clPlanBtn.id = i

        // 累積存錢次數
        plan.initAccumulateTimes(context)

        // 計畫名稱
        val name = SupportUtils.truncate(plan.name, 8)
        // The name is shortened by SupportUtils.truncate with a limit of 8 before display.
        holder.tvPlanName.text = name

        // 計畫圖片
        holder.ivRow0Project.setImageResource(plan.imgDrawableRes)

        //期間
        val period = String.format(
            Locale.TAIWAN,
            "%s天",
            PlanRepository.getTimeLengthDays(plan.timeLength)
        )
        // Shows the plan length in days from PlanRepository.getTimeLengthDays, followed by the 天
        // suffix.
        holder.tvPeriod.text = period

        // 進度條
        holder.customProgressBar.setIndicatorImageSource(R.drawable.bubble3)
        // Current saving and goal are both set before refreshSavedLabel, so the label reflects the
        // pair.
        holder.customProgressBar.setNowProgress(plan.nowSaving)
        holder.customProgressBar.setGoalProgress(plan.saveGoal)
        holder.customProgressBar.refreshSavedLabel()
        // Replays the fill animation from the start on every bind, with 100 as its argument.
        holder.customProgressBar.animateFromStart(100)


        // Runs before the cell-type switch. The colors of the save count and message text come
        // from here, and the switch only changes texts and visibility.
        bindTopicStyle(holder, i, isDigitalMode)


        // Each branch sets both button images and both amount labels, because a recycled holder
        // may still show another state. Types without a branch, such as YET_AWAIT_CONFIRM, leave
        // these views unchanged here.
        when (cellType) {
            // 未存入
            CalendarPlanCellSaveBtnState.Type.YET -> {

                // Stays 0 when the repository has no saving record for this day and plan serverId.
                // In that case the full everySave amount is shown as still due.
                var savingCount = 0
                // Looks up the record by the adapter's day and the plan's serverId. thisSave is
                // the amount already put in for that day.
                SavingRepository.getSavingData(context, calendar, plan.serverId)?.let {
                    savingCount = it.thisSave
                }

                // 每次儲蓄 狀況說明
                if (BankActionHelper.isFirstBankType(plan.extra_2)) {
                    // For the first bank type on a day other than today, the card shows the
                    // no-top-up message. Example: everySave 100 and savingCount 30 put $70 in the
                    // Other label.
                    if (!DateHelper.isToday(calendar)) {
                        holder.tvPlanSaveCountOther.text =
                            String.format(
                                Locale.TAIWAN,
                                "$%s",
                                SupportUtils.formatWithCommas(plan.everySave - savingCount)
                            )

                        // The Other label is set INVISIBLE a few lines below in this branch, so
                        // the visible amount comes from tvPlanSaveCountYet.
                        holder.tvPlanSaveMsg.text = "無法補存"
                    } else if (savingCount > 0 && plan.everySave > savingCount) {
                        // 已存不是0而且餘額不是0代表存部分金額
                        holder.tvPlanSaveCountOther.text = String.format(
                            Locale.TAIWAN,
                            "$%s",
                            SupportUtils.formatWithCommas(savingCount)
                        )

                        // Partial deposit today: savingCount is above 0 and below everySave, for
                        // example 30 of 100. The Other label gets the 30 already saved.
                        holder.tvPlanSaveMsg.text =
                            context.resources.getString(R.string.msg_saveRightNow)
                    } else {
                        // Today with nothing saved yet, or already at or above everySave, shows
                        // only the save-now message.
                        holder.tvPlanSaveMsg.text =
                            context.resources.getString(R.string.msg_saveRightNow)
                    }
                } else {
                    // All plans that are not the first bank type show the save-now message,
                    // whatever the day.
                    holder.tvPlanSaveMsg.text =
                        context.resources.getString(R.string.msg_saveRightNow)
                }

                // 更新UI
                holder.ivPlanBtnYet.visibility = View.VISIBLE
                // YET shows the active button and the Yet amount label. The other three handled
                // states show the reverse pair.
                holder.ivPlanBtnOther.visibility = View.GONE
                holder.tvPlanSaveCountOther.visibility = View.INVISIBLE
                holder.tvPlanSaveCountYet.visibility = View.VISIBLE
                // Shows the remaining amount. Example: everySave 500 and savingCount 200 display
                // $300. With no record it displays the full 500.
                holder.tvPlanSaveCountYet.text = String.format(
                    Locale.TAIWAN,
                    "$%s",
                    SupportUtils.formatWithCommas(plan.everySave - savingCount)
                )
            }

            // 已存滿
            CalendarPlanCellSaveBtnState.Type.ALREADY -> {
                // 更新UI
                holder.ivPlanBtnYet.visibility = View.GONE
                // ALREADY: the day is fully saved, so the card shows the full everySave with the
                // already-saved message.
                holder.ivPlanBtnOther.visibility = View.VISIBLE
                holder.tvPlanSaveCountYet.visibility = View.INVISIBLE
                holder.tvPlanSaveCountOther.visibility = View.VISIBLE
                holder.tvPlanSaveCountOther.text = String.format(
                    Locale.TAIWAN,
                    "$%s",
                    SupportUtils.formatWithCommas(plan.everySave)
                )
                // The message text color was set in bindTopicStyle. Only the string changes here.
                holder.tvPlanSaveMsg.text = context.resources.getString(R.string.msg_alreadySave)
            }

            // 尚未開放
            CalendarPlanCellSaveBtnState.Type.FUTURE -> {
                // 更新UI
                holder.ivPlanBtnYet.visibility = View.GONE
                // FUTURE: the day is not open yet. The amount shown is the full everySave, the
                // same as ALREADY.
                holder.ivPlanBtnOther.visibility = View.VISIBLE
                holder.tvPlanSaveCountYet.visibility = View.INVISIBLE
                holder.tvPlanSaveCountOther.visibility = View.VISIBLE
                holder.tvPlanSaveCountOther.text =
                    String.format(
                        Locale.TAIWAN,
                        "$%s",
                        SupportUtils.formatWithCommas(plan.everySave)
                    )
                // Uses the not-open message.
                holder.tvPlanSaveMsg.text = context.resources.getString(
                    R.string.msg_noOpen
                )
            }

            // 已足額存完
            CalendarPlanCellSaveBtnState.Type.IS_FINISH -> {
                // 更新UI
                holder.ivPlanBtnYet.visibility = View.GONE
                // IS_FINISH uses the same visibility as ALREADY and FUTURE. Only the message
                // string differs.
                holder.ivPlanBtnOther.visibility = View.VISIBLE
                holder.tvPlanSaveCountYet.visibility = View.INVISIBLE
                holder.tvPlanSaveCountOther.visibility = View.VISIBLE
                holder.tvPlanSaveCountOther.text = String.format(
                    Locale.TAIWAN,
                    "$%s",
                    SupportUtils.formatWithCommas(plan.everySave)
                )
                // Shows the plan-finished message string.
                holder.tvPlanSaveMsg.text = context.resources.getString(
                    R.string.txt_msg_title_actFinishPlan
                )
            }

            else -> {}
        }

        // 是否完成, 銀行由BankActionHelper統一處理
        if (BankActionHelper.isFirstBankType(plan.bankType)) {
            // This bank check uses plan.bankType, while the cell-type branch above checks
            // plan.extra_2. Promotion time takes priority over the bank status and the finished
            // flag.
            if (BankActionHelper.getInstance().isPromotionTime) {
                // The two strings are joined into one text. Their lengths set where each size span
                // begins and ends.
                val prefix: String = context.resources.getString(R.string.txt_is_fix_time)
                val main: String = context.resources.getString(R.string.txt_is_fix_time2)

                /** 設置兩行文字樣式 **/
                val s: Spannable = SpannableString(prefix + main)
                // The first string gets 16 dp text, from offset 0 up to its length.
                s.setSpan(
                    AbsoluteSizeSpan(16, true),
                    0,
                    prefix.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                // The second string gets 11 dp text. Example: prefix length 4 and main length 6
                // cover offsets 4 to 10.
                s.setSpan(
                    AbsoluteSizeSpan(11, true),
                    prefix.length,
                    prefix.length + main.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                // Assigning the Spannable keeps both size spans on the label.
                holder.tvComplete.text = s

                // A visible tvComplete also blocks the save button, because the save-button click
                // handler returns early when it is visible.
                holder.tvComplete.visibility = View.VISIBLE
            } else if (BankActionHelper.bindPlanViewByType(
                    context,
                    plan,
                    holder.tvComplete
                )
            ) {
                // Runs when BankActionHelper.bindPlanViewByType returns true. It logs the position
                // and plan.extra_0, then overwrites whatever that call put in the label.
                ErrorReporter.getInstance().logError(
                    "帳款處理中或異常, position: " + i + ", plan.dreamId: " + plan.extra_0
                )

                // Fixed text for the processing or abnormal account case. It also makes the label
                // visible, which blocks the save button.
                holder.tvComplete.text = "帳款處理中或異常"
                holder.tvComplete.visibility = View.VISIBLE
            } else {
                // 一般
                if (plan.isFinish) {
                    // A finished first-bank plan uses its own completion string. Tapping this
                    // label opens the end-of-plan dialog in bindClickListeners.
                    holder.tvComplete.visibility = View.VISIBLE
                    holder.tvComplete.setText(R.string.txt_msg_iLEO_complete)
                } else {
                    // INVISIBLE keeps the label's layout space, and it unblocks the save button.
                    holder.tvComplete.visibility = View.INVISIBLE
                }
            }
        } else {
            // Other bank types only depend on isFinish and use the normal completion string.
            if (plan.isFinish) {
                holder.tvComplete.visibility = View.VISIBLE
                holder.tvComplete.setText(R.string.txt_msg_normal_complete)
            } else {
                // INVISIBLE here also allows the save-button tap to go ahead.
                holder.tvComplete.visibility = View.INVISIBLE
            }
        }

        // 顯示進度天數
        val str = context.resources.getString(R.string.txt_plan_progress)
        // Fills the progress template with plan.throughDays.
        val sb = String.format(
            str,
            plan.throughDays
        )
        // The text color of this label comes from applyGoldenStyle or applyTopicStyle.
        holder.tvAllDays.text = sb

        /** 顯示存入天數 **/
        val str2 = context.resources.getString(R.string.txt_saved_days)
        // The count comes from a repository query on every bind, not from a field on the plan.
        val sb2 = String.format(
            str2,
            getSavedDaysCount(plan)
        )
        // Shows the number of enabled saving records for this plan.
        holder.tvSavedDays.text = sb2

        // The icon comes from BankActionHelper, looked up by plan.extra_2.
        holder.ivBgBankLogo.setImageResource(
            BankActionHelper.getInstance().getPlanIconRes(plan.extra_2)
        )

        // 設置點擊事件
        bindClickListeners(holder, plan, i)
    }

    /**
     * Counts only plans. cellTypes is assumed to match this length.
     */
    override fun getItemCount(): Int {
        return plans.size
    }

    /**
     * The position passed is an adapter position.
     */
    interface ItemClickListener {
        fun onItemSelected(position: Int)
    }

    /**
     * Replaces the stored listener. null clears it.
     */
    fun setListener(itemClick: ItemClickListener?) {
        listener = itemClick
    }

    /**
     * Only changes the field. Cards already on screen keep their look until they are bound again.
     */
    fun setPlanListMode(mode: PlanListMode) {
        this.planListMode = mode
    }

    /**
     * Returns the context given at construction. The adapter casts it to CalendarActivity for
     * every action.
     */
    fun getContext(): Context {
        return context
    }

    /**
     * 取得已存入天數
     */
    fun getSavedDaysCount(table_plan: TablePlan): Int {
        /** 計算已存入天數 **/
        val listSavingData: Array<TableSavingData>? = SavingRepository.querySavingsArray(
            context,
            "extra_2 = ?" + " and " + "disable = ?",
            arrayOf<String?>(table_plan.serverId.toString(), "0") // 對應上方 ? 號條件
        )
        var savedDaysCount = 0
        // A null result and an empty array both count as 0 days.
        if (listSavingData == null || listSavingData.size == 0) {
            // 資料庫查無資料
        } else {
            // Each returned row counts as one saved day. Example: 3 enabled records for serverId
            // 42 give 3.
            savedDaysCount = listSavingData.size
        }
        return savedDaysCount
    }

    /**
     * 頁面資料綁定->主題色調
     */
    fun bindTopicStyle(holder: PlanViewHolder, position: Int, isDigitalMode: Boolean) {
        // 進度條樣式
        holder.customProgressBar.applyProgressDrawable(isDigitalMode, topic)

        // 主題
        when (topic) {
            // Only Default and Darker set the colors of these two labels. Other topics leave the
            // colors the holder already had.
            TOPIC.Default -> {
                holder.tvPlanSaveCountYet.setTextColor(
                    ContextCompat.getColor(context, R.color.piggy_red)
                )
                holder.tvPlanSaveMsg.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.piggy_grey_dark_1
                    )
                )
            }

            // The Darker theme colors the Yet amount blue. The message keeps the same grey as
            // Default.
            TOPIC.Darker -> {
                holder.tvPlanSaveCountYet.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.style_darker_calendar_blue_dark_1
                    )
                )
                holder.tvPlanSaveMsg.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.piggy_grey_dark_1
                    )
                )
            }

            else -> {}
        }

        // Digital mode overrides the per-theme accent with the golden set, whatever the topic. The
        // progress drawable above already took both inputs.
        if (isDigitalMode) {
            // 數位計畫 => 金色風格
            applyGoldenStyle(holder, position)
        } else {
            // 普通計畫 => 依主題套用各自風格
            applyTopicStyle(holder, position)
        }
    }

    /**
     * 數位計畫 - 金色風格
     */
    fun applyGoldenStyle(holder: PlanViewHolder, position: Int) {
        // 進度條顏色
        val goldenColors = IndicatorColors.goldenColors
        // Colors cycle by position. Example: position 5 with 4 golden colors uses index 1.
        val indicatorColor =
            goldenColors[position % goldenColors.size]
        // Sets the same golden indicator color per position in every theme.
        holder.customProgressBar.setIndicatorColor(indicatorColor)

        // 儲蓄按鈕
        holder.ivPlanBtnYet.setImageResource(R.drawable.bg_plan_save_btn_golden)
        // 向右箭頭
        holder.ivRow0Arrow.setColorFilter(
            ContextCompat.getColor(
                context,
                R.color.color_digital_plan_golden
            )
        )
        // 天數月份標籤
        holder.tvPeriod.setBackgroundResource(R.drawable.bg_plan_period_label_golden)
        // Digital cards use light grey text on the golden period label, instead of the white used
        // by the themes.
        holder.tvPeriod.setTextColor(ContextCompat.getColor(context, R.color.piggy_grey_light_a0))
        // 灰色直線
        holder.tvCenter.setBackgroundResource(R.color.color_digital_plan_golden)
        // 已存和總存色彩
        holder.tvSavedDays.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.color_digital_plan_golden
            )
        )
        // Both day counters share the golden color so they match the divider.
        holder.tvAllDays.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.color_digital_plan_golden
            )
        )
        // #F4F0E2 直線色彩
        holder.llBlock.setBackgroundResource(R.drawable.bg_block_golden)
    }

    /**
     * 依主題套用各自風格
     */
    fun applyTopicStyle(holder: PlanViewHolder, position: Int) {
        // Each theme sets the same group of views: indicator, button, arrow, period label,
        // divider, counters and block. Topics other than Default and Darker change none of them.
        when (topic) {
            TOPIC.Default -> {
                val defaultColors = IndicatorColors.defaultColors
                // Same cycling as the golden set. Example: position 7 with 3 colors uses index 1.
                val indicatorColor =
                    defaultColors[position % defaultColors.size]
                holder.customProgressBar.setIndicatorColor(indicatorColor)
                holder.ivPlanBtnYet.setImageResource(R.drawable.bg_plan_save_btn_default)
                holder.ivRow0Arrow.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.piggy_red_light_2
                    )
                )
                // The period label background changes with its text color below, both
                // white-on-accent.
                holder.tvPeriod.setBackgroundResource(R.drawable.bg_plan_period_label_default)
                holder.tvPeriod.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorWhite
                    )
                )
                // The divider is a TextView colored through its background resource.
                holder.tvCenter.setBackgroundResource(R.color.colorCustom_pink)
                holder.tvSavedDays.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.piggy_red_light_2
                    )
                )
                holder.tvAllDays.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.piggy_red_light_2
                    )
                )
                // Sets the pink block background for the Default theme.
                holder.llBlock.setBackgroundResource(R.drawable.bg_block_pink)
            }

            TOPIC.Darker -> {
                // Darker cards cycle through their own color list by position.
                val darkerColors = IndicatorColors.darkerColors
                val indicatorColor =
                    darkerColors[position % darkerColors.size]
                holder.customProgressBar.setIndicatorColor(indicatorColor)
                // The save button drawable must be set per theme. Holders are reused across
                // positions and modes.
                holder.ivPlanBtnYet.setImageResource(R.drawable.bg_plan_save_btn_darker)
                holder.ivRow0Arrow.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.style_darker_calendar_blue_0
                    )
                )
                // Sets the Darker period label background.
                holder.tvPeriod.setBackgroundResource(R.drawable.bg_plan_period_label_darker)
                holder.tvPeriod.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorWhite
                    )
                )
                // The Darker divider uses the same blue as the arrow and the counters.
                holder.tvCenter.setBackgroundResource(R.color.style_darker_calendar_blue_0)
                holder.tvSavedDays.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.style_darker_calendar_blue_0
                    )
                )
                holder.tvAllDays.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.style_darker_calendar_blue_0
                    )
                )
                // Sets the Darker block background.
                holder.llBlock.setBackgroundResource(R.drawable.bg_block_darker)
            }

            else -> {}
        }
    }

    /**
     * 頁面資料綁定->點擊事件
     */
    fun bindClickListeners(holder: PlanViewHolder, plan: TablePlan, i: Int) {
        // 詳細存完整資料
        holder.llPlanData.setOnClickListener { view ->
            AnalyticsHelper.logEvent(
                context,
                "月曆頁-前往歷程"
            )

            // The plan position, local id and full plan object are passed to CalendarActivity,
            // along with plan.extra_2 as a separate argument.
            val bundle = Bundle()
            bundle.putInt("pos", i)
            bundle.putInt("planId", plan.id)
            bundle.putSerializable("table_plan", plan)

            // A failed cast or a throw from the activity is printed and sent to ErrorReporter. The
            // tap then has no other effect.
            try {
                (context as CalendarActivity).openPlanDetailForResult(
                    bundle,
                    plan.extra_2
                )
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.getInstance().logError(e.toString())
            }
        }

        /** 長按動作 **/
        holder.llPlanData.setOnLongClickListener { v -> // 是否完成
            if (plan.isFinish) {
                // A finished plan cannot be edited, so the long press only shows a snackbar.
                SupportUtils.showSnackbar(
                    context as Activity,
                    context.getString(R.string.msg_already_finish)
                )
            } else {
                // 選擇編輯刪除視窗
                PlanDialogs.showEditPlanDialog(
                    context as Activity, object : DialogCallback2 {
                        // Confirming opens the edit screen with the same bundle keys that the
                        // detail screen uses.
                        override fun onConfirm() {
                            AnalyticsHelper.logEvent(
                                context,
                                "月曆頁-前往編輯"
                            )
                            // The bundle uses the same keys as the detail screen: pos, planId and
                            // table_plan.
                            val bundle = Bundle()
                            bundle.putInt("pos", i)
                            bundle.putInt("planId", plan.id)
                            bundle.putSerializable("table_plan", plan)

                            // Cast or launch failures are logged, as they are for the detail
                            // screen.
                            try {
                                (context as CalendarActivity).openEditPlanForResult(
                                    bundle,
                                    plan.extra_2
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ErrorReporter.getInstance().logError(e.toString())
                            }
                        }

                        // Cancelling the edit dialog needs no action.
                        override fun onCancel() {
                        }
                    }
                )
            }
            // Returning true consumes the long press, so the click listener on the same view does
            // not also fire.
            true
        }

        // 查看儲蓄完成資訊銀行
        holder.tvComplete.setOnClickListener { view ->
            if (SupportUtils.isDoubleClick()) return@setOnClickListener

            // Only a finished plan of the first bank type shows the end-of-plan dialog. Taps in
            // all other cases are ignored.
            if (!(BankActionHelper.isFirstBankType(plan.bankType) && plan.isFinish)) {
                // Taps on a promotion or processing label also land here and end without a dialog.
                return@setOnClickListener
            }

            // Shows a single-option notice, and the result callback ignores its result.
            try {
                // The notice uses a fixed title, body and confirm label.
                DialogHelper.showOneOptionDialog(
                    context as Activity,
                    "數位計畫結束",
                    "如要支用請前往iLEO提領解圈，若無急需亦可持續存放，系統將於計畫截止日隔日自動解圈唷！\n*解圈後存款金額將依第一銀行「數位存款帳戶(個人戶)」牌告利率計息。\n*如有任何問題請來信客服或洽詢iLEO\n".trimIndent(),
                    "確認"
                ) { result -> }
            } catch (e: Exception) {
                // Any failure while showing the dialog is printed and logged, and the tap is
                // dropped.
                e.printStackTrace()
                ErrorReporter.getInstance().logError(e.toString())
            }
        }

        // 存款點選按鈕事件
        holder.clPlanBtn.setOnClickListener { v ->
            if (SupportUtils.isDoubleClick()) return@setOnClickListener

            // The save button does nothing while the completion or status label is showing.
            if (holder.tvComplete.visibility == View.VISIBLE) {
                return@setOnClickListener
            }

            // Reads the state through the view id set in onBindViewHolder, while i is the position
            // captured when this listener was attached.
            val cellType = cellTypes[v.id]
            when (cellType) {
                // 未存入
                CalendarPlanCellSaveBtnState.Type.YET -> {
                    // Only the YET state starts a deposit. All other states just inform the user.
                    AnalyticsHelper.logEvent(context, "月曆頁-未存完")
                    startPlanSave(i, plan)
                }

                // 已存滿
                CalendarPlanCellSaveBtnState.Type.ALREADY -> {
                    // 動作
                    AnalyticsHelper.logEvent(context, "月曆頁-已存滿")

                    // ALREADY shows the already-saved snackbar.
                    SupportUtils.showSnackbar(
                        context as Activity,
                        context.getString(R.string.msg_click_already_save)
                    )
                }

                // 尚未開放
                CalendarPlanCellSaveBtnState.Type.FUTURE -> {
                    // 動作
                    AnalyticsHelper.logEvent(context, "月曆頁-尚未開放")

                    // FUTURE shows the not-open snackbar.
                    SupportUtils.showSnackbar(
                        context as Activity,
                        context.getString(R.string.msg_click_future_save)
                    )
                }

                // 已足額存完/已完成
                CalendarPlanCellSaveBtnState.Type.IS_FINISH -> {
                    // 動作
                    SupportUtils.showSnackbar(
                        context as Activity,
                        context.getString(R.string.msg_click_isfinish_save)
                    )
                }

                // 未存入，待重新確認
                CalendarPlanCellSaveBtnState.Type.YET_AWAIT_CONFIRM -> {
                    // 動作
                    AnalyticsHelper.logEvent(context, "月曆頁-同步中繼狀態")
                    // The awaiting-confirmation state offers a resync or a new save attempt
                    // instead of a direct deposit.
                    showResyncDialog(i, plan)
                }

                else -> {}
            }
        }
    }

    /**
     * 存錢動作
     */
    fun startPlanSave(i: Int, plan: TablePlan) {
        // The cast throws ClassCastException if the adapter was built with any context other than
        // CalendarActivity.
        val activity = context as CalendarActivity

        // Re-checks the state so that only YET cards can start a save.
        if (cellTypes[i] == CalendarPlanCellSaveBtnState.Type.YET) {
            // The waiting dialog opened here must be closed on every path. The past-save dialog
            // and saveTodayPlan close it through onDismiss, and the first-bank branch closes it
            // directly.
            activity.showWaitingDialog()

            // 打開對話框
            if (DateHelper.isToday(calendar)) {
                // Today always uses the bank-aware save flow, whatever the account type.
                saveTodayPlan(i, plan)
            } else {
                // 只有「非第一型帳戶」或「該畫面日期點一般計畫」能使用過去存帳
                if (!BankActionHelper.getInstance().isNotEmpty(plan.extra_2)) {
                    // A plan whose extra_2 BankActionHelper does not report as not empty can be
                    // saved for a past day.
                    showPastSaveDialog(i, plan)
                } else {
                    if (BankActionHelper.isFirstBankType(plan.extra_2)) {
                        // First-bank plans cannot save for past days, so the waiting dialog is
                        // closed before the snackbar.
                        activity.dismissDialog()
                        SupportUtils.showSnackbar(
                            activity,
                            context.getResources().getString(R.string.msg_save_limit_past)
                        )
                    } else {
                        // Linked plans of other bank types may also save for a past day.
                        showPastSaveDialog(i, plan)
                    }
                }
            }
        }
    }

    /**
     * 顯示彈窗, 進行存錢(過去天)動作
     */
    fun showPastSaveDialog(i: Int, plan: TablePlan) {
        // The cast throws ClassCastException if the adapter was built with any other context.
        val activity = context as CalendarActivity

        // 取得相對應存錢日期金額，目前沒有就新增一個
        var thisSavingData = SavingRepository.getSavingData(
            activity,
            calendar,
            plan.serverId
        )

        // With no record for this day, a new TableSavingData is built for the dialog. It is
        // stamped with this day's millis and the current time.
        if (thisSavingData == null) {
            thisSavingData = TableSavingData(
                0,
                plan.id,
                0,
                0,
                calendar.getTimeInMillis(),
                System.currentTimeMillis(),
                false,
                plan.serverId
            )
        }
        // The dialog receives the plan and the day's record, existing or newly built.
        SaveMoneyDialog2.showSaveMoneyDialog(
            activity,
            plan,
            thisSavingData,
            object : ResultCallback {
                // isForced is ignored for past-day saves, and every result triggers the refresh
                // chain.
                override fun onResult(isForced: Boolean, result: String) {
                    // Reloads activity data, redraws the calendar and notifies other screens
                    // through RefreshHelper, in that order.
                    activity.updateData(CalendarActivity.TAG + ": saveMoneyPast.showDialogPayOff.completeSaveMoneyOrPayOff")
                    activity.refreshCalendarUi()
                    RefreshHelper.refresh(activity)
                    // Reports the position through the activity's plan callback.
                    activity.planEventCallback.onItemSelected(i)
                    // false marks a past-day save, so handleSavePlan skips the bank plan request.
                    showSaveResultDialog(plan, false)
                }

                override fun onDismiss() {
                    // Closing the dialog in any way closes the waiting dialog opened by the
                    // caller.
                    activity.dismissDialog()
                }
            }
        )
    }

    /**
     * 存錢(當天)動作
     */
    fun saveTodayPlan(i: Int, plan: TablePlan) {
        // The cast throws ClassCastException if the adapter was built with any other context.
        val activity = context as CalendarActivity
        // Also runs when startPlanSave has already shown the waiting dialog, and when called from
        // the resync dialog without one.
        activity.showWaitingDialog()

        // BankActionHelper chooses the save dialog to show for this plan.
        BankActionHelper.getInstance()
            .showSaveMoneyDialog(activity, plan, object : ResultCallback {
                // Only a result with isForced true refreshes the data and continues to the result
                // animation. Other results only end in onDismiss.
                override fun onResult(isForced: Boolean, result: String) {
                    if (isForced) {
                        // Runs the same refresh order as the past-day path before showing the
                        // result.
                        activity.updateData(CalendarActivity.TAG + ": saveMoneyToday.showDialogSaveMoneyForOverLimit.completeSaveMoneyOrPayOff")
                        activity.refreshCalendarUi()
                        RefreshHelper.refresh(context)
                        activity.planEventCallback.onItemSelected(i)
                        // true lets handleSavePlan send the bank plan request when the daily
                        // amount is met.
                        showSaveResultDialog(plan, true)
                    }
                }

                // Dismissal closes the waiting dialog, including when onResult did nothing.
                override fun onDismiss() {
                    activity.dismissDialog()
                }
            })
    }

    /**
     * 顯示存錢結果
     */
    fun showSaveResultDialog(tablePlan: TablePlan, isSaveToday: Boolean) {
        // The cast throws ClassCastException if the adapter was built with any other context.
        val activity = context as CalendarActivity

        // Order: save animation, then an interstitial ad on confirm, then handleSavePlan when the
        // ad closes. If the animation is cancelled, handleSavePlan never runs.
        AnimationDialogs.showSaveAnimationByVersion(activity, object : DialogCallback2 {
            override fun onConfirm() {
                // 廣告
                InterstitialAdHelper.showInterstitialAd(
                    activity,
                    object : InterstitialAdHelper.AdCloseDelegate {
                        // handleSavePlan runs only from this ad-closed callback.
                        override fun onAdClosed() {
                            handleSavePlan(tablePlan, isSaveToday)
                        }
                    })
            }

            // Cancelling skips the ad and handleSavePlan, and with them that method's
            // dismissDialog call.
            override fun onCancel() {
            }
        })
    }

    /**
     * 顯示彈窗, 同步中繼狀態
     */
    fun showResyncDialog(i: Int, plan: TablePlan) {
        // Returns at once unless this card is awaiting confirmation.
        if (cellTypes[i] != CalendarPlanCellSaveBtnState.Type.YET_AWAIT_CONFIRM) {
            return
        }

        // Only first-bank plans, judged by extra_2, get the resync prompt.
        if (!BankActionHelper.isFirstBankType(plan.extra_2)) {
            return
        }

        // The dialog has two options. The callback's Boolean chooses which follow-up runs.
        DialogHelper.showTwoOptionAlert(
            context as Activity,
            "確認存錢狀態",
            "若您已至iLEO存完錢，請點選「再次同步」，小豬公將為您重新確認存錢狀態；若您在iLEO未完成存錢，請點選「重新前往」，小豬公將再次引導您至iLEO進行存錢。",
            "再次同步",
            "重新前往",
        ) { isCheck ->
            if (isCheck) {
                // A true result runs saveTodayPlan again, which reopens the bank save flow.
                saveTodayPlan(i, plan)
            } else {
                // 重新載入月曆資料
                try {
                    (context as CalendarActivity).viewModel.syncFromCloud(true, true, true, true)
                } catch (e: Exception) {
                    // A failed cast or sync call is printed and logged, and the tap then has no
                    // further effect.
                    e.printStackTrace()
                    ErrorReporter.getInstance().logError(e.toString())
                }
            }
        }
    }

    //-------------------------------------------------------------------------------------------------

    /**
     * 存錢成功
     */
    fun handleSavePlan(tablePlan: TablePlan, isSaveToday: Boolean) {
        // The cast throws ClassCastException if the adapter was built with any other context.
        val activity = context as CalendarActivity
        val id = tablePlan.extra_2
        // The return value of this call is not used.
        BankActionHelper.getInstance().isNotEmpty(id)
        // The bank request runs only for same-day saves where this time's amount reached
        // everySave. Example: thisTimesSaving 100 with everySave 100 qualifies, and 80 does not.
        if (tablePlan.thisTimesSaving >= tablePlan.everySave && isSaveToday) {
            // 先判斷有無登入
            if (MemberHelper.isLoggedIn(context)) {
                // 計畫完成狀態則更新計畫狀態 api
                PlanApiHelper.sendBankPlanRequest(
                    activity,
                    System.currentTimeMillis(),
                    tablePlan,
                    null,
                    object : DialogCallback2 {
                        override fun onConfirm() {
                        }

                        override fun onCancel() {
                        }
                    })
            } else {
                // A guest user is sent to log in. TAG plus ".doAfterSave" identifies where the
                // request came from.
                activity.requireLogin(TAG + ".doAfterSave")
            }
        }

        // Both the finished flag and nowSaving at or above saveGoal are needed to claim the bonus.
        // Otherwise a centered toast is shown.
        if (tablePlan.isFinish && tablePlan.nowSaving >= tablePlan.saveGoal
        ) {
            PlanFinishHelper.claimPlanBonus(activity, tablePlan)
        } else {
            // 額外提醒使用者，是否達到目標
            SupportUtils.showToastCentered(
                activity, context.getString(R.string.ach_msg_pay_off)
            )
        }
        // Closes the waiting dialog, whichever branch ran.
        activity.dismissDialog()
    }

    //==================================================================================================

    /** 計畫進度 **/
    class PlanViewHolder(rowView: View) : RecyclerView.ViewHolder(rowView) {
        /**
         * Each view is looked up once per holder. If an id is missing from item_calendar_plan, the
         * null assigned to these non-null properties throws at holder creation.
         */
        var clBg: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.cl_bg)
        var llPlanData: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_plan_data)
        var clRow0: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.cl_row0)
        var ivRow0Arrow: ImageView = itemView.findViewById<ImageView>(R.id.iv_row0_arrow)
        var ivRow0Project: ImageView = itemView.findViewById<ImageView>(R.id.iv_row0_project)
        var tvPlanName: TextView = itemView.findViewById<TextView>(R.id.tv_plan_name)
        var tvPeriod: TextView = itemView.findViewById<TextView>(R.id.tv_period)
        /**
         * Its id is overwritten with the bound position in onBindViewHolder, so this view's layout
         * id is not used after binding.
         */
        var clPlanBtn: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.cl_plan_btn)
        var ivPlanBtnYet: ImageView = itemView.findViewById<ImageView>(R.id.iv_plan_btn_yet)
        var ivPlanBtnOther: ImageView = itemView.findViewById<ImageView>(R.id.iv_plan_btn_other)

        /**
         * Used in every bind and in the tap handling, so both amount labels must exist in the
         * layout.
         */
        var tvPlanSaveCountOther: TextView =
            itemView.findViewById<TextView>(R.id.tv_plan_save_count_other)
        var tvPlanSaveCountYet: TextView = itemView.findViewById<TextView>(R.id.tv_plan_save_count_yet)
        var tvPlanSaveMsg: TextView = itemView.findViewById<TextView>(R.id.tv_plan_save_msg)
        var llBlock: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_block)
        var tvAllDays: TextView = itemView.findViewById<TextView>(R.id.tv_all_days)
        var tvSavedDays: TextView = itemView.findViewById<TextView>(R.id.tv_saved_days)
        var tvCenter: TextView = itemView.findViewById<TextView>(R.id.tv_center)
        var ivBgBankLogo: ImageView = itemView.findViewById<ImageView>(R.id.iv_bg_bank_logo)
        /**
         * Its visibility also decides whether the save button responds.
         */
        var tvComplete: TextView = itemView.findViewById<TextView>(R.id.tv_complete)

        /**
         * Progress display and indicator styling go through this custom view.
         */
        var customProgressBar: CustomProgressBar2 =
            itemView.findViewById<CustomProgressBar2>(R.id.custom_progress_bar)
    }

    companion object {
        /**
         * Passed as a prefix with ".doAfterSave" to CalendarActivity.requireLogin.
         */
        val TAG: String = CalendarPlanAdapter::class.java.getSimpleName()
    }
}
