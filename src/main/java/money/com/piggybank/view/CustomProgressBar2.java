/*
 * Drives a savings progress display: a ProgressBar on a 0 to 1000 scale, an indicator that slides
 * along it showing a percentage, and a label of the saved amount against the goal. Callers set
 * goalProgress, then nowProgress, whose setter moves the old value into previousProgress, and then
 * call animateToNowProgress or animateFromStart. Each run drives a ValueAnimator over bar units
 * that rewrites the bar, the indicator and both labels on every frame, settles the percentage when
 * it ends, and posts a delayed step that puts the bar on its target. idle goes false when a run
 * starts and back to true on end, cancel or that delayed step.
 */
package money.com.piggybank.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import compat.DrawableTintCompat;

import java.util.Locale;

import money.com.piggybank.R;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

import app.support.SupportUtils;

public class CustomProgressBar2 extends RelativeLayout {

    public static final String TAG = CustomProgressBar2.class.getSimpleName();

    // View Addrs
    public Context context;
    public ProgressBar progressBar;
    public RelativeLayout indicatorLayout;

    public ImageView indicatorImage;
    public TextView percentText;
    public TextView progressText;
    // Custom Var
    public int nowProgress, previousProgress, goalProgress;
    /**
     * Resource tinted by setIndicatorColor; a new value from setIndicatorImageSource only shows
     * after setIndicatorColor runs again.
     */
    public int indicatorImageRes = R.drawable.bubble3;
    /**
     * Set when an animation ends to nowProgress / goalProgress * 100 with no cap, so 6000 of a
     * 5000 goal stores 120.
     */
    public float percentOfProgress;

    public boolean idle = true;
    // Constructor area
    public CustomProgressBar2(Context context) {
        super(context);
        initContext(context);
    }

    public CustomProgressBar2(Context context, AttributeSet attrs) {
        super(context, attrs);

        initContext(context);
    }

    /**
     * Frame update for animateToNowProgress. Values are bar units, so the percentage is the value
     * / 10 and the indicator moves offsets pixels per unit; from 1000 up, both are pinned to the
     * full bar. Example: 250 units on a 600 px bar shifts the indicator 150 px and shows 25.0%.
     */
    private void updateProgressFrame(float offsets, ValueAnimator valueAnimator) {
        float animatedValue = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
        progressBar.setProgress((int) animatedValue);

        if (animatedValue < 1000) {
            indicatorLayout.setTranslationX(offsets * animatedValue);
            percentText.setText(String.format(Locale.TAIWAN, "%.1f%%", animatedValue / 10));
        } else {
            indicatorLayout.setTranslationX(offsets * 1000);
            percentText.setText("100%");
        }
        // The amount is interpolated with the eased fraction, so it keeps pace with the bar: going
        // from 1000 to 2000 at fraction 0.5 it shows 1500.
        int currentProgress = (int) ((nowProgress - previousProgress) * valueAnimator.getAnimatedFraction()) + previousProgress;
        String formatWithCommas = SupportUtils.formatWithCommas(currentProgress);
        progressText.setText(buildSavedLabel(formatWithCommas));
    }

    /**
     * Posted just after the animation ends to set the bar exactly on its target; the null check
     * covers a view whose children were never found.
     */
    private void applyProgressPosition(float finalValue) {
        if (progressBar != null) {
            progressBar.setProgress((int) finalValue);
            idle = true;
        }
    }

    /**
     * Same per-frame work as updateProgressFrame, used by animateFromStart; the bar starts at 0
     * while the amount label still runs from previousProgress.
     */
    private void updateProgressFrameFromStart(float offsets, ValueAnimator valueAnimator) {
        float animatedValue = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
        progressBar.setProgress((int) animatedValue);

        if (animatedValue < 1000) {
            indicatorLayout.setTranslationX(offsets * animatedValue);
            percentText.setText(String.format(Locale.TAIWAN, "%.1f%%", animatedValue / 10));
        } else {
            indicatorLayout.setTranslationX(offsets * 1000); // magic number
            percentText.setText("100%");
        }
        int currentProgress = (int) ((nowProgress - previousProgress) * valueAnimator.getAnimatedFraction()) + previousProgress;
        String formatWithCommas = SupportUtils.formatWithCommas(currentProgress);
        progressText.setText(buildSavedLabel(formatWithCommas));

    }

    private void applyProgressPositionFromStart(float finalValue) {

        if (progressBar != null) {
            progressBar.setProgress((int) finalValue);
            idle = true;
        }
    }

    /**
     * Maps an amount onto the 0 to 1000 bar scale: 1250 of a 5000 goal is 250. Amounts over the
     * goal go past 1000, and a zero goal yields Infinity or NaN from float division instead of
     * throwing.
     */
    public final float toBarPosition(int needProgress) {
        return (float) needProgress / goalProgress * 1000;
    }

    /**
     * Bolds the three characters before the amount plus the amount itself: for "1,250" (5
     * characters) the span runs from 0 to 8, leaving the goal part regular.
     */
    public final SpannableString buildSavedLabel(String currentProgress) {
        String format = String.format("已存$%s 目標$%s", currentProgress, SupportUtils.formatWithCommas(goalProgress));
        SpannableString str = new SpannableString(format);
        StyleSpan sspan = new StyleSpan(Typeface.BOLD);
        str.setSpan(sspan, 0, currentProgress.toCharArray().length + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return str;
    }

    // initialization
    public final void initContext(Context context) {
        this.context = context;
    }

    public float getPercentOfProgress() {
        return percentOfProgress;
    }

    /**
     * Insets the bar by half the indicator image's layout width on each side, with a 5 px top
     * margin. The width is used as stored, so the image needs a fixed size rather than the
     * negative WRAP_CONTENT or MATCH_PARENT constants.
     */
    public final void adjustProgressMargins() {
        RelativeLayout.LayoutParams prgBar = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        RelativeLayout.LayoutParams iiparams = (RelativeLayout.LayoutParams) indicatorImage.getLayoutParams();

        int bubbleImgW = iiparams.width;

        prgBar.setMargins(bubbleImgW / 2, 5, bubbleImgW / 2, 0);

        progressBar.setLayoutParams(prgBar);
    }

    /**
     * Animates from previousProgress to nowProgress over 500 ms. The bar width is read once here,
     * so the view must already be measured, or the indicator will not move.
     */
    public void animateToNowProgress() {
        idle = false;
        int progressBarWidth = this.progressBar.getMeasuredWidth();
        final float from = toBarPosition(previousProgress);
        final float to = toBarPosition(nowProgress);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        final float offsets = progressBarWidth / 1000.f;
        final CustomProgressBar2 self = this;

        valueAnimator.addUpdateListener(animation -> self.updateProgressFrame(offsets, animation));

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The final text comes from the raw amounts, capped at 100%, not from the last
                // frame's value.
                if ((float) self.nowProgress / self.goalProgress >= 1) {
                    self.percentText.setText("100%");
                } else {
                    self.percentText.setText(String.format(Locale.TAIWAN, "%.1f%%", ((float) self.nowProgress * 100) / self.goalProgress));
                }
                self.percentOfProgress = ((float) self.nowProgress / self.goalProgress) * 100;
                self.idle = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                self.idle = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();

        // The no-argument Handler binds to the calling thread's looper, so this must run on a
        // looper thread such as the main thread; 510 ms falls just after the 500 ms animation.
        new Handler().postDelayed(() -> self.applyProgressPosition(to), 510);
    }

    /**
     * Builds a two-layer drawable from the same shape: a grey-overlaid track and a ClipDrawable
     * that shows its width from the left in proportion to its level. The fill is golden once
     * accomplished, otherwise red for the Default topic and blue for any other topic.
     */
    public void applyProgressDrawable(boolean isDigitalSaveAccomplished, TopicStyleHelper.TOPIC currentTopic) {
        // Build your own progress bar style
        ClipDrawable clipDrawable = new ClipDrawable(this.getResources()
                .getDrawable(R.drawable.progressbar_layer_myplan_background),
                Gravity.LEFT, ClipDrawable.HORIZONTAL);

        clipDrawable.setColorFilter(isDigitalSaveAccomplished ?
                getResources().getColor(R.color.color_digital_plan_golden) :
                currentTopic == TopicStyleHelper.TOPIC.Default ?
                        getResources().getColor(R.color.piggy_red_light_2) : getResources().getColor(R.color.style_darker_calendar_blue_1),
                PorterDuff.Mode.SRC);

        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.progressbar_layer_myplan_background);
        backgroundDrawable.setColorFilter(getResources().getColor(R.color.piggy_grey_light_a0), PorterDuff.Mode.OVERLAY);
        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundDrawable;
        layers[1] = clipDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setDrawableByLayerId(android.R.id.background, backgroundDrawable);
        layerDrawable.setDrawableByLayerId(android.R.id.progress, clipDrawable);

        progressBar.setProgressDrawable(layerDrawable);
    }

    /**
     * Works like animateToNowProgress, except that the bar always starts at 0 and the caller sets
     * the duration; the final step follows duration + 10 ms after the start.
     */
    public void animateFromStart(int duration) {
        idle = false;
        int progressBarWidth = this.progressBar.getMeasuredWidth();
        final float from = 0;
        final float to = toBarPosition(nowProgress);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        final float offsets = progressBarWidth / 1000.f;
        final CustomProgressBar2 self = this;

        valueAnimator.addUpdateListener(animation -> self.updateProgressFrameFromStart(offsets, animation));

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if ((float) self.nowProgress / self.goalProgress >= 1) {
                    self.percentText.setText("100%");
                } else {
                    self.percentText.setText(String.format(Locale.TAIWAN, "%.1f%%", ((float) self.nowProgress * 100) / self.goalProgress));
                }
                self.percentOfProgress = ((float) self.nowProgress / self.goalProgress) * 100;
                self.idle = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                self.idle = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();

        new Handler().postDelayed(() -> self.applyProgressPositionFromStart(to), duration + 10);
    }

    //region Life cycle
    // This inflate all the layout views
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // These ids must exist in the inflated layout; adjustProgressMargins below depends on
        // progressBar and indicatorImage being found.
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressbar);
        this.indicatorLayout = (RelativeLayout) this.findViewById(R.id.rl_indicator);
        this.indicatorImage = (ImageView) this.findViewById(R.id.iv_indicator_image);
        this.percentText = (TextView) this.findViewById(R.id.tv_indicator_percent);

        this.progressText = (TextView) this.findViewById(R.id.tv_progress);
        this.adjustProgressMargins();
    }
    //endregion

    public void refreshSavedLabel() {
        // Shows previousProgress, the value before the latest setNowProgress call.
        String formatWithCommas = SupportUtils.formatWithCommas(previousProgress);
        this.progressText.setText(buildSavedLabel(formatWithCommas));
    }

    public void setGoalProgress(int goalProgress) {
        this.goalProgress = goalProgress;
    }

    /**
     * Color.parseColor throws IllegalArgumentException on an unparseable string. The drawable is
     * mutated so the tint stays on this instance rather than on others loaded from the same
     * resource.
     */
    public void setIndicatorColor(String hexColor) {
        int color = Color.parseColor(hexColor);
        Drawable indicator = DrawableTintCompat.wrap(this.getResources().getDrawable(indicatorImageRes).mutate());

        // setTint is public on Drawable from API 21; earlier versions go through
        // DrawableTintCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            indicator.setTint(color);
        } else {
            DrawableTintCompat.setTint(indicator, color);
        }
        indicator.invalidateSelf();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            indicatorImage.setBackground(indicator);
        } else {
            indicatorImage.setBackgroundDrawable(indicator);
        }

    }

    public void setIndicatorImageSource(int indicatorImageRes) {
        this.indicatorImageRes = indicatorImageRes;
    }

    /**
     * Moves the old value into previousProgress: with the current value at 1000, setting 1500 and
     * then 2000 leaves previous at 1500, so the next animation starts there.
     */
    public void setNowProgress(int nowProgress) {
        previousProgress = this.nowProgress;
        this.nowProgress = nowProgress;

    }

    public void setPercentOfProgress(float newPercent) {
        this.percentOfProgress = newPercent;
    }
}
