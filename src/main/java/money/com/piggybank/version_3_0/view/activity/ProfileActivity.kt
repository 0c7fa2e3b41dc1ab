/*
 * Builds the profile screen: login state, points, VIP status, a list of account options, community
 * links and a grid of promoted apps. onCreate binds the layout and reads the launching bundle.
 * initPage then styles the views, starts an ad load and builds the user area, option list,
 * community grid and promo grid before click handlers are attached. User state flows from login
 * preferences through loadUserData into the wallet request and the VIP check, and their network
 * callbacks reach the views through runOnUiThread. VIP changes also arrive from a LiveData
 * observer, and results from launched screens either re-run loadUserData or rebuild the option
 * list, which must always be followed by bindOptionClicks because each rebuild creates a new
 * adapter.
 */
package money.com.piggybank.version_3_0.view.activity

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide

import app.adapter.PromoAppsAdapter
import app.databinding.ProfileBinding

import callback.AlarmDialogCallback
import callback.CouponCallback
import callback.DialogCallback2
import callback.ItemClickListener

import navigation.ActivityNavigator
import banner.BannerAdapter
import banner.BannerItem
import com.google.android.gms.ads.AdRequest

import log.ErrorReporter

import extras.IntentExtras

import app.support.BitmapLoader
import app.support.DensityUtils
import app.support.PrefsHelper
import app.support.SupportUtils

import org.json.JSONException
import org.json.JSONObject

import money.com.piggybank.R
import money.com.piggybank.Utils.IntentUtils
import money.com.piggybank.activity.WebActivity
import money.com.piggybank.dialog.CongratulationDialog
import money.com.piggybank.dialog.PlanDialogs
import money.com.piggybank.dialog.ReminderDialogs
import money.com.piggybank.dialog.WaitDialog
import money.com.piggybank.helper.DateHelper
import money.com.piggybank.helper.MemberHelper
import money.com.piggybank.helper.HttpHelper2
import money.com.piggybank.helper.ServerApi
import money.com.piggybank.helper.VipBillingHelper
import money.com.piggybank.helper.InAppReviewHelper
import money.com.piggybank.model.ObjBannerData
import money.com.piggybank.model.UserPrefs
import money.com.piggybank.version_3_0.helper.TopicStyleHelper
import money.com.piggybank.version_3_0.helper.SubscribeHelper
import money.com.piggybank.version_3_0.model.PromoAppsItem
import money.com.piggybank.version_3_0.view.adapter.ProfileCommunityGridViewAdapter
import money.com.piggybank.version_3_0.view.adapter.ProfileOptionAdapter

class ProfileActivity : AppCompatActivity() {

    companion object {
        /**
         * Simple class name; checkIntent uses it as the key for this screen's bundle in
         * IntentExtras.
         */
        val TAG: String = ProfileActivity::class.java.simpleName

        /**
         * Fallbacks for a community link that can't be opened directly: the returned URL opens
         * in the in-app web page under the link's title.
         */
        @JvmStatic
        fun onFacebookLinkReady(data: Intent, activity: ProfileActivity, error: Throwable?, url: String?) {
            data.putExtra("KEYS_TITLE", "官方粉絲團")
            data.putExtra("KEYS_URL", url)
            activity.startActivity(data)
        }

        @JvmStatic
        fun onLineLinkReady(data: Intent, activity: ProfileActivity, error: Throwable?, url: String?) {
            data.putExtra("KEYS_TITLE", activity.getString(R.string.msg_personAct_icon_line))
            data.putExtra("KEYS_URL", url)
            activity.startActivity(data)
        }

        @JvmStatic
        fun onLinkReady(data: Intent, activity: ProfileActivity, error: Throwable?, url: String?) {
            data.putExtra("KEYS_TITLE", activity.getString(R.string.msg_personAct_icon_piggyclub))
            data.putExtra("KEYS_URL", url)
            activity.startActivity(data)
        }
    }

    private lateinit var vipTracker: WaitDialog
    private lateinit var binding: ProfileBinding
    private lateinit var userData: UserPrefs
    /**
     * Both the list and its adapter are replaced, not cleared, on every initOptionList call, so a
     * listener set on the old adapter is lost until bindOptionClicks runs again.
     */
    private lateinit var optionList: MutableList<ProfileOptionAdapter.OptionItem>
    private lateinit var optionAdapter: ProfileOptionAdapter
    /**
     * Assigned a fresh empty list by loadPromoApps and filled later on the UI thread; initAppGrid
     * hands it to PromoAppsAdapter, and onPromoAppClick indexes it by grid position.
     */
    private lateinit var appList: MutableList<PromoAppsItem>
    private lateinit var appAdapter: PromoAppsAdapter
    /**
     * Holds the community icons in display order; onCommunityItemClick maps a tapped position back
     * to its entry.
     */
    private lateinit var communityList: MutableList<ProfileCommunityGridViewAdapter.GridItem>
    private lateinit var communityAdapter: ProfileCommunityGridViewAdapter
    /**
     * Starts as Default and is overwritten by applyTopicStyle with the stored style.
     */
    private var topic = TopicStyleHelper.TOPIC.Default
    private lateinit var bannerItems: ArrayList<BannerItem>
    private lateinit var bannerData: ArrayList<ObjBannerData>
    private lateinit var bannerAdapter: BannerAdapter<*>
    private var pendingRequestCode = 0

    /**
     * Reads the request code and source from the bundle stored under TAG. When no bundle is
     * present the !! throws; the catch logs it and the rest of onCreate still runs. Request code
     * 10003 from CalendarActivity currently takes no action.
     */
    private fun checkIntent() {
        try {
            val bundle = IntentExtras.getBundle(intent, TAG)
            val requestCode = IntentExtras.getRequestCode(bundle!!)
            val source = IntentExtras.getSource(bundle)
            if (requestCode == 10003) {
                when (source) {
                    CalendarActivity.TAG -> {
                        // 從日曆頁進入，目前不需額外處理
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            ErrorReporter.getInstance().recordException(ex)
        }
    }

    /**
     * 點擊監聽與行為
     */
    private fun bindClickListeners() {
        // 未登入：點「未登入」文字區塊 → 登入頁。已登入：不做事
        binding.clProfileBg.setOnClickListener { onLoginClick(this, it) }
        // 點「返回」按鈕
        binding.llBack.setOnClickListener { onBackClick(this, it) }
        // 點「設定」按鈕 → SettingActivity
        binding.llSetting.setOnClickListener { onSettingClick(this, it) }
        // Reads optionAdapter, so this must run after initPage has built the option list.
        bindOptionClicks()
    }

    /**
     * The tap is dropped when SupportUtils.isDoubleClick reports a repeat, so a quick second tap
     * doesn't start LoginActivity twice.
     */
    private fun onLoginClick(activity: ProfileActivity, view: View) {
        if (SupportUtils.isDoubleClick()) return
        if (MemberHelper.isLoggedIn(activity)) return
        activity.openLogin()
    }

    private fun onBackClick(activity: ProfileActivity, view: View) {
        if (SupportUtils.isDoubleClick()) return
        activity.onBackPressed()
    }

    private fun onSettingClick(activity: ProfileActivity, view: View) {
        if (SupportUtils.isDoubleClick()) return
        activity.openSettings()
    }

    /**
     * 個人選項列表
     */
    private fun initOptionList() {
        // Rebuilt from scratch on each call. Example: ntf_switch stored as 1 and ntf_clock as 8
        // gives six rows with "提醒時間  8" second; with ntf_switch unset (read as -1) or any value
        // but 1, the alarm row is left out and five rows remain. Clicks dispatch on item type, not
        // a fixed position, so the missing row shifts nothing.
        optionList = mutableListOf()
        // VIP 特權
        optionList.add(ProfileOptionAdapter.OptionItem(ProfileOptionAdapter.Type.VIP, "VIP特權", ""))

        // 提醒時間：只有在通知開關為 1 時才顯示
        val switchStatus = PrefsHelper.getInt(this, "ntf_switch", -1)
        if (switchStatus == 1) {
            // 21 is used when no clock hour has been saved.
            val clock = PrefsHelper.getInt(this, "ntf_clock", 21)
            optionList.add(ProfileOptionAdapter.OptionItem(ProfileOptionAdapter.Type.ALARM, "提醒時間  $clock", ""))
        }
        // 常見問題
        optionList.add(ProfileOptionAdapter.OptionItem(ProfileOptionAdapter.Type.QA, "常見問題", ""))

        // 聯絡我們
        optionList.add(ProfileOptionAdapter.OptionItem(ProfileOptionAdapter.Type.CONTACT_US, "聯絡我們", ""))

        // 序號兌換
        optionList.add(ProfileOptionAdapter.OptionItem(ProfileOptionAdapter.Type.COUPON, "序號兌換", ""))

        // 幫作者打氣
        optionList.add(ProfileOptionAdapter.OptionItem(ProfileOptionAdapter.Type.PLAY_STORE, "幫作者打氣", ""))

        // A new adapter on every call; callers must follow with bindOptionClicks to restore the
        // click listener.
        optionAdapter = ProfileOptionAdapter(this, optionList)
        // 列表項目區域的方向為 VERTICAL
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        binding.rvOption.layoutManager = linearLayoutManager
        binding.rvOption.adapter = optionAdapter
        // Turns off the RecyclerView's own nested scrolling so scrolling is left to its parent.
        binding.rvOption.isNestedScrollingEnabled = false

        optionAdapter.notifyDataSetChanged()
    }

    /**
     * Order matters: styling and resetUserViews run before loadUserData, so a logged-in user's
     * values replace the zeroed point fields rather than the other way round.
     */
    private fun initPage() {
        applyTopicStyle()
        resetUserViews()

        bannerData = ArrayList()
        bannerItems = ArrayList()
        // Banner adapter over bannerItems, which starts empty; each bound item gets its image and
        // title from the overrides below.
        bannerAdapter = object : BannerAdapter<BannerItem>(bannerItems) {
            override fun bindImage(view: ImageView?, item: BannerItem?) {
                // Binding is skipped when either the view or the item is null.
                if (view == null || item == null) return
                //設定圖片撐開指定寬高
                view.scaleType = ImageView.ScaleType.FIT_XY
                Glide.with(this@ProfileActivity)
                    .load(item.imageUrl)
                    .error(null as Drawable?)
                    .placeholder(null as Drawable?)
                    .into(view)
            }

            override fun bindTitle(view: TextView?, item: BannerItem?) {
                if (view == null || item == null) return
                //設定文字
                view.text = item.title
            }
        }

        // 顯示廣告
        val adRequest: AdRequest = AdRequest.Builder().build()
        // Starts an ad load with a default request; the ad view handles the result itself.
        binding.adView.loadAd(adRequest)

        // 取得USER資料
        loadUserData()
        // 建立選項列表
        initOptionList()
        // 顯示社群icon
        initCommunityGrid()
        // 優質app推薦
        initAppGrid()
    }

    /**
     * 向訂閱服務查詢目前會員是否為VIP
     */
    private fun checkLoginStatus() {
        // The billing callback reports a result string. For "isVip" the MULTI_PLAN expiry date and
        // the current permission mode go to showVipEndDate; "notVip" switches to the non-VIP
        // layout; "resendCoupon" and any other value change nothing. View updates are posted with
        // runOnUiThread so they happen on the main thread whatever thread the callback uses.
        VipBillingHelper.checkVipStatus(this, false) { result, data ->
            when (result) {
                "isVip" -> {
                    val vipData: String =
                        PrefsHelper.getString(this, "subscribe_datas", "")
                    val permissionMode = MemberHelper.getPermissionMode(this)
                    val arrayOfList =
                        arrayOf(
                            MemberHelper.getExpiryDate(
                                this,
                                MemberHelper.MemberPermissionMode.MULTI_PLAN
                            )
                        )
                    runOnUiThread {
                        showVipEndDate(
                            arrayOfList[0],
                            permissionMode
                        )
                    }
                }

                "notVip" -> {
                    runOnUiThread { showNotVip() }
                }

                "resendCoupon" -> {
                }

                else -> {
                }
            }
        }
    }

    /**
     * 點「序號兌換」→ 序號兌換功能
     * 已登入：訪問API，成功則顯示恭喜視窗並刷新使用者資料，失敗則顯示「序號錯誤」
     * 未登入：顯示「請先登入」
     */
    private fun onCouponClick() {
        val isLogin: Boolean = MemberHelper.isLoggedIn(this)

        if (isLogin) {
            // A member that already has any plan is stopped here with the already-VIP toast,
            // before the code dialog opens.
            val hasPlan: Boolean = MemberHelper.hasPlan(this)
            if (hasPlan) {
                SupportUtils.showToastCentered(this, (getString(R.string.msg_alreadyVIP)))
                return
            }

            ReminderDialogs.showVipInputDialog(this, object : CouponCallback {
                override fun onCodeEntered(inputCode: String) {
                    val token = MemberHelper.getUserToken(this@ProfileActivity)
                    // Sends the user's token with the entered code; the result boolean picks
                    // between the congratulation dialog and the code-error toast.
                    ServerApi.redeemCoupon(
                        this@ProfileActivity,
                        token,
                        inputCode
                    ) { result, data ->
                        if (result) {
                            runOnUiThread {
                                CongratulationDialog.showCongratulation(this@ProfileActivity,
                                    object : DialogCallback2 {
                                        // Both buttons only close the dialog; the profile refresh
                                        // happens separately through loadUserData below.
                                        override fun onConfirm() {
                                        }

                                        override fun onCancel() {
                                        }
                                    })
                            }
                            //兌換成功，重新抓取使用者資料
                            loadUserData()
                        } else {
                            runOnUiThread {
                                SupportUtils.showToastCentered(
                                    this@ProfileActivity,
                                    (getString(R.string.msg_couponCodeError))
                                )
                            }
                        }
                    }
                }
            })

        } else {
            SupportUtils.showToastCentered(this, (getString(R.string.msg_plz_login)))
        }
    }

    /**
     * 打開登入頁
     */
    private fun openLogin() {
        // Request code 10009 comes back in onActivityResult, which reloads user data once the
        // login screen returns.
        ActivityNavigator.navigate(
            this, LoginActivity::class.java,
            Bundle(), 10009
        )
    }

    /**
     * 點「設定」按鈕 → SettingActivity
     */
    private fun openSettings() {
        // Request code 10004 lets onActivityResult forward settings results to this screen's
        // caller or rebuild the option list.
        ActivityNavigator.navigate(
            this, SettingActivity::class.java,
            Bundle(), 10004
        )
    }

    /**
     * 點「VIP 特權」選項 → VIP 特權方案頁
     */
    private fun openVipDescription() {
        // Request code 10008 has no branch in onActivityResult, so returning from this page
        // changes nothing here.
        ActivityNavigator.navigate(
            this, VipDescriptionActivity::class.java,
            Bundle(), 10008
        )
    }


    /**
     * 以內建網頁打開 常見問題
     */
    private fun openFaq() {
        // WebActivity reads its title and URL from the KEYS_TITLE and KEYS_URL extras, the same
        // keys the community fallbacks fill.
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra(
            "KEYS_TITLE",
            getString(R.string.setting_listData_faq)
        )
        intent.putExtra(
            "KEYS_URL",
            "https://www.service.example/faqs/faq?agent=app"
        )
        startActivity(intent)
    }

    /**
     * 取得APP推薦清單(名稱、Icon、連結)，解析完成後呼叫 refreshPromoGrid() 刷新畫面
     */
    private fun loadPromoApps() {
        // A new empty list is assigned before the request starts, so initAppGrid can hand it to
        // the adapter right away.
        appList = mutableListOf<PromoAppsItem>()
        val activity: ProfileActivity = this
        HttpHelper2.getAsync(
            "https://www.service.example" + "/common-api/promo-app?os=android&package=" + "money.com.piggybank",
            ""
        ) { successful: Boolean, result: String ->
            if (successful) {
                try {
                    val succeed = JSONObject(result)
                    // Any statusCode other than 200 leaves the list empty and the grid unchanged.
                    if (succeed.getInt("statusCode") == 200) {
                        val apps = succeed.getJSONArray("apps")
                        val items = mutableListOf<PromoAppsItem>()
                        // Items are built in a local list and added only after the loop, so a JSON
                        // error in any entry drops the whole batch instead of showing part of it.
                        for (i in 0 until apps.length()) {
                            val temp = apps[i].toString()
                            val title = JSONObject(temp).getString("title")
                            val image = JSONObject(temp).getString("icon")
                            val link = JSONObject(temp).getString("link")
                            // The icon is fetched inside the HTTP callback, so each app's bitmap
                            // is ready before the item reaches the UI thread.
                            val bitmap = BitmapLoader.download(image)
                            items.add(PromoAppsItem(bitmap, title, link, false))
                        }

                        // Items are collected on the callback's thread. Adding them to the list,
                        // notifying the adapter and resizing happen on the UI thread.
                        runOnUiThread {
                            appList.addAll(items)
                            // Refreshes, resizes and wires clicks on the grid once the new items
                            // are in the list.
                            refreshPromoGrid(activity)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    ErrorReporter.getInstance().log(e.toString())
                }
            }
        }
    }

    /**
     * 觀察VIP狀態的變化
     */
    private fun observeVipState() {
        // LiveData delivers values only while this activity is at least started and removes the
        // observer when it is destroyed; each value goes to updateVipState.
        SubscribeHelper.secondaryLiveData.observe(this@ProfileActivity) { isVip ->
            updateVipState(
                isVip
            )
        }
    }

    /**
     * Zeroes the point texts and hides both point blocks with INVISIBLE, which keeps their layout
     * space so the page doesn't shift when loadUserData shows them again.
     */
    private fun resetUserViews() {
        binding.tvPointNow.text = "0"
        binding.tvPointExpire.text = "0"
        binding.tvPointExpireDescription.text = ""
        binding.clPointNow.visibility = View.INVISIBLE
        binding.clPointExpire.visibility = View.INVISIBLE
    }


    /**
     * 依推薦App數量計算 gvApps 的高度(每列3個)
     */
    private fun resizePromoGrid() {
        // Rows are size / 3 rounded up: 7 apps give 7 / 3 = 2 with remainder 1, so 3 rows. Height
        // = first cell's measured height × rows + 5dp twice + verticalSpacing × rows + 20px. With
        // 200px cells, 5dp = 10px and 8px spacing: 600 + 20 + 24 + 20 = 664px. With no more apps
        // than numColumns, the layout height is left as it is.
        try {
            if (appList.size <= binding.gvApps.numColumns) return
            var rows = appList.size / 3
            if (appList.size % 3 != 0) {
                rows++
            }

            val listAdapter = appAdapter
            val gridView: GridView = binding.gvApps
            val listItem = listAdapter.getView(0, null, gridView)
            // measure(0, 0) passes unspecified size specs, so the first cell reports its natural
            // height, which then stands in for every row.
            listItem.measure(0, 0)
            var totalHeight = listItem.measuredHeight * rows

            val margin = 5
            totalHeight += DensityUtils.dpToPx(this, margin) * 2
            totalHeight += binding.gvApps.verticalSpacing * rows

            totalHeight += 20
            val params = binding.gvApps.layoutParams
            params.height = totalHeight
            binding.gvApps.layoutParams = params
        } catch (ex: Exception) {
            // Any failure while measuring or sizing is logged and the grid keeps its current
            // height.
            ex.printStackTrace()
            ErrorReporter.getInstance().log(ex.toString())
        }
    }

    /**
     * 將優質app推薦清單套用到畫面上，並且點擊Cell時會打開該網址
     */
    private fun refreshPromoGrid(activity: ProfileActivity) {
        // Called on the UI thread from loadPromoApps; each call sets the click listener again,
        // replacing the previous one.
        appAdapter.notifyDataSetChanged()
        // 計算並設置appGrid尺寸大小
        resizePromoGrid()
        // 當appGrid被點到時 → 打開該App連結
        binding.gvApps.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                onPromoAppClick(
                    activity,
                    parent,
                    view,
                    position,
                    id
                )
            }
    }

    /**
     * 點到某個 優質app推薦清單 → 以瀏覽器打開該網址
     */
    private fun onPromoAppClick(
        self: ProfileActivity,
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // position indexes appList, the same list the adapter was built on, so grid order and list
        // order match.
        SupportUtils.openUrlInBrowser(self, appList[position].link)
    }

    /**
     * Makes the email and point texts visible; loadUserData shows their containing blocks.
     */
    private fun showUserViews() {
        binding.tvEmail.visibility = View.VISIBLE
        binding.tvPointNow.visibility = View.VISIBLE
        binding.tvPointNowDescription.visibility = View.VISIBLE
        binding.tvPointExpire.visibility = View.VISIBLE
        binding.tvPointExpireDescription.visibility = View.VISIBLE
    }

    /**
     * Applies one of three layouts by permission mode. EMPTY hides settings and the expiry date
     * and restores the default avatar. MULTI_PLAN shows the banner and fills the expiry text but
     * keeps it invisible. MULTI_PLAN_90 shows both. Any other mode, or null, leaves the views
     * unchanged.
     */
    private fun showVipEndDate(
        endDate: String,
        permissionMode: MemberHelper.MemberPermissionMode?
    ) {
        if (permissionMode == MemberHelper.MemberPermissionMode.EMPTY) {
            binding.llSetting.visibility = View.INVISIBLE
            binding.tvVipExpiredDate.visibility = View.INVISIBLE
            binding.civAvatar.setImageResource(R.drawable.userpic_person)
        } else if (permissionMode == MemberHelper.MemberPermissionMode.MULTI_PLAN) {
            binding.llSetting.visibility = View.INVISIBLE
            binding.llBanner.visibility = View.VISIBLE
            binding.tvVipExpiredDate.visibility = View.INVISIBLE
            binding.tvVipExpiredDate.text =
                String.format("VIP到期日：$endDate")
        } else if (permissionMode == MemberHelper.MemberPermissionMode.MULTI_PLAN_90) {
            binding.llSetting.visibility = View.INVISIBLE
            binding.llBanner.visibility = View.VISIBLE
            binding.tvVipExpiredDate.visibility = View.VISIBLE
            binding.tvVipExpiredDate.text =
                String.format("VIP到期日：$endDate")
        }
    }

    /**
     * 非VIP
     */
    private fun showNotVip() {
        // Shared by checkLoginStatus and showLoggedOutState. clPointExpire is made visible here,
        // and in the logged-out path resetUserViews then hides it again.
        binding.llSetting.visibility = View.INVISIBLE
        binding.llBanner.visibility = View.INVISIBLE
        binding.tvVipExpiredDate.visibility = View.INVISIBLE
        binding.clPointExpire.visibility = View.VISIBLE
    }

    /**
     * 未登入
     */
    private fun showLoggedOutState() {
        showNotVip()
        binding.tvEmail.visibility = View.INVISIBLE
        binding.civAvatar.setImageResource(R.drawable.userpic_person)
        resetUserViews()
    }

    /**
     * Must run after every initOptionList, since each call creates a new adapter without a
     * listener.
     */
    private fun bindOptionClicks() {
        optionAdapter.listener = ItemClickListener { view, position -> onOptionClick(this, view, position) }
    }

    /**
     * Looks up the row by position in the current optionList and dispatches on its type; an
     * out-of-range position throws and is logged by the catch.
     */
    private fun onOptionClick(activity: ProfileActivity, view: View, position: Int) {
        try {
            val item = optionList[position]
            when (item.type) {
                ProfileOptionAdapter.Type.VIP -> openVipDescription()
                ProfileOptionAdapter.Type.ALARM -> showAlarmDialog()
                ProfileOptionAdapter.Type.QA -> openFaq()
                ProfileOptionAdapter.Type.CONTACT_US -> openContactUs()
                ProfileOptionAdapter.Type.COUPON -> onCouponClick()
                ProfileOptionAdapter.Type.PLAY_STORE -> InAppReviewHelper.openPlayStore(activity)
                else -> {}
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            ErrorReporter.getInstance().log(ex.toString())
        }
    }

    /**
     * The message joins the first text part, the service mail address and the second part in that
     * order; the dialog also gets the contact URL resource.
     */
    private fun openContactUs() {
        val title: String = getString(R.string.setting_listData_contact_us)
        val serviceMail: String = getString(R.string.service_mail_address)
        val partOne: String = getString(R.string.msg_contactUs_dscp_part_1)
        val partTwo: String = getString(R.string.msg_contactUs_dscp_part_2)
        val messageStr = partOne + serviceMail + partTwo
        val message = SpannableString(messageStr)
        PlanDialogs.showMessageDialog(
            this@ProfileActivity,
            getString(R.string.url_contac_us),
            title,
            message
        )
    }

    /**
     * onTimeSet confirms the saved hour with a toast; onSwitchChanged needs a rebuild because
     * whether the alarm row appears depends on ntf_switch.
     */
    private fun showAlarmDialog() {
        ReminderDialogs.showNotificationDialog(this@ProfileActivity,
            object : AlarmDialogCallback {
                override fun onTimeSet() {
                    showAlarmToast()
                }

                override fun onSwitchChanged() {
                    // 提醒設定改變後重建選項列表
                    initOptionList()
                    bindOptionClicks()
                }

                override fun onDismiss() {
                }
            })
    }

    /**
     * Requests the wallet with the user token. On success the point count is stored under "point".
     * The expiry text is the stored "expired_time" string when one exists, otherwise "到期日期"
     * followed by the server timestamp converted by DateHelper.toRocDate. A failed request shows
     * the network warning; a missing field raises JSONException, which is logged and leaves the
     * views as they were.
     */
    private fun loadPoints() {
        try {
            val activity: ProfileActivity = this
            ServerApi.fetchWallet(
                MemberHelper.getUserToken(this)
            ) { successful, result ->
                try {
                    if (successful) {
                        val point = result.getInt("point")
                        val expiredPoint = result.getInt("expired_point")
                        val expiredTime = result.getLong("expired_time")

                        PrefsHelper.putInt(applicationContext, "point", point)
                        val expired = PrefsHelper.getString(
                            applicationContext, "expired_time",
                            "到期日期" + DateHelper.toRocDate(expiredTime)
                        )
                        runOnUiThread {
                            showPoints(
                                point,
                                expiredPoint,
                                expired
                            )
                        }
                    } else {
                        runOnUiThread { activity.showNetworkError() }
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                    ErrorReporter.getInstance().log(ex.toString())
                }
            }
        } catch (ex: java.lang.Exception) {
            // Catches anything thrown while the request is being started; inside the callback only
            // JSONException is caught.
            ex.printStackTrace()
            ErrorReporter.getInstance().log(ex.toString())
        }
    }

    /**
     * The expiry line may be null and is set as given.
     */
    private fun showPoints(point: Int, expiredPoint: Int, expired: String?) {
        val pointStr: String = SupportUtils.formatWithCommas(point)
        binding.tvPointNow.text = pointStr
        binding.tvPointExpire.text = SupportUtils.formatWithCommas(expiredPoint)
        binding.tvPointExpireDescription.text = expired
    }

    private fun showNetworkError() {
        SupportUtils.showToastSafely(this, getString(R.string.msg_warn_network_is_bad))
    }

    /**
     * msg_toast_alarm is used as a format string filled with the stored hour, 21 when none is
     * saved.
     */
    private fun showAlarmToast() {
        // 顯示提醒時間的提示訊息
        val alarmTime = PrefsHelper.getInt(this, "ntf_clock", 21)
        var alarmMsg: String = this.getString(R.string.msg_toast_alarm)
        alarmMsg = String.format(alarmMsg, alarmTime)
        SupportUtils.showToastSafely(this, alarmMsg)
        // 清除上次通知的時間
        PrefsHelper.putString(this, "ntf_last_ntf", "")
    }


    /**
     * For a logged-in user, copies the login fields from the default SharedPreferences into a new
     * UserPrefs, picks the client id by login type, loads the avatar, then starts the VIP and
     * wallet checks. A logged-out user gets showLoggedOutState instead.
     */
    private fun loadUserData() {
        val isLogin: Boolean = MemberHelper.isLoggedIn(this)
        if (isLogin) {
            userData = UserPrefs()
            val prefs: SharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this)
            userData.userId = prefs.getString("user_id", "")
            userData.name = prefs.getString("name", "")
            userData.email = prefs.getString("email", "")
            userData.userToken = prefs.getString("user_token", "")
            userData.loginType = prefs.getString("login_type", "")
            // A stored login_type of "abc" gives a tag of "id_abc".
            userData.loginTypeTag = "id_" + prefs.getString("login_type", "")

            // clientId 依據登入類型而異
            val loginType = userData.loginType
            // A login type equal to platform_gp maps to server_client_id, one equal to platform_fb
            // maps to facebook_app_id, and any other value, empty included, maps to
            // money_acc_app_id.
            if (loginType == getString(R.string.platform_gp)) {
                userData.clientId = getString(R.string.server_client_id)
            } else if (loginType == getString(R.string.platform_fb)) {
                userData.clientId = getString(R.string.facebook_app_id)
            } else {
                userData.clientId = getString(R.string.money_acc_app_id)
            }
            userData.avatarUrl = prefs.getString("avatar", "")
            loadAvatar()
            // The email is shortened through SupportUtils.truncate with a limit of 22.
            binding.tvEmail.text = SupportUtils.truncate(userData.email, 22) //電子郵件
            binding.clPointNow.visibility = View.VISIBLE
            binding.clPointExpire.visibility = View.VISIBLE
            binding.tvEmail.visibility = View.VISIBLE

            // A locally active secondary serial shows the subscriber layout at once; otherwise
            // checkLoginStatus asks the billing service.
            updateVipState(SubscribeHelper.isSecondarySerialActive())
            loadPoints()
            showUserViews()
        } else {
            showLoggedOutState()
        }
    }

    /**
     * Loads the avatar URL as a bitmap into civAvatar, showing the default user picture until it
     * arrives.
     */
    private fun loadAvatar() {
        val loadAvatar =
            Glide.with(this).asBitmap()
        loadAvatar.load(userData.avatarUrl).placeholder(R.drawable.userpic_person).into(
            binding.civAvatar
        )
    }

    /**
     * 6601, 6604 and 10009 (the login screen started by openLogin) reload user data. For 6602,
     * result -21 closes this page and -20 is passed back to the caller before closing; other
     * results are ignored. Request codes without a branch, such as 10008, do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            6601 -> {
                loadUserData()
            }
            6602 -> if (resultCode == -21) {
                finish()
            } else if (resultCode == -20) {
                setResult(-20, Intent())
                finish()
            }
            6604 -> {
                loadUserData()
            }
            10009 -> {
                loadUserData()
            }
            // Results -1003 and -1002 are passed on to this screen's caller before finishing;
            // RESULT_OK (-1) rebuilds the option list; anything else is ignored.
            10004 -> // SettingActivity
                if (resultCode == -1003) {
                    setResult(resultCode); finish()
                } else if (resultCode == -1002) {
                    setResult(resultCode);finish()
                } else if (resultCode == -1) {
                    // 設定有異動，重建選項列表
                    initOptionList()
                    bindOptionClicks()
                }
        }
    }

    /**
     * Delegates to the default behaviour; onBackClick routes the back button through here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates activity_profile through data binding; every later step reads views through
        // binding, so this must come first.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_profile)
        vipTracker = WaitDialog(this)

        checkIntent()

        initPage()

        bindClickListeners()
        // Registered after initPage, so later VIP changes can override the state loadUserData set.
        observeVipState()

    }

    /**
     * true shows the subscriber layout directly; false doesn't assume non-VIP but calls
     * checkLoginStatus, which can still find a VIP membership.
     */
    private fun updateVipState(VIP: Boolean) {
        if (VIP) {
            showVipActive() //將有訂閱者畫面更新
        } else {
            checkLoginStatus()
        }
    }

    /**
     * 訂閱用戶
     */
    private fun showVipActive() {
        // Subscriber layout: settings button visible, banner and expiry date hidden.
        binding.llSetting.visibility = View.VISIBLE
        binding.llBanner.visibility = View.INVISIBLE
        binding.tvVipExpiredDate.visibility = View.INVISIBLE
    }

    /**
     * Reads the stored topic, then for Default or Darker sets the background, tints the back and
     * settings icons and recolours the six text views with one colour; any other topic keeps the
     * layout's own colours.
     */
    private fun applyTopicStyle() {
        topic = TopicStyleHelper.loadTopicStyle(this@ProfileActivity)

        when (topic) {
            TopicStyleHelper.TOPIC.Default -> {
                binding.svBg.setBackgroundResource(R.drawable.gradient_square_default)
                TopicStyleHelper.tintImageView(this, binding.ivBack, R.color.style_default_calendar_red_light_0)
                TopicStyleHelper.tintImageView(this,
                    binding.ivSetting,
                    R.color.style_default_calendar_red_light_0
                )
                val customColor = resources.getColor(R.color.style_default_calendar_red_light_0)
                binding.tvEmail.setTextColor(customColor)
                binding.tvVipExpiredDate.setTextColor(customColor)
                binding.tvPointNow.setTextColor(customColor)
                binding.tvPointNowDescription.setTextColor(customColor)
                binding.tvPointExpire.setTextColor(customColor)
                binding.tvPointExpireDescription.setTextColor(customColor)
            }
            TopicStyleHelper.TOPIC.Darker -> {
                binding.svBg.setBackgroundResource(R.drawable.gradient_square_darker)
                TopicStyleHelper.tintImageView(this,
                    binding.ivBack,
                    R.color.style_darker_calendar_bg_gradient_start
                )
                TopicStyleHelper.tintImageView(this,
                    binding.ivSetting,
                    R.color.style_darker_calendar_bg_gradient_start
                )
                val customColor =
                    resources.getColor(R.color.style_darker_calendar_bg_gradient_start)
                binding.tvEmail.setTextColor(customColor)
                binding.tvVipExpiredDate.setTextColor(customColor)
                binding.tvPointNow.setTextColor(customColor)
                binding.tvPointNowDescription.setTextColor(customColor)
                binding.tvPointExpire.setTextColor(customColor)
                binding.tvPointExpireDescription.setTextColor(customColor)
            }
            else -> Unit
        }
    }

    /**
     * loadPromoApps must run first because it assigns appList, which the adapter below is built
     * on; its results are added to that list when the request completes.
     */
    private fun initAppGrid() {
        loadPromoApps()
        val inflater =
            getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        appAdapter = PromoAppsAdapter(appList, inflater)
        binding.gvApps.adapter = appAdapter
        appAdapter.notifyDataSetChanged()
    }

    /**
     * 顯示社群icon，點選後打開對應的社群頁面
     */
    private fun initCommunityGrid() {
        // Three entries in the order Facebook, Line, 存錢公社, which are grid positions 0 to 2 in
        // onCommunityItemClick.
        communityList = mutableListOf()
        communityList.add(ProfileCommunityGridViewAdapter.GridItem(ProfileCommunityGridViewAdapter.Type.FACEBOOK, "Facebook"))
        communityList.add(ProfileCommunityGridViewAdapter.GridItem(ProfileCommunityGridViewAdapter.Type.LINE, "Line"))
        communityList.add(ProfileCommunityGridViewAdapter.GridItem(ProfileCommunityGridViewAdapter.Type.PIGGY, "存錢公社"))

        val inflater =
            getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        communityAdapter = ProfileCommunityGridViewAdapter(this, inflater, communityList)
        binding.gvCommunity.adapter = communityAdapter
        communityAdapter.notifyDataSetChanged()

        val activity: ProfileActivity = this
        binding.gvCommunity.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                onCommunityItemClick(
                    activity,
                    parent,
                    view,
                    position,
                    id
                )
            }
    }

    /**
     * Maps the tapped position to its entry and hands the matching address to IntentUtils.openUrl.
     * Each callback passes the prepared WebActivity intent to a companion function, which sets the
     * title and the returned URL and starts it.
     */
    private fun onCommunityItemClick(
        activity: ProfileActivity,
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        val item: ProfileCommunityGridViewAdapter.GridItem = communityList[position]
        // 無法直接開啟時，改以內建網頁打開回傳的網址
        val data = Intent(activity, WebActivity::class.java)

        when (item.type) {
            ProfileCommunityGridViewAdapter.Type.FACEBOOK -> IntentUtils.openUrl(
                activity,
                "https://www.facebook.com/examplepage/"
            ) { error, url -> onFacebookLinkReady(data, activity, error, url) }
            ProfileCommunityGridViewAdapter.Type.LINE -> IntentUtils.openUrl(
                activity,
                "https://line.me/R/ti/p/@exampleid#examplegroup"
            ) { error, url -> onLineLinkReady(data, activity, error, url) }
            ProfileCommunityGridViewAdapter.Type.PIGGY -> IntentUtils.openUrl(
                activity,
                "https://www.facebook.com/groups/100000000000000"
            ) { error, url -> onLinkReady(data, activity, error, url) }

            ProfileCommunityGridViewAdapter.Type.TELEGRAM -> SupportUtils.showToastSafely(activity, "???")
            else -> {}
        }

    }

}
