/*
 * Stores the app's color theme as a string key in preferences and maps it to and from the TOPIC
 * enum; it also tints image views.
 */
package money.com.piggybank.version_3_0.helper

import android.content.Context
import android.os.Build
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.support.PrefsHelper

object TopicStyleHelper {
    val TAG = this::class.java.simpleName

    @JvmStatic
    fun loadTopicStyle(context: Context?): TOPIC {
        // Any stored value other than "default" or "darker", including a missing one, loads as
        // Default.
        val topicKey = PrefsHelper.getString(context, "topic_color", "default")
        return when(topicKey) {
            "default" -> TOPIC.Default
            "darker" -> TOPIC.Darker
            else ->
                TOPIC.Default
        }
    }

    /**
     * Writes the same keys that getTopicKey returns, so loadTopicStyle reads back exactly what was
     * saved.
     */
    fun saveTopicStyle(context: Context?, topicStyle: TOPIC) {
        when(topicStyle) {
            TOPIC.Default ->
                PrefsHelper.putString(
                    context,
                    "topic_color",
                    "default"
                )
            TOPIC.Darker ->
                PrefsHelper.putString(
                    context,
                    "topic_color",
                    "darker"
                )
        }
    }

    fun getTopicKey(topicStyle: TOPIC) =
        when(topicStyle) {
            TOPIC.Default -> "default"
            TOPIC.Darker -> "darker"
        }

    @JvmStatic
    fun tintImageView(
        context: Context,
        imageView: ImageView,
        colorResId: Int
    ) {
        // On API levels below Lollipop the image is left untinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setColorFilter(ContextCompat.getColor(context, colorResId))
        }
    }

    enum class TOPIC {
        Default,
        Darker,
    }

}
