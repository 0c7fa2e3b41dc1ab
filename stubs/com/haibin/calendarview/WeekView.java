// Stand-in for the unserved calendarview library: a one-week row (Sunday to Saturday) around its selected day, drawn through the subclass hooks.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
        select(Calendar.of(java.util.Calendar.getInstance()));
    }

    /** Selects day and shows the week that holds it. */
    void select(Calendar day) {
        mSelected = day;
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(day.getYear(), day.getMonth() - 1, day.getDay());
        mItems = daysFrom(date, 7);
        invalidate();
    }

    @Override
    void drawDay(Canvas canvas, Calendar day, int x, int y, boolean hasScheme, boolean isSelected) {
        if (isSelected) {
            if (onDrawSelected(canvas, day, x, hasScheme) && hasScheme) {
                onDrawScheme(canvas, day, x);
            }
        } else if (hasScheme) {
            onDrawScheme(canvas, day, x);
        }
        onDrawText(canvas, day, x, hasScheme, isSelected);
    }

    @Override
    void onDayClick(Calendar day) {
        select(day);
    }

    /** Moves the selection a week forward or back. */
    @Override
    void onSwipe(int direction) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(mSelected.getYear(), mSelected.getMonth() - 1, mSelected.getDay() + 7 * direction);
        select(Calendar.of(date));
    }

    /** Draws the selection of the cell starting at x; returns true to have the scheme mark drawn too. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    /** Draws the scheme mark of the cell starting at x. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    /** Draws the day number of the cell starting at x. */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);
}
