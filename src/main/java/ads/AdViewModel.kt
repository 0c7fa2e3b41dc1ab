package ads

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import money.com.piggybank.helper.ServerApi
import money.com.piggybank.model.FloatingAdItem

/**
 * The home screen's floating ad, fetched from /piggybank-home-floating-ad. A failed fetch gives an
 * empty list, which hides the ad button.
 */
class AdViewModel : ViewModel() {
    private val floatingAds = MutableLiveData<List<FloatingAdItem>>()

    fun getFloatingAds(): LiveData<List<FloatingAdItem>> = floatingAds

    fun refresh() {
        ServerApi.fetchHomeFloatingAd { success, response ->
            // The answer arrives on an HTTP thread.
            floatingAds.postValue(
                if (success && response != null && response.isResponseValid) listOf(FloatingAdItem(response))
                else emptyList()
            )
        }
    }
}
