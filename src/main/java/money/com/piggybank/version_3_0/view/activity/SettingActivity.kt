/*
 * Runs the settings screen: a fixed list of cells whose clicks are dispatched by cell type to
 * dialogs, other screens or account actions. onCreate must bind the layout first, because
 * setupList and setupListeners both read from binding. initTopicAndVip loads the saved topic and,
 * only for logged-in users, asks the billing helper for VIP status through a callback that updates
 * isVip. The screen closes with a result code that tells the caller why: RESULT_OK for back, -1003
 * after a topic change, -1002 after logout. A hidden gesture on the toolbar title backs up the
 * database.
 */
package money.com.piggybank.version_3_0.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import callback.DialogCallback2
import app.databinding.ListBinding
import app.dialog.AlertDialogHelper
import app.dialog.PasswordDialogFragment
import app.dialog.TopicSwitchDialog
import app.dialog.VipUpgradeDialog
import log.ErrorReporter
import money.com.piggybank.R
import money.com.piggybank.activity.WebActivity
import money.com.piggybank.dialog.PlanDialogs
import money.com.piggybank.dialog.PrivacyDialogHelper
import money.com.piggybank.helper.AnalyticsHelper
import money.com.piggybank.helper.MemberHelper
import money.com.piggybank.helper.SnackbarHelper
import money.com.piggybank.helper.VipBillingHelper
import money.com.piggybank.model.UserPrefs
import money.com.piggybank.version_3_0.helper.PasswordInputType
import money.com.piggybank.version_3_0.helper.PasswordProtectHelper
import money.com.piggybank.version_3_0.helper.SubscribeHelper
import money.com.piggybank.version_3_0.helper.TopicStyleHelper
import money.com.piggybank.version_3_0.helper.TopicStyleHelper.TOPIC
import money.com.piggybank.version_3_0.view.adapter.SettingListAdapter
import money.com.piggybank.version_3_0.view.adapter.SettingListAdapter.ActionType
import money.com.piggybank.version_3_0.view.adapter.SettingListAdapter.CellItem
import money.com.piggybank.version_3_0.view.adapter.SettingListAdapter.CellType
import money.com.piggybank.version_3_0.view.dialog.HighlightButton
import app.support.PrefsHelper
import app.support.SupportUtils

class SettingActivity : AppCompatActivity(), PasswordDialogFragment.PasswordDialogListener {

    lateinit var binding: ListBinding
    private var topic: TOPIC = TopicStyleHelper.TOPIC.Default
    /**
     * These two fields drive the hidden backup gesture. A long press sets longPressArmed, and taps
     * on the title increase tapCount.
     */
    private var longPressArmed = false
    private var tapCount = 0
    /**
     * Starts false and only becomes true when the VIP callback reports "isVip". Until that
     * callback runs, the TOPIC cell treats the user as non-VIP.
     */
    private var isVip = false
    private lateinit var listObjects: MutableList<CellItem>
    private lateinit var listAdapter: SettingListAdapter

    companion object {
        private val TAG = SettingActivity::class.java.simpleName
    }

    /**
     * The calls must stay in this order: the layout binding comes first, then the list, then the
     * listeners that use listAdapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_setting_3_0)
        initTopicAndVip()
        setupList()
        setupListeners()
    }

    /**
     * Only Default and Darker are saved. Any other TOPIC value leaves the stored style unchanged.
     */
    private fun changeTopicStyle(topic: TOPIC) {
        "changeTopicStyle: ${TopicStyleHelper.getTopicKey(topic)}"
        when (topic) {
            TOPIC.Default -> TopicStyleHelper.saveTopicStyle(this, TOPIC.Default)
            TOPIC.Darker -> TopicStyleHelper.saveTopicStyle(this, TOPIC.Darker)
            else -> {}
        }
    }

    /**
     * Sets isVip only for "isVip" and "notVip". The "resendCoupon" result and any other result
     * leave it at its current value.
     */
    fun requestVipStatus() {
        VipBillingHelper.checkVipStatus(this, false) { result, _ ->
            "result: $result"
            when (result) {
                "isVip" -> {
                    PrefsHelper.getString(this, MemberHelper.SUBSCRIBE_DATAS, "")
                    MemberHelper.getPermissionMode(this)
                    MemberHelper.getExpiryDate(this, MemberHelper.MemberPermissionMode.MULTI_PLAN)
                    isVip = true
                }
                "notVip" -> isVip = false
                "resendCoupon" -> {}
                else -> "onResult: #-ERROR: result $result"
            }
        }
    }

    fun initTopicAndVip() {
        topic = TopicStyleHelper.loadTopicStyle(this)
        // Guests never trigger the billing check, so isVip stays false for them.
        if (MemberHelper.isLoggedIn(this)) {
            requestVipStatus()
        }
    }

    /**
     * The cells are added in display order. The click handler reads each cell's type back through
     * listAdapter.getItem(position).
     */
    fun setupList(){
        listObjects = mutableListOf()
        listObjects.add(CellItem(CellType.SKIP_SAVE_TEACH, ActionType.SWITCH))
        listObjects.add(CellItem(CellType.SKIP_APP_REMIND, ActionType.SWITCH))
        listObjects.add(CellItem(CellType.SAVE_REMIND, ActionType.SWITCH))
        listObjects.add(CellItem(CellType.TOPIC, ActionType.NEXT))
        listObjects.add(CellItem(CellType.PASSWORD, ActionType.NEXT))
        listObjects.add(CellItem(CellType.PRIVACY, ActionType.NEXT))
        listObjects.add(CellItem(CellType.LOG_OUT, ActionType.NONE))

        listAdapter = SettingListAdapter(this, getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater, listObjects)
        binding.listView.adapter = listAdapter
        listAdapter.notifyDataSetChanged()
    }

    fun setupListeners(){
        val activity = this
        binding.toolbar.binding.clBack.setOnClickListener {
            // Ignores rapid repeat clicks so that the event is not logged twice and finish is not
            // called twice.
            if (SupportUtils.isDoubleClick()) return@setOnClickListener
            AnalyticsHelper.logEvent(activity, "設定頁-使用左上back")

            setResult(Activity.RESULT_OK)
            finish()
        }

        // 備份資料庫
        binding.toolbar.binding.tvTitle.setOnClickListener {
            // tapCount goes up on every tap, even before the title is armed. Three taps, then a
            // long press, then two more taps gives tapCount 5 and starts a backup.
            ++tapCount
            // Both counters reset after each backup, so the next backup needs a new long press and
            // at least five more taps.
            if (longPressArmed && tapCount >= 5) {
                longPressArmed = false      // 每次備份前須重新長按
                tapCount = 0
                SupportUtils.backupDatabase(activity)
            }
        }
        binding.toolbar.binding.tvTitle.setOnLongClickListener {
            longPressArmed = true
            // Returning true consumes the long press.
            true
        }

        // Shows the installed app's version name with a "v" prefix, read from the package manager.
        binding.toolbar.binding.setDescription("v${packageManager.getPackageInfo(packageName, 0).versionName}")
        
        binding.listView.setOnItemClickListener { _, _, i, _ ->
            if (SupportUtils.isDoubleClick()) return@setOnItemClickListener
            when (listAdapter.getItem(i).cellType) {
                CellType.TOPIC -> {
                    // Both TOPIC and PASSWORD first require isSecondarySerialActive and show the
                    // upgrade dialog if it is inactive. TOPIC also checks isVip after that.
                    if (!SubscribeHelper.isSecondarySerialActive()) {
                        VipUpgradeDialog.showVipUpgradeDialog(this)
                        return@setOnItemClickListener
                    }
                    if (isVip) {
                        TopicSwitchDialog(activity, object : TopicSwitchDialog.OnResultListener {
                            override fun onResult(confirmed: Boolean, option: TopicStyleHelper.TOPIC) {
                                // A confirmed choice is saved, and the screen closes with -1003.
                                // Cancelling keeps the screen open and only shows the option's key
                                // in a snackbar.
                                if (confirmed) {
                                    changeTopicStyle(option)
                                    setResult(-1003)
                                    finish()
                                }
                                else {
                                    SnackbarHelper.showSnackbar(activity, "使用主題: ${TopicStyleHelper.getTopicKey(option)}")
                                }
                            }
                        })
                        .show()
                    } else {
                        SnackbarHelper.showSnackbar(activity, "本功能 僅限Vip用戶")
                    }
                }
                CellType.PASSWORD -> {
                    if(!SubscribeHelper.isSecondarySerialActive()){
                        VipUpgradeDialog.showVipUpgradeDialog(this)
                        return@setOnItemClickListener
                    }
                    // If protection is already on, the user goes to the management screen. If not,
                    // the user sets a new password directly, and success returns through
                    // onPasswordCorrect below.
                    if (PasswordProtectHelper.isPasswordProtectActivated()) {
                        // 前往相關功能
                        startActivity(Intent(this, PasswordProtectActivity::class.java))
                    }
                    else {
                        // (不要求輸入舊有密碼，直接開放設定新密碼的窗口)
                        PasswordProtectHelper.showPasswordDialog(supportFragmentManager, PasswordInputType.SET_NEW)
                    }
                }
                CellType.CONTACT_US -> {
                    val title: String = getString(R.string.setting_listData_contact_us)
                    // The contact text is built from three string resources joined together, and
                    // the contact URL is passed to the dialog separately.
                    val contactDescription = getString(R.string.msg_contactUs_dscp_part_1) +
                            getString(R.string.service_mail_address) +
                            getString(R.string.msg_contactUs_dscp_part_2)
                    val description = SpannableString(contactDescription)
                    val urls = getString(R.string.url_contac_us)
                    PlanDialogs.showMessageDialog(this, urls, title, description)
                }
                CellType.QA -> {
                    AnalyticsHelper.logEvent(activity, "設定頁-常見問答(打開)")
                    openFaq()
                }
                CellType.PRIVACY -> {
                    // Both success and failure mark the privacy page as shown. Failure also shows
                    // a toast saying there is no network.
                    PrivacyDialogHelper.showPrivacyDialog(activity, object: DialogCallback2 {
                        override fun onSuccess() {
                            PrefsHelper.putBoolean(activity, "pref_hasBeenShowPrivacyWeb", true)
                        }
                        override fun onFailure() {
                            PrefsHelper.putBoolean(activity, "pref_hasBeenShowPrivacyWeb", true)
                            SupportUtils.showToastSafely(activity, getString(R.string.msg_toast_setting_privacy_without_network))
                        }
                    })
                }
                CellType.LOG_OUT -> {
                    val user = UserPrefs.load(this)
                    // There are four cases. A missing user shows both fields as Empty. A blank
                    // loginType or a blank email shows the email with the method as Empty. A
                    // loginType containing "Google" shows "Google", so "GoogleSignIn" displays as
                    // Google. Any other loginType is shown as it is.
                    val message: String =
                        if (user == null) {
                            """
                            登入帳號：
                            (Empty)
                            登入方式： (Empty)
                            """.trimIndent()
                        } else {
                            if (SupportUtils.isBlank(user.loginType) || SupportUtils.isBlank(user.email)) {
                                """
                                登入帳號：
                                ${user.email}
                                登入方式： (Empty)
                                """.trimIndent()
                            } else {
                                if (user.loginType.contains("Google")) {
                                    """
                                    登入帳號：
                                    ${user.email}
                                    登入方式： Google
                                    """.trimIndent()
                                } else  {
                                    """
                                    登入帳號：
                                    ${user.email}
                                    登入方式： ${user.loginType}
                                    """.trimIndent()
                                }
                            }
                        }

                    // The right-hand confirm button is highlighted. Cancelling only closes the
                    // dialog, while confirming logs the member out and closes the screen with
                    // -1002.
                    AlertDialogHelper.showHighlightDialog(this, "登出", message, HighlightButton.RIGHT,
                        "取消", "確認", object : AlertDialogHelper.DialogButtonListener {
                        override fun onChoice(dialog: AlertDialog, confirmed: Boolean) {
                            // Calls the listener's default onChoice before handling the choice
                            // here.
                            super.onChoice(dialog, confirmed)
                            if (confirmed) {
                                MemberHelper.logout(this@SettingActivity)
                                setResult(-1002)
                                finish()
                            }
                        }
                    })
                }
                else -> {}
            }
        }
    }

    /** 前往常見問答頁 */
    private fun openFaq() {
        // Any exception from building or starting the intent is caught, printed and sent to
        // ErrorReporter, so the settings screen stays open.
        try {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("KEYS_TITLE", getString(R.string.setting_listData_faq))
            intent.putExtra("KEYS_URL", "https://www.service.example/faqs/faq?agent=piggybank")
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.getInstance().log(e.toString())
        }
    }
    
    /**
     * Called through the PasswordDialogListener that this activity implements. After a new
     * password is set, it shows the "set finished" title and content in a message dialog.
     */
    override fun onPasswordCorrect(dialog: DialogFragment) {
        resources.getString(R.string.pw_password_set_finished_title).also { title ->
            resources.getString(R.string.pw_password_set_finished_content).also { content ->
                AlertDialogHelper.showMessageDialog(this@SettingActivity, title, content)
            }
        }
    }
}
