/*
 * Keeps the user's subscription state. fetchSubscribeInfo pulls it from the server for a logged-in
 * member, saves it as JSON in preferences, and then reloads it so the two serial flags and their
 * LiveData match the saved copy. The secondary serial also decides whether password protection may
 * stay on; without it, protection is switched off.
 */
package money.com.piggybank.version_3_0.helper

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import money.com.piggybank.helper.MemberHelper
import money.com.piggybank.helper.ServerApi
import util.JsonHelper
import app.support.PrefsHelper

object SubscribeHelper {
    private val TAG = this::class.java.simpleName

    private const val subscribeDataKey = "subscribeData"
    val primaryLiveData = MutableLiveData<Boolean>()
    val secondaryLiveData = MutableLiveData<Boolean>()
    private const val primarySerialId = "5"
    private const val secondarySerialId = "28"

    var hasPrimarySerial = false
    var hasSecondarySerial = false

    /**
     * Two TypeTokens for the same response type, one used for parsing and one for serializing
     * through JsonHelper.
     */
    class SubscribeInfoParseType : TypeToken<SubscribeInfoResponse>()
    class SubscribeInfoSerializeType : TypeToken<SubscribeInfoResponse>()

    data class SubscribeInfoResponse(
        @Expose
        @SerializedName("statusCode")
        var statusCode: Int? = null,
        @Expose
        @SerializedName("serials")
        var serials: List<SubscribeItem>? = null
    ) {
        /**
         * True only when serials is non-null and holds an item whose serialId equals
         * primarySerialId; a null list gives false.
         */
        fun hasPrimarySerial() =
            serials?.firstOrNull { it.serialId == primarySerialId } != null

        fun hasSecondarySerial() =
            serials?.firstOrNull { it.serialId == secondarySerialId } != null
    }

    data class SubscribeItem(
        @Expose
        @SerializedName("serial_id")
        var serialId: String? = null,
        @Expose
        @SerializedName("end_at")
        var endAt: Long? = null,
        @Expose
        @SerializedName("title")
        var title: String? = null
    )

    fun isSecondarySerialActive() =
        hasSecondarySerial

    /**
     * Fills both the plain fields, which are set at once, and the LiveData, which is posted and
     * delivered later, from the stored copy.
     */
    fun loadSubscribeDataFromPref(context: Context) {
        val subscribeData = readSubscribeInfo(context)
        primaryLiveData.postValue(subscribeData.hasPrimarySerial())
        hasPrimarySerial = subscribeData.hasPrimarySerial()
        secondaryLiveData.postValue(subscribeData.hasSecondarySerial())
        hasSecondarySerial = subscribeData.hasSecondarySerial()
    }

    fun saveSubscribeInfo(context: Context, subscribeInfoResponse: SubscribeInfoResponse) {
        val jsonString = JsonHelper.serialize(
            subscribeInfoResponse,
            SubscribeInfoSerializeType()
        )
        PrefsHelper.putString(
            context,
            subscribeDataKey,
            jsonString
        )
    }

    fun readSubscribeInfo(context: Context): SubscribeInfoResponse {
        val subsDataJson = PrefsHelper.getString(context, subscribeDataKey, "")
        return JsonHelper.deserialize(
            subsDataJson,
            SubscribeInfoParseType(),
            null
        )
    }

    fun fetchSubscribeInfo(
        context: Context,
        actionCallback: (() -> Unit)? = null
    ) {
        if (!MemberHelper.isLoggedIn(context)) return
        ServerApi.fetchSubscription(
            MemberHelper.getUserToken(context),
            { success, subscribeInfoResponse ->
                if (!success) return@fetchSubscription

                // The callback runs first. The response is then saved and reloaded before the
                // protection check, so hasSecondarySerial reflects the new data. A failed call or
                // a null response leaves all state unchanged.
                subscribeInfoResponse?.let {
                    actionCallback?.invoke()
                    saveSubscribeInfo(context, it)
                    loadSubscribeDataFromPref(context)
                    disablePasswordProtectIfUnsubscribed()
                }
            }
        )
    }

    /**
     * Reads the cached flag, so the result follows the last loadSubscribeDataFromPref call rather
     * than the server.
     */
    fun disablePasswordProtectIfUnsubscribed() {
        if (!isSecondarySerialActive()) {
            PasswordProtectHelper.setPasswordProtectActivated(false)
        }
    }
}
