// Stand-in for the unserved calendarview library: the month grid of a CalendarView, drawn day by day through the subclass hooks.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class MonthView extends BaseView {

    CalendarView mHost;
    int mYear;
    int mMonth;

    public MonthView(Context context) {
        super(context);
    }

    /** Shows the given month (1-12) as whole weeks from Sunday. */
    void setMonth(int year, int month) {
        mYear = year;
        mMonth = month;
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        int weeks = (offset + first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + 6) / 7;
        mItems = daysFrom(first, weeks * 7);
        requestLayout();
        invalidate();
    }

    boolean isInMonth(Calendar day) {
        return day.isSameMonth(mYear, mMonth);
    }

    @Override
    void drawDay(Canvas canvas, Calendar day, int x, int y, boolean hasScheme, boolean isSelected) {
        if (isSelected) {
            if (onDrawSelected(canvas, day, x, y, hasScheme) && hasScheme) {
                onDrawScheme(canvas, day, x, y);
            }
        } else if (hasScheme) {
            onDrawScheme(canvas, day, x, y);
        }
        onDrawText(canvas, day, x, y, hasScheme, isSelected);
    }

    @Override
    void onDayClick(Calendar day) {
        if (mHost != null) {
            mHost.onDayClick(day);
        }
    }

    @Override
    void onSwipe(int direction) {
        if (mHost != null) {
            mHost.moveMonth(direction);
        }
    }

    /**
     * Draws the selection of the cell whose top left corner is (x, y); returns true to have the
     * scheme mark drawn over it as well.
     */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Draws the scheme mark of the cell whose top left corner is (x, y). */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws the day number of the cell whose top left corner is (x, y). */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
            boolean isSelected);
}
