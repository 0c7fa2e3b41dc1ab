/*
 * Acts as the launch screen: it logs the open, advances plan days, then immediately routes the
 * user elsewhere and finishes. If the launch intent carries an "url_v2" extra, the six
 * notification strings are wrapped in an ObjFCMKeyValue and sent to the calendar screen. Otherwise
 * the first launch goes to the introduction and every later one to the calendar. A tap on the root
 * layout runs the same routing as navigateNext.
 */
package money.com.piggybank.version_3_0.view.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.databinding.RootLayoutBinding
import money.com.piggybank.R
import money.com.piggybank.activity.IntroductionAct
import money.com.piggybank.helper.AnalyticsHelper
import money.com.piggybank.helper.PlanDayUpdater
import money.com.piggybank.model.ObjFCMKeyValue
import navigation.ActivityNavigator
import app.support.PrefsHelper
import app.support.SupportUtils

class LaunchActivity : AppCompatActivity() {
    lateinit var binding: RootLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_launch_3_0) as RootLayoutBinding
        AnalyticsHelper.logEvent(this, "開啟頁")
        setListeners()
        // Runs before handleIntent, so plan days are already advanced before the next screen
        // opens.
        initAppState()
        handleIntent()
    }

    fun onStartClick(v: View?) {
        if(SupportUtils.isDoubleClick()) return
        navigateNext()
    }

    /**
     * Only the presence of the "url_v2" key selects the notification path. The other five extras
     * may be absent, in which case they are passed on as null.
     */
    fun handleIntent() {
        if (intent != null) {
            val bundle = intent.extras
            if (bundle == null) {
                navigateNext()
            } else {
                if (bundle.containsKey("url_v2")) {
                    val keyValue = ObjFCMKeyValue(
                            bundle.getString("url_v2"),
                            bundle.getString("webview_title"),
                            bundle.getString("alert_title_v2"),
                            bundle.getString("alert_msg_v2"),
                            bundle.getString("alert_confirm_v2"),
                            bundle.getString("alert_cancel_v2")
                    )
                    openCalendarWithFcm(keyValue)
                } else {
                    navigateNext()
                }
            }
        } else {
            navigateNext()
        }
    }

    fun initAppState() {
        PlanDayUpdater.advancePlanDays(this)
    }

    fun setListeners() {
        binding.rootLayout.setOnClickListener { v -> onStartClick(v) }
    }

    fun openCalendar() {
        val actBundle = Bundle()
        actBundle.putBoolean("isFirstEnter", false)
        // Request code 10001 marks a normal calendar entry, and isFirstEnter is false.
        ActivityNavigator.navigate(this@LaunchActivity, CalendarActivity::class.java, actBundle, 10001)
    }

    fun openCalendarWithFcm(keyValue: ObjFCMKeyValue) {
        val actBundle = Bundle()
        actBundle.putSerializable("fcm_obj_bundle_key", keyValue)
        // Request code 10104 marks the notification path. Unlike navigateNext, it neither sets a
        // transition animation nor clears the first-login flag.
        ActivityNavigator.navigate(this@LaunchActivity, CalendarActivity::class.java, actBundle, 10104)
        finish()
    }

    fun openIntroduction() {
        val actBundle = Bundle()
        actBundle.putBoolean("isFirstEnter", true)
        ActivityNavigator.navigate(this@LaunchActivity, IntroductionAct::class.java, actBundle, 10002)
    }

    fun navigateNext() {
        // The flag defaults to true when it was never stored, so only the first run opens the
        // introduction.
        val isFirstLogin = PrefsHelper.getBoolean(this, "first_login", true)
        if (isFirstLogin) {
            openIntroduction()
        } else {
            openCalendar()
        }
        // Cleared after either branch, so every later launch opens the calendar.
        PrefsHelper.putBoolean(this, "first_login", false)
        overridePendingTransition(R.anim.pop_break, R.anim.alpha_down)
        // Finishing keeps the launch screen out of the back stack.
        finish()
    }

    companion object {
        private val TAG = LaunchActivity::class.java.simpleName
    }
}
