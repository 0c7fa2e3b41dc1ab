/*
 * Week-row day renderer mirroring the month version, with all three drawing hooks empty; these
 * hooks take only an x offset because a week is one row.
 */
package money.com.piggybank.version_3_0.view.calendar

import android.content.Context
import android.graphics.Canvas

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.WeekView

class CustomWeekView(context: Context?) : WeekView(context) {

    companion object {
        val TAG: String = CustomWeekView::class.java.simpleName
    }

    public override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int) {
    }

    public override fun onDrawSelected(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        hasScheme: Boolean
    ): Boolean {
        // Returns false for every day, regardless of hasScheme.
        return false
    }

    public override fun onDrawText(
        canvas: Canvas, calendar: Calendar, x: Int, hasScheme: Boolean, isSelected: Boolean
    ) {
    }
}
