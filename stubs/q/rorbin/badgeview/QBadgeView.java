// Stand-in for the unserved badgeview library: a number badge drawn over a target view (through the overlay of the target's parent).
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View implements Badge {

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mNumber;
    private int mGravity = Gravity.END | Gravity.TOP;
    private float mOffset;
    private View mTarget;
    private final OnLayoutChangeListener mFollowTarget = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                int oldRight, int oldBottom) {
            layout(left, top, right, bottom);
        }
    };

    public QBadgeView(Context context) {
        super(context);
        mBackgroundPaint.setColor(Color.RED);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    /** Puts the badge over target, which must already sit in a ViewGroup, and keeps it over it. */
    public Badge f(View target) {
        if (!(target.getParent() instanceof ViewGroup)) {
            throw new IllegalStateException("The badge target must have a parent ViewGroup");
        }
        if (mTarget != null) {
            mTarget.removeOnLayoutChangeListener(mFollowTarget);
            ((ViewGroup) mTarget.getParent()).getOverlay().remove(this);
        }
        mTarget = target;
        ((ViewGroup) target.getParent()).getOverlay().add(this);
        target.addOnLayoutChangeListener(mFollowTarget);
        layout(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
        return this;
    }

    @Override
    public Badge c(int number) {
        mNumber = number;
        invalidate();
        return this;
    }

    @Override
    public Badge b(int gravity) {
        mGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge a(float offset, boolean isDpValue) {
        mOffset = isDpValue ? offset * getResources().getDisplayMetrics().density : offset;
        invalidate();
        return this;
    }

    @Override
    public Badge d(int colorRes) {
        mBackgroundPaint.setColor(getResources().getColor(colorRes, getContext().getTheme()));
        invalidate();
        return this;
    }

    /** Takes the badge away once its burst animation has ended. */
    public void t() {
        c(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mNumber == 0) {
            return;
        }
        String text = mNumber < 0 ? "" : mNumber > 99 ? "99+" : String.valueOf(mNumber);
        float height = mNumber < 0 ? mTextPaint.getTextSize() * 0.6f : mTextPaint.getTextSize() * 1.4f;
        float width = Math.max(height, mTextPaint.measureText(text) + height * 0.6f);
        Rect bounds = new Rect();
        Gravity.apply(mGravity, Math.round(width), Math.round(height), new Rect(0, 0, getWidth(), getHeight()),
                Math.round(mOffset), Math.round(mOffset), bounds, getLayoutDirection());
        canvas.drawRoundRect(new RectF(bounds), height / 2f, height / 2f, mBackgroundPaint);
        float baseline = bounds.exactCenterY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, mTextPaint);
    }
}
