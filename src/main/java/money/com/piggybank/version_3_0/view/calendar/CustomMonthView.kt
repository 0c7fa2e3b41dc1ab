/*
 * Month-grid day renderer for the calendar library whose three drawing hooks are overridden with
 * empty bodies, so these hooks paint no scheme marks, selection or day text.
 */
package money.com.piggybank.version_3_0.view.calendar

import android.content.Context
import android.graphics.Canvas

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView

class CustomMonthView(context: Context?) : MonthView(context) {

    companion object {
        val TAG: String = CustomMonthView::class.java.simpleName
    }

    public override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
    }

    public override fun onDrawSelected(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean
    ): Boolean {
        // Every day gets false here, whatever the calendar or hasScheme value.
        return false
    }

    public override fun onDrawText(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
    }
}
