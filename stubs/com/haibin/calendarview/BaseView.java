// Stand-in for the unserved calendarview library: common part of the month grid and the week row (cells, paints, draw order, tap and swipe).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Lays the days of mItems out in a grid of seven columns. onMeasure sizes each cell from the row
 * count, onDraw hands each cell to drawDay, and onTouchEvent turns a tap into onDayClick and a
 * long horizontal drag into onSwipe. The library lets its week start be set and pages its months
 * in a ViewPager; this stub always starts weeks on Sunday and takes swipes itself.
 */
abstract class BaseView extends View {

    protected final Paint mCurMonthTextPaint = textPaint(Color.BLACK);
    protected final Paint mOtherMonthTextPaint = textPaint(Color.LTGRAY);
    protected final Paint mCurDayTextPaint = textPaint(Color.RED);
    protected final Paint mSelectTextPaint = textPaint(Color.WHITE);
    protected final Paint mSchemeTextPaint = textPaint(Color.BLACK);
    protected final Paint mSelectedPaint = fillPaint(Color.RED);
    protected final Paint mSchemePaint = fillPaint(Color.DKGRAY);

    protected int mItemWidth;
    protected int mItemHeight;
    /** The days shown, row by row from Sunday. */
    protected List<Calendar> mItems = new ArrayList<>();
    protected Calendar mSelected;
    protected Set<Calendar> mSchemes = Collections.emptySet();

    private float mDownX;
    private float mDownY;

    BaseView(Context context) {
        super(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        for (Paint paint : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mCurDayTextPaint,
                mSelectTextPaint, mSchemeTextPaint}) {
            paint.setTextSize(textSize);
        }
    }

    private static Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    private static Paint fillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /** Height of one row when the parent leaves room for it. */
    int defaultItemHeight() {
        return Math.round(48 * getResources().getDisplayMetrics().density);
    }

    int rowCount() {
        return (mItems.size() + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int rows = Math.max(1, rowCount());
        int height = defaultItemHeight() * rows;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        mItemHeight = height / rows;
        mItemWidth = width / 7;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mItems.size(); i++) {
            Calendar day = mItems.get(i);
            drawDay(canvas, day, (i % 7) * mItemWidth, (i / 7) * mItemHeight,
                    mSchemes.contains(day), day.equals(mSelected));
        }
    }

    /** Hands one cell to the subclass hooks: selection first, then the scheme mark, then the text. */
    abstract void drawDay(Canvas canvas, Calendar day, int x, int y, boolean hasScheme, boolean isSelected);

    /** A tap on a day cell. */
    abstract void onDayClick(Calendar day);

    /** A horizontal swipe: 1 to go forward, -1 to go back. */
    abstract void onSwipe(int direction);

    boolean isToday(Calendar day) {
        return day.equals(Calendar.of(java.util.Calendar.getInstance()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (Math.abs(dx) > getWidth() / 6f && Math.abs(dx) > Math.abs(dy)) {
                    onSwipe(dx < 0 ? 1 : -1);
                } else if (mItemWidth > 0 && mItemHeight > 0) {
                    int column = Math.min(6, (int) (event.getX() / mItemWidth));
                    int index = (int) (event.getY() / mItemHeight) * 7 + column;
                    if (column >= 0 && index >= 0 && index < mItems.size()) {
                        performClick();
                        onDayClick(mItems.get(index));
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The given number of days, starting from the Sunday on or before first. */
    static List<Calendar> daysFrom(java.util.Calendar first, int days) {
        java.util.Calendar date = (java.util.Calendar) first.clone();
        date.add(java.util.Calendar.DAY_OF_MONTH,
                java.util.Calendar.SUNDAY - date.get(java.util.Calendar.DAY_OF_WEEK));
        List<Calendar> items = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            items.add(Calendar.of(date));
            date.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return items;
    }
}
