/*
 * Shows the VIP subscription description screen: onCreate inflates the data-binding layout, reads
 * launch extras, themes the views, wires click handlers, starts the billing helper and then
 * observes two LiveData sources. Purchase state from InAppBillingHelper toggles the VIP banner
 * group, while SubscribeHelper's state swaps the buy button and restore label for the subscriber
 * section. Clicks go to back navigation, the monthly purchase flow, a restore check that offers a
 * support email when no purchase is found, and the privacy dialog. All view work goes through the
 * shared binding, so it must be set before any other step runs.
 */
package money.com.piggybank.version_3_0.view.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import callback.DialogCallback2
import compat.ColorHelper
import log.ErrorReporter
import app.databinding.ScrollFormBinding
import app.dialog.AlertDialogHelper
import extras.IntentExtras.getBundle
import extras.IntentExtras.getRequestCode
import extras.IntentExtras.getSource
import kotlinx.coroutines.launch
import money.com.piggybank.R
import money.com.piggybank.activity.BuildChooseTypeAct
import money.com.piggybank.dialog.PrivacyDialogHelper
import money.com.piggybank.version_3_0.billing.config.InAppBillingHelper
import money.com.piggybank.version_3_0.helper.SubscribeHelper
import money.com.piggybank.version_3_0.helper.TopicStyleHelper
import money.com.piggybank.version_3_0.view.dialog.HighlightButton
import app.support.SupportUtils

class VipDescriptionActivity: AppCompatActivity() {
    companion object {
        /**
         * Simple class name, passed as the key when checkIntent reads this screen's launch bundle.
         */
        val TAG = VipDescriptionActivity::class.java.simpleName
    }

    /**
     * Loaded once on first access, which happens in applyTopicStyle during onCreate, and reused
     * afterwards.
     */
    private val topicStyle by lazy { TopicStyleHelper.loadTopicStyle(this) }
    /**
     * Assigned in onCreate by setContentView; every view method reads it, so calling them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ScrollFormBinding

    private fun restorePurchases() {
        // Runs in onCreate before observeLiveData attaches observers to the helper's purchased
        // LiveData.
        InAppBillingHelper.initialize(this)
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun onBuyClick(view: View) {
        InAppBillingHelper.launchPurchaseFlow(this, InAppBillingHelper.monthlySkuId)
    }

    private fun onRestoreClick(view: View) {
        // The purchase check runs in a coroutine tied to this activity's lifecycle, so it is
        // cancelled if the activity is destroyed first; when a purchase exists, nothing is shown.
        lifecycleScope.launch {
            if(!InAppBillingHelper.hasPurchased()) {
                AlertDialogHelper.showHighlightDialog(
                    this@VipDescriptionActivity,
                    getString(R.string.dlg_no_buy_history_title),
                    getString(R.string.dlg_no_buy_history_msg) + getString(R.string.service_mail_address),
                    HighlightButton.RIGHT,
                    getString(R.string.btn_msg_cancel),
                    getString(R.string.btn_msg_dialog_goTo),
                    GoToMailListener(this@VipDescriptionActivity)
                )
            }
        }
    }

    private fun onPrivacyClick(view: View) {
        PrivacyDialogHelper.showPrivacyDialog(this, object : DialogCallback2 {
            override fun onSuccess() {
            }
            override fun onFailure() {
                // Reached when the privacy dialog reports failure; the toast text refers to a
                // missing network.
                SupportUtils.showToastSafely(this@VipDescriptionActivity, getString(R.string.msg_toast_setting_privacy_without_network))
            }
        })
    }

    private fun checkIntent() {
        try {
            val intent = getIntent()
            // The non-null assertion throws NullPointerException when the intent carries no bundle
            // under TAG; the catch below records it, and onCreate carries on with the remaining
            // setup.
            val bundle = getBundle(intent, TAG)!!
            val requestCode = getRequestCode(bundle)
            val source = getSource(bundle)
            if (requestCode == 10008) {
                if (source == VipArticleWebActivity.TAG) {
                    val initPage = bundle.getString("initPage", "")
                } else if (source == ProfileActivity.TAG) {
                } else if (source == BuildChooseTypeAct.TAG) {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.getInstance().recordException(e)
        }
    }

    private fun observeLiveData() {
        // Observing with this activity as owner ties delivery to its lifecycle and stops updates
        // once it is destroyed.
        InAppBillingHelper.purchased.observe(this) {
            updateBannerVisibility(it)
        }

        // Secondary subscription state is handled separately from the banner and swaps the
        // purchase controls instead.
        SubscribeHelper.secondaryLiveData.observe(this){
            updateVipViews(it)
        }
    }

    private fun updateBannerVisibility(visible: Boolean) {
        binding.vipGroup.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun updateVipViews(isVip: Boolean) {
        // Example: isVip = true hides the buy section and restore label and shows llSection4;
        // false does the reverse, so only one of the two sections is visible.
        binding.llSection5.visibility = if (isVip) View.GONE else View.VISIBLE
        binding.llSection4.visibility = if (isVip) View.VISIBLE else View.GONE
        binding.tvLabel8.visibility = if (isVip) View.GONE else View.VISIBLE
    }

    private fun initListener() {
        binding.llSection1.setOnClickListener {
            onBackClick(it)
        }

        binding.llSection5.setOnClickListener {
            onBuyClick(it)
        }

        binding.tvLabel8.setOnClickListener {
            onRestoreClick(it)
        }

        binding.tvLabel15.setOnClickListener {
            onPrivacyClick(it)
        }
    }

    /** 設定主題風格 */
    private fun applyTopicStyle() {
        // Only Default and Darker restyle the views; any other topic keeps the images and colours
        // from the layout file.
        when (topicStyle) {
            TopicStyleHelper.TOPIC.Default -> {
                binding.ivIcon1.setImageResource(R.drawable.img_vip_0_default)
                binding.ivIcon2.setImageResource(R.drawable.img_vip_1_default)
                binding.llSection5.setBackgroundResource(R.drawable.vip_description_buy_btn_default)
                binding.rootLayout.setBackgroundResource(R.drawable.gradient_square_default)
                binding.vDivider.setBackgroundColor(ColorHelper.getColor(this, R.color.style_default_calendar_red_0))
                binding.tvLabel7.setTextColor(ColorHelper.getColor(this, R.color.style_default_calendar_red_dark_0))
                binding.tvLabel8.setTextColor(ColorHelper.getColor(this, R.color.colorBlack))
                binding.tvLabel6.setTextColor(ColorHelper.getColor(this, R.color.colorBlack))
                binding.tvLabel13.setTextColor(ColorHelper.getColor(this, R.color.piggy_grey_light_word2))
                binding.tvLabel14.setTextColor(ColorHelper.getColor(this, R.color.piggy_grey_light_word2))
                binding.tvLabel15.setTextColor(ColorHelper.getColor(this, R.color.style_darker_calendar_purple_1))
            }

            TopicStyleHelper.TOPIC.Darker -> {
                binding.ivIcon1.setImageResource(R.drawable.img_vip_0_darker)
                binding.ivIcon2.setImageResource(R.drawable.img_vip_1_darker)
                binding.llSection5.setBackgroundResource(R.drawable.vip_description_buy_btn_darker)
                binding.rootLayout.setBackgroundResource(R.drawable.gradient_square_darker)
                binding.vDivider.setBackgroundColor(ColorHelper.getColor(this, R.color.style_darker_calendar_blue_0))
                binding.tvLabel7.setTextColor(ColorHelper.getColor(this, R.color.style_darker_calendar_bg_gradient_end))
                binding.tvLabel8.setTextColor(ColorHelper.getColor(this, R.color.style_darker_calendar_blue_0))
                binding.tvLabel6.setTextColor(ColorHelper.getColor(this, R.color.colorWhite))
                binding.tvLabel13.setTextColor(ColorHelper.getColor(this, R.color.style_darker_calendar_blue_light_0))
                binding.tvLabel14.setTextColor(ColorHelper.getColor(this, R.color.style_darker_calendar_blue_light_0))
                binding.tvLabel15.setTextColor(ColorHelper.getColor(this, R.color.style_darker_calendar_blue_light_0))
            }

            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding comes first because every later step except checkIntent reads it, and styles
        // and listeners are set before any LiveData value arrives.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_vip_description)
        checkIntent()
        applyTopicStyle()
        initListener()
        restorePurchases()
        observeLiveData()
    }
}
