/*
 * Runs a Google Play subscription for the monthly product through one shared BillingClient.
 * initialize stores the activity, builds the client once and connects. When setup succeeds, the
 * activity's lifecycle scope loads product details, which then set purchased. Purchases reported
 * by the listener, or found by hasPurchased, go to the server through postPurchase. A purchase is
 * acknowledged only after the server accepts it and subscription info is refreshed. The stored
 * activity supplies the package name, the user token and the toasts, so initialize must run before
 * any purchase handling.
 */
package money.com.piggybank.version_3_0.billing.config

import android.app.Activity
import android.util.Log

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import money.com.piggybank.helper.MemberHelper
import money.com.piggybank.helper.ServerApi

import money.com.piggybank.version_3_0.helper.SubscribeHelper

import app.support.SupportUtils

object InAppBillingHelper {

    private val TAG = javaClass.simpleName

    val monthlySkuId = "piggybank_vip_monthly_90"

    private var billingClient: BillingClient? = null
    private var activity: FragmentActivity? = null
    /**
     * Filled by querySkuDetails. It stays null until a connection succeeds, so launchPurchaseFlow
     * throws if it is called before then.
     */
    private var skuDetailsList: List<SkuDetails>? = null

    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }

    private val _purchased: MutableLiveData<Boolean> = MutableLiveData()
    val purchased: LiveData<Boolean> get() = _purchased

    /**
     * Only the first call stores the activity and builds the client. Later calls keep the original
     * activity and client, but they still start a new connection.
     */
    fun initialize(activity: FragmentActivity) {
        if (billingClient == null) {
            this.activity = activity
            billingClient = buildBillingClient(activity, purchasesUpdatedListener)
        }
        connect()
    }

    private fun buildBillingClient(activity: FragmentActivity, listener: PurchasesUpdatedListener): BillingClient {
        return BillingClient.newBuilder(activity)
            .setListener(listener)
            .enablePendingPurchases()
            .build()
    }

    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Only the first purchase of a successful update is handled. An empty list returns early,
        // which also skips the responseCode log below.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            Log.i(TAG, "PurchasesUpdatedListener purchases: $purchases")
            val purchase = purchases.firstOrNull() ?: return
            handlePurchase(purchase)
        }
        Log.i(TAG, "PurchasesUpdatedListener responseCode: ${billingResult.responseCode}")
    }

    private fun handlePurchase(purchase: Purchase) {
        // Pending and other states are only logged and are never sent to the server.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            postPurchase(purchase)
        }
        Log.i(TAG, "handlePurchase purchaseState: ${purchase.purchaseState}")
    }

    private fun updatePurchasedState() {
        // Set to true when the returned details include monthlySkuId. A null list or no match
        // gives false.
        _purchased.value = skuDetailsList?.map { it.sku }?.firstOrNull { it == monthlySkuId }.isNullOrEmpty().not()
    }

    private fun connect() {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The query runs in the stored activity's lifecycle scope, so it is cancelled
                    // if that activity is destroyed.
                    activity?.lifecycleScope?.launch {
                        querySkuDetails()
                    }
                }
                Log.i(
                    TAG,
                    "onBillingSetupFinished responseCode: ${billingResult.responseCode}, debugMessage: ${billingResult.debugMessage}"
                )
            }

            override fun onBillingServiceDisconnected() {
                Log.i(TAG, "onBillingServiceDisconnected")
            }
        })
    }

    suspend fun hasPurchased(): Boolean {
        // Queries owned subscriptions on the IO dispatcher and keeps only the first one. A null
        // client gives null here, so the method returns false.
        val purchase =
            withContext(Dispatchers.IO) { billingClient?.queryPurchasesAsync(BillingClient.SkuType.SUBS) }?.purchasesList?.firstOrNull()
        return if (purchase != null) {
            // Each call that finds a purchase sends it to the server again. That repeats the
            // fetch-and-acknowledge path in postPurchase.
            postPurchase(purchase)
            true
        } else {
            false
        }
    }

    fun launchPurchaseFlow(activity: Activity, skuId: String) {
        // Throws if the details have not loaded yet or if skuId is not among them. Only
        // monthlySkuId is ever queried.
        val skuDetails = skuDetailsList?.firstOrNull { it.sku == skuId } ?: throw IllegalStateException()

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        // The purchase outcome arrives later through purchasesUpdatedListener. This response only
        // says whether the flow launched.
        val responseCode = billingClient?.launchBillingFlow(activity, billingFlowParams)
        Log.i(
            TAG,
            "launchPurchaseFlow responseCode: ${responseCode?.responseCode}, debugMsg: ${responseCode?.debugMessage}"
        )
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        // An already acknowledged purchase is skipped, so repeated postPurchase calls do not
        // acknowledge it twice.
        if (!purchase.isAcknowledged) {
            val acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            billingClient?.acknowledgePurchase(acknowledgePurchaseParams) {
                Log.i(
                    TAG,
                    "acknowledgePurchase responseCode: ${it.responseCode}, debugMsg: ${it.debugMessage}"
                )
            }
        }
    }

    /**
     * Builds the verification request from the stored activity and the purchase's first SKU. The
     * activity!! calls throw if initialize was never called.
     */
    private fun postPurchase(purchase: Purchase) {
        Log.i(TAG, "postPurchase purchase: $purchase")
        val input = HashMap<String, String>().apply {
            this["packageName"] = activity!!.packageName ?: ""
            this["product_id"] = purchase.skus.first()
            this["access_token"] = MemberHelper.getUserToken(activity!!)
            this["os"] = "android"
            this["data"] = purchase.originalJson
        }
        Log.i(TAG, "訂閱內容: ${purchase.originalJson}")
        ServerApi.checkAppBuy(input) { isSuccess, msg ->
            Log.i(TAG, "MoneyApi verifyPurchase isSuccess: $isSuccess, msg: $msg")
            if (isSuccess) {
                // Acknowledgement waits until the server has accepted the purchase and
                // subscription info has been fetched. On failure the purchase stays
                // unacknowledged, and only the server message is shown.
                SubscribeHelper.fetchSubscribeInfo(activity!!) {
                    acknowledgePurchase(purchase)
                }
                SupportUtils.showToastSafely(activity, msg)
            } else {
                SupportUtils.showToastSafely(activity, msg)
            }
        }
    }

    private suspend fun querySkuDetails() {
        val skuList = arrayListOf(monthlySkuId)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)

        val skuDetailsResult = withContext(Dispatchers.IO) {
            billingClient?.querySkuDetails(params.build())
        }

        // A null client or null result resets the list to null, which makes purchased false.
        this.skuDetailsList = skuDetailsResult?.skuDetailsList

        updatePurchasedState()
    }
}
