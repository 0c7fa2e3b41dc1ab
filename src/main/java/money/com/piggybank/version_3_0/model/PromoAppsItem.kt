/*
 * Holds one promotional app entry with an optional bitmap icon, a title, a link and a checked
 * flag, and stamps it at construction with a check-in mode chosen from the device's current local
 * hour.
 */
package money.com.piggybank.version_3_0.model

import android.graphics.Bitmap
import java.util.Calendar

class PromoAppsItem(icon: Bitmap?, name: String, link: String, checked: Boolean) {
    enum class IconMode {
        BITMAP,
        RESOURCE
    }
    var iconMode = IconMode.BITMAP
    var index = 0
    var icon = icon
    var title = name
    var link = link
    var checked = checked
    /**
     * Evaluated once, when the instance is constructed, so a later change of hour does not update
     * an existing item.
     */
    var checkInMode = modeForCurrentTime

    enum class CheckInMode {
        SIGN_UP,
        CHECK_IN,
        RECEIVING
    }

    companion object {
        val modeForCurrentTime: CheckInMode
            get() {
                val c: Calendar = Calendar.getInstance()
                val hour: Int = c.get(Calendar.HOUR_OF_DAY)
                // Hours 0–17 give SIGN_UP, 18–21 give CHECK_IN and 22–23 give RECEIVING; for
                // example, at 20:30 the hour is 20, which is neither below 18 nor at least 22, so
                // the result is CHECK_IN.
                return if (hour < 18) CheckInMode.SIGN_UP else (if (hour >= 22) CheckInMode.RECEIVING else CheckInMode.CHECK_IN)
            }
    }
}
