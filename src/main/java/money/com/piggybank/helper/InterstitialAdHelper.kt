package money.com.piggybank.helper

import android.app.Activity
import android.content.Context
import money.com.piggybank.R
import money.com.piggybank.version_3_0.helper.SubscribeHelper

object InterstitialAdHelper {
    private val className = javaClass.name

    var interstitialAd: h5.a_2? = null

    /**
     * showInterstitialAd sets this, and the ad callbacks b and c read it.
     */
    lateinit var adCloseDelegate: AdCloseDelegate

    /**
     * 0 lets the first check pass, since the current time is far more than two hours after it.
     */
    private var lastShownTime = 0L

    fun loadInterstitialAd(context: Context) {
        val adRequest = a5.e_2.a_2().c()
        var adUnitId = context.resources.getString(R.string.google_ad_id_saving)
        h5.a_2.a(
            context,
            adUnitId,
            adRequest,
            object : h5.b_2() {
                override fun a(error: a5.k_2) {
                    interstitialAd = null
                }

                override fun b(ad: h5.a_2) {
                    ad.b(object : a5.j_2() {
                        override fun a() {
                            super.a()
                        }

                        // b and c both release the caller and start loading the next ad.
                        override fun b() {
                            super.b()
                            adCloseDelegate.onAdClosed()
                            loadInterstitialAd(context)
                        }

                        override fun c(error: a5.a_2) {
                            super.c(error)
                            adCloseDelegate.onAdClosed()
                            loadInterstitialAd(context)
                        }

                        override fun d() {
                            super.d()
                        }

                        override fun e() {
                            super.e()
                        }
                    })
                    interstitialAd = ad
                }
            })
    }

    // Returns false at most once every two hours and restarts the cooldown then.
    fun isWithinCooldown(): Boolean {
        val currentTime = System.currentTimeMillis()

        // 2 * 60 * 60 * 1000 = 7,200,000 ms.
        if (currentTime - lastShownTime > 2 * 60 * 60 * 1000) {
            lastShownTime = currentTime
            return false
        }
        return true
    }

    fun showInterstitialAd(activity: Activity, adCloseDelegate: AdCloseDelegate) {
        // This is stored before any early return, so callbacks notify the latest caller.
        this.adCloseDelegate = adCloseDelegate
        // When within cooldown the subscription check is skipped. Every skip path still calls
        // onAdClosed so the caller continues.
        if (isWithinCooldown() || SubscribeHelper.isSecondarySerialActive()) {
            adCloseDelegate.onAdClosed()
            return
        }

        val ad = interstitialAd
        // With no ad loaded, a load starts and the caller is released at once. The cooldown window
        // is already spent.
        if (ad == null) {
            loadInterstitialAd(activity)
            adCloseDelegate.onAdClosed()
        } else {
            ad.d(activity)
        }
    }

    interface AdCloseDelegate {
        fun onAdClosed()
    }
}
