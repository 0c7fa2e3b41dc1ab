/*
 * Holds one preloaded interstitial ad and decides whether to show it. loadInterstitialAd stores
 * the ad once it loads, clears it on failure, and reloads after each close. showInterstitialAd
 * records the delegate and either shows a loaded ad or calls the delegate's onAdClosed at once, so
 * the caller resumes the same way whether or not an ad appeared.
 */
package money.com.piggybank.helper

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import money.com.piggybank.R
import money.com.piggybank.version_3_0.helper.SubscribeHelper

object InterstitialAdHelper {
    private val className = javaClass.name

    /**
     * Stays null until a load succeeds, and is reset to null when a load fails.
     */
    var interstitialAd: InterstitialAd? = null

    /**
     * showInterstitialAd sets this, and onAdClosed and the cannot-show path read it.
     */
    lateinit var adCloseDelegate: AdCloseDelegate

    /**
     * With the initial 0, the first cooldown check always passes, because the current time is far
     * more than two hours after epoch zero.
     */
    private var lastShownTime = 0L

    fun loadInterstitialAd(context: Context) {
        val adRequest = AdRequest.Builder().build()
        var adUnitId = context.resources.getString(R.string.google_ad_id_saving)
        val ad = InterstitialAd(context)
        ad.adUnitId = adUnitId
        ad.adListener = object : AdListener() {
            override fun onAdFailedToLoad(error: Int) {
                interstitialAd = null
            }

            override fun onAdLoaded() {
                interstitialAd = ad
            }

            // Closing, like an ad that cannot be shown (see showInterstitialAd), releases the
            // caller and starts loading the next ad.
            override fun onAdClosed() {
                super.onAdClosed()
                // The delegate is set by showInterstitialAd before the ad is shown, so it is
                // initialized by the time the ad closes.
                adCloseDelegate.onAdClosed()
                loadInterstitialAd(context)
            }
        }
        ad.loadAd(adRequest)
    }

    // Returns false at most once every two hours and restarts the cooldown then.
    fun isWithinCooldown(): Boolean {
        val currentTime = System.currentTimeMillis()

        // 2 * 60 * 60 * 1000 = 7,200,000 ms, which is two hours. Note that this check has a side
        // effect, because passing it restarts the cooldown.
        if (currentTime - lastShownTime > 2 * 60 * 60 * 1000) {
            lastShownTime = currentTime
            return false
        }
        return true
    }

    fun showInterstitialAd(activity: Activity, adCloseDelegate: AdCloseDelegate) {
        this.adCloseDelegate = adCloseDelegate
        // isWithinCooldown runs first. When the cooldown has expired, it is restarted even if the
        // subscription check then skips the ad.
        if (isWithinCooldown() || SubscribeHelper.isSecondarySerialActive()) {
            adCloseDelegate.onAdClosed()
            return
        }

        val ad = interstitialAd
        // When no ad is loaded, a load starts and the caller is released at once instead of
        // waiting for it.
        if (ad == null) {
            loadInterstitialAd(activity)
            adCloseDelegate.onAdClosed()
        } else if (ad.isLoaded) {
            ad.show()
        } else {
            adCloseDelegate.onAdClosed()
            loadInterstitialAd(activity)
        }
    }

    interface AdCloseDelegate {
        fun onAdClosed()
    }
}
