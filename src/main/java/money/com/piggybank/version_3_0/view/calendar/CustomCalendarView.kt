/*
 * Subclasses the library CalendarView unchanged, adding only a TAG constant holding the simple
 * class name.
 */
package money.com.piggybank.version_3_0.view.calendar

import android.content.Context

import com.haibin.calendarview.CalendarView

class CustomCalendarView(context: Context) : CalendarView(context) {
    companion object {
        val TAG: String = CustomCalendarView::class.java.simpleName
    }
}
