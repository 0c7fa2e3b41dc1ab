// Stand-in for the unserved calendarview library: a month calendar that selects a day on tap, moves between months by swipe, shows scheme marks and reports both to its listeners.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class CalendarView extends FrameLayout {

    /** Decides whether a tapped day is kept from being selected. */
    public interface OnCalendarInterceptListener {
        /** Returns true to keep calendar from being selected; onCalendarInterceptClick then gets it. */
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        /** month is 1-12. */
        void onMonthChange(int year, int month);
    }

    private final MonthView mMonthView;
    private final Set<Calendar> mSchemes = new HashSet<>();
    private OnCalendarInterceptListener mInterceptListener;
    private OnMonthChangeListener mMonthChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    /** The layout may name the MonthView subclass to draw the days with in a "month_view" attribute. */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMonthView = createMonthView(context, attrs);
        mMonthView.mHost = this;
        mMonthView.mSchemes = mSchemes;
        addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Calendar today = Calendar.of(java.util.Calendar.getInstance());
        mMonthView.mSelected = today;
        mMonthView.setMonth(today.getYear(), today.getMonth());
    }

    private static MonthView createMonthView(Context context, AttributeSet attrs) {
        String className = null;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("month_view".equals(attrs.getAttributeName(i))) {
                className = attrs.getAttributeValue(i);
            }
        }
        if (className != null && !className.isEmpty()) {
            try {
                return (MonthView) Class.forName(className).getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalArgumentException("month_view " + className + " is not a MonthView", e);
            }
        }
        return new DefaultMonthView(context);
    }

    /** Year of the current date. */
    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    /** Month (1-12) of the current date. */
    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        mInterceptListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    /** Marks the day of calendar (the object may be reused by the caller afterwards). */
    public void addScheme(Calendar calendar) {
        mSchemes.add(Calendar.copyOf(calendar));
        mMonthView.invalidate();
    }

    /** Redraws the days. */
    public void update() {
        mMonthView.invalidate();
    }

    /** Goes to the current date and selects it; there is no scroll animation, so smooth changes nothing. */
    public void n(boolean smooth) {
        Calendar today = Calendar.of(java.util.Calendar.getInstance());
        show(today.getYear(), today.getMonth(), today);
    }

    /**
     * Text colours of the current date, the days of the shown month and the days of other months;
     * no second text line is drawn, so the last two are not used.
     */
    public void r(int curDayTextColor, int curMonthTextColor, int otherMonthTextColor, int curMonthSubTextColor,
            int otherMonthSubTextColor) {
        mMonthView.mCurDayTextPaint.setColor(curDayTextColor);
        mMonthView.mCurMonthTextPaint.setColor(curMonthTextColor);
        mMonthView.mOtherMonthTextPaint.setColor(otherMonthTextColor);
        mMonthView.invalidate();
    }

    /** Colours of the selected day: its mark and its text (no second text line is drawn). */
    public void q(int selectedColor, int selectedTextColor, int selectedSubTextColor) {
        mMonthView.mSelectedPaint.setColor(selectedColor);
        mMonthView.mSelectTextPaint.setColor(selectedTextColor);
        mMonthView.invalidate();
    }

    /** Colours of a day with a scheme: its mark and its text (no second text line is drawn). */
    public void o(int schemeColor, int schemeTextColor, int schemeSubTextColor) {
        mMonthView.mSchemePaint.setColor(schemeColor);
        mMonthView.mSchemeTextPaint.setColor(schemeTextColor);
        mMonthView.invalidate();
    }

    /**
     * A tapped day is selected unless the intercept listener keeps it; a day of another month also
     * shows that month.
     */
    void onDayClick(Calendar day) {
        if (mInterceptListener != null && mInterceptListener.onCalendarIntercept(day)) {
            mInterceptListener.onCalendarInterceptClick(day, true);
            return;
        }
        show(day.getYear(), day.getMonth(), day);
    }

    /** Shows the next (1) or previous (-1) month and selects its first day. */
    void moveMonth(int direction) {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(mMonthView.mYear, mMonthView.mMonth - 1 + direction, 1);
        show(first.get(java.util.Calendar.YEAR), first.get(java.util.Calendar.MONTH) + 1, Calendar.of(first));
    }

    private void show(int year, int month, Calendar selected) {
        mMonthView.mSelected = selected;
        if (mMonthView.mYear == year && mMonthView.mMonth == month) {
            mMonthView.invalidate();
            return;
        }
        mMonthView.setMonth(year, month);
        if (mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(year, month);
        }
    }

    /**
     * Used when the layout names no month view: a filled circle for the selection, a dot for a
     * scheme, the day number centred.
     */
    static final class DefaultMonthView extends MonthView {

        DefaultMonthView(Context context) {
            super(context);
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            float radius = Math.min(mItemWidth, mItemHeight) * 0.4f;
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, radius, mSelectedPaint);
            return true;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
            float radius = Math.min(mItemWidth, mItemHeight) * 0.06f;
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight * 0.82f, radius, mSchemePaint);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                boolean isSelected) {
            android.graphics.Paint paint;
            if (isSelected) {
                paint = mSelectTextPaint;
            } else if (isToday(calendar)) {
                paint = mCurDayTextPaint;
            } else if (!isInMonth(calendar)) {
                paint = mOtherMonthTextPaint;
            } else if (hasScheme) {
                paint = mSchemeTextPaint;
            } else {
                paint = mCurMonthTextPaint;
            }
            float baseline = y + mItemHeight / 2f - (paint.ascent() + paint.descent()) / 2f;
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, baseline, paint);
        }
    }
}
