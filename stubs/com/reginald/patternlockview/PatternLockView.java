// Stand-in for the unserved patternlockview library: a 3x3 pattern input that follows a touch across the dots and reports the entered pattern on release.
package com.reginald.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    /** An entered pattern. */
    public static class e_2 {
        /** The dots in the order entered, each numbered 1-9 by rows from the top left, e.g. "12369". */
        public final String b;

        e_2(String b) {
            this.b = b;
        }
    }

    /** Gets each pattern entered. */
    public interface b_2 {
        /** Returns how long (ms) the finished pattern stays shown; 0 or less clears it at once. */
        int a(e_2 password);
    }

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Indexes 0-8 of the dots entered so far, in order. */
    private final List<Integer> mPattern = new ArrayList<>();
    private final Runnable mClear = new Runnable() {
        @Override
        public void run() {
            mPattern.clear();
            invalidate();
        }
    };
    private b_2 mCallBack;
    private boolean mTracking;
    private float mTouchX;
    private float mTouchY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colours and line width are fixed in this stub: attrs goes only to View, and none of the
        // library's own styling attributes are read from it.
        mDotPaint.setColor(Color.LTGRAY);
        mSelectedPaint.setColor(0xFFE53935);
        mLinePaint.setColor(0xFFE53935);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setCallBack(b_2 callBack) {
        mCallBack = callBack;
    }

    /** Square: the height follows the width unless the parent fixes it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width;
        setMeasuredDimension(width, height);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        return (getWidth() - 3 * cellSize()) / 2f + (index % 3 + 0.5f) * cellSize();
    }

    private float centerY(int index) {
        return (getHeight() - 3 * cellSize()) / 2f + (index / 3 + 0.5f) * cellSize();
    }

    /** The dot under (x, y), or -1. */
    private int dotAt(float x, float y) {
        float reach = cellSize() * 0.35f;
        for (int i = 0; i < 9; i++) {
            if (Math.hypot(x - centerX(i), y - centerY(i)) < reach) {
                return i;
            }
        }
        return -1;
    }

    /** Adds a dot; a dot passed over on the straight way from the previous one is added first. */
    private void addDot(int index) {
        if (index < 0 || mPattern.contains(index)) {
            return;
        }
        if (!mPattern.isEmpty()) {
            int last = mPattern.get(mPattern.size() - 1);
            int rowSum = last / 3 + index / 3;
            int colSum = last % 3 + index % 3;
            if (rowSum % 2 == 0 && colSum % 2 == 0) {
                int middle = rowSum / 2 * 3 + colSum / 2;
                if (!mPattern.contains(middle)) {
                    mPattern.add(middle);
                }
            }
        }
        mPattern.add(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mClear);
                mPattern.clear();
                mTracking = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                addDot(dotAt(mTouchX, mTouchY));
                break;
            case MotionEvent.ACTION_MOVE:
                addDot(dotAt(mTouchX, mTouchY));
                break;
            case MotionEvent.ACTION_UP:
                mTracking = false;
                finishPattern();
                break;
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                mPattern.clear();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void finishPattern() {
        if (mPattern.isEmpty()) {
            return;
        }
        performClick();
        StringBuilder pattern = new StringBuilder();
        for (int index : mPattern) {
            pattern.append(index + 1);
        }
        int showMillis = mCallBack == null ? 0 : mCallBack.a(new e_2(pattern.toString()));
        if (showMillis > 0) {
            postDelayed(mClear, showMillis);
        } else {
            mClear.run();
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 1; i < mPattern.size(); i++) {
            int from = mPattern.get(i - 1);
            int to = mPattern.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), mLinePaint);
        }
        if (mTracking && !mPattern.isEmpty()) {
            int last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mLinePaint);
        }
        float radius = cellSize() * 0.12f;
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(centerX(i), centerY(i), radius, mPattern.contains(i) ? mSelectedPaint : mDotPaint);
        }
    }
}
