/*
 * Glide view target that swaps the image view's tint list at each load stage: the loading tint
 * with the placeholder, the ready tint with the loaded drawable and the failed tint with the error
 * drawable. Each override sets the tint before the superclass puts the drawable in the view.
 */
package image;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target that tints the image view while loading, after loading and on failure, each with
 * its own colour state list (null clears the tint).
 */
public class TintImageTarget extends DrawableImageViewTarget {
    private final ColorStateList loadingTint;
    private final ColorStateList readyTint;
    private final ColorStateList failedTint;

    public TintImageTarget(ImageView view, ColorStateList loadingTint, ColorStateList readyTint, ColorStateList failedTint) {
        super(view);
        this.loadingTint = loadingTint;
        this.readyTint = readyTint;
        this.failedTint = failedTint;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // ImageViewCompat applies the tint on old and new API levels; a null list removes the tint
        // left by the earlier stage.
        ImageViewCompat.setImageTintList(view, loadingTint);
        super.onLoadStarted(placeholder);
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        ImageViewCompat.setImageTintList(view, readyTint);
        super.onResourceReady(resource, transition);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        ImageViewCompat.setImageTintList(view, failedTint);
        super.onLoadFailed(errorDrawable);
    }
}
