/*
 * Animates a progress value from 0 to 1 over 500 ms that breaks a bitmap into a grid of colored
 * circles, which jitter randomly and shrink to nothing. The constructor samples the bitmap into
 * particles once and then recycles it. Each frame invalidates the badge view, which is held
 * through a weak reference, and the animation cancels itself once that view is gone or hidden.
 * drawParticles paints every particle at the current progress.
 */
package app.badge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.lang.ref.WeakReference;
import java.util.Random;

import q.rorbin.badgeview.QBadgeView;

/**
 * @Description 徽章破裂动画
 */


public class BadgeBurstAnimator extends ValueAnimator {

    /**
     * Held weakly so the animation does not keep the view alive; every listener re-reads it and
     * handles null.
     */
    public WeakReference<QBadgeView> badgeRef;
    /**
     * Indexed [row][column], with rows taken from the bitmap height and columns from its width.
     */
    public BadgeParticle[][] particles;

    public BadgeBurstAnimator(Bitmap bitmap, PointF bounds, QBadgeView badge) {
        badgeRef = new WeakReference<>(badge);
        // The 0..1 value is the shrink factor that drawParticles passes to each particle.
        this.setFloatValues(0, 1);
        this.setDuration(500);
        // The bitmap is recycled inside this call, so the caller must not draw it afterwards.
        this.particles = splitBitmapIntoParticles(bitmap, bounds);
        this.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                QBadgeView badge = badgeRef.get();

                if (null != badge && badge.isShown()) {
                    badge.invalidate();
                } else {
                    // Cancelling still fires onAnimationEnd on the listener below.
                    BadgeBurstAnimator.this.cancel();
                }
            }
        });

        this.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                QBadgeView badge = badgeRef.get();

                if (null != badge) {
                    badge.t();
                }
            }
        });

    }

    public void drawParticles(Canvas canvas) {

        for (int i = 0; i < particles.length; i++) {

            for (int j = 0; j < particles[i].length; j++) {

                // Every call also moves each particle, so the jitter builds up from frame to frame
                // rather than being recomputed from the start position.
                particles[i][j].draw(Float.parseFloat(getAnimatedValue().toString()), canvas);
            }
        }
    }

    public final BadgeParticle[][] splitBitmapIntoParticles(Bitmap bitmap, PointF bounds) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: a 60x30 bitmap gives cellSize 5, a grid of 6 rows by 12 columns, and offsets
        // that place the grid's centre on bounds (bounds.x - 30, bounds.y - 15).
        float cellSize = Math.min(width, height) / 6.0F;
        float offsetX = bounds.x - bitmap.getWidth() / 2.0F;
        float offsetY = bounds.y - bitmap.getHeight() / 2.0F;

        BadgeParticle[][] result = new BadgeParticle[(int) (height / cellSize)][(int) (width / cellSize)];

        for (int y = 0; y < result.length; y++) {

            for (int x = 0; x < result[y].length; x++) {
                BadgeParticle particle = new BadgeParticle();
                // Takes the top-left pixel of each cell; x * cellSize stays below width because x
                // < width / cellSize.
                particle.color = bitmap.getPixel((int) (x * cellSize), (int) (y * cellSize));
                particle.x = x * cellSize + offsetX;
                particle.y = y * cellSize + offsetY;
                // The radius equals the cell size, so neighbouring circles overlap at the start.
                particle.radius = cellSize;
                // The longer side of the bitmap bounds the random jitter in draw.
                particle.size = Math.max(width, height);
                result[y][x] = particle;
            }
        }

        bitmap.recycle();

        return result;
    }

    public class BadgeParticle {

        public int color;
        public float radius;
        public float x;
        public float y;
        public int size;
        public Paint paint;
        public Random random;

        public BadgeParticle() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            random = new Random();
        }

        /**
         * Each axis moves by nextInt(size) * 0.1 * (-0.5..0.5); with size 60 that is at most about
         * ±2.95 px per frame.
         */
        public void draw(float progress, Canvas canvas) {
            paint.setColor(color);
            x += random.nextInt(size) * 0.1F * (random.nextFloat() - 0.5F);
            y += random.nextInt(size) * 0.1F * (random.nextFloat() - 0.5F);
            // The radius falls linearly as radius * (1 - progress); at progress 0.5 a 5 px circle
            // is drawn at 2.5 px.
            canvas.drawCircle(x, y, radius - progress * radius, paint);
        }
    }
}
