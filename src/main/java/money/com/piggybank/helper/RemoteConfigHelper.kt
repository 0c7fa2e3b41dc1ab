/*
 * Wraps Firebase Remote Config and the analytics user email. The config instance is created lazily
 * on first use, with a one-hour minimum fetch interval and in-app XML defaults. configure fetches
 * and activates values, logs the outcome, and registers a process-lifecycle observer. That
 * observer copies the stored "email" preference into an analytics user property and then tracks
 * later changes to it.
 */
package money.com.piggybank.helper

import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import money.com.piggybank.MyApplication
import money.com.piggybank.R
import android.util.Log

@Keep
object RemoteConfigHelper {
    @JvmStatic
    val remoteConfig: FirebaseRemoteConfig by lazy {
        Firebase.remoteConfig.also {
            val configSettings = remoteConfigSettings {
                // 3600 seconds is one hour. A fetch made within that window of the last successful
                // fetch reuses cached values.
                minimumFetchIntervalInSeconds = 3600
            }
            it.setConfigSettingsAsync(configSettings)
            it.setDefaultsAsync(R.xml.remote_config_defaults)
        }
    }

    @JvmStatic
    fun configure() {
        // On success the task's result is true only when newly fetched values were activated. The
        // listener runs on the IO dispatcher's executor, not on the main thread.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(Dispatchers.IO.asExecutor()) { task ->
                if (task.isSuccessful) {
                    val updated = task.result
                    Log.d(RemoteConfigHelper::class.java.name, "Config params updated: $updated")
                } else {
                    // A failed task can carry no exception, in which case only a debug line is
                    // logged.
                    task.exception?.let {
                        Log.e(RemoteConfigHelper::class.java.name, "Fetch failed", it)
                    } ?: Log.d(RemoteConfigHelper::class.java.name, "Fetch failed")
                }
            }

        registerUserIdListener()
    }

    @JvmStatic
    val iLeoBannerImgUrlString: String
        get() {
            // Reads from the active config, so the value comes from the XML defaults until a fetch
            // has been activated.
            return remoteConfig.getString("image_url_banner_iLeo")
        }

    @JvmStatic
    private fun registerUserIdListener() {
        val context = MyApplication.appContext
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)

        val preferenceListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
            override fun onSharedPreferenceChanged(
                preferences: SharedPreferences?,
                key: String?
            ) {
                // Only the "email" key is mirrored. A removed email reads as null, which clears
                // the analytics property.
                if (key == "email") {
                    val email = preferences?.getString(key, null)
                    FirebaseAnalytics.getInstance(context).setUserProperty("user_email", email)
                }
            }
        }
        val lifecycleListener = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // An observer added to a lifecycle is brought up to the current state, so
                // ON_CREATE reaches it even when it is added after the process has started. The
                // initial email is pushed and the change listener registered on that event.
                if (event == Lifecycle.Event.ON_CREATE) {
                    val email = sharedPrefs?.getString("email", null)
                    FirebaseAnalytics.getInstance(context).setUserProperty("user_email", email)
                    sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceListener)
                }
            }
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleListener)
    }
}
