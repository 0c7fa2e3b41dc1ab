/*
 * Binds a layout of three ConstraintLayouts, two guidelines, two ImageViews, a LinearLayout and
 * two TextViews, and carries title and description strings that subclasses receive through the
 * abstract setters. The inflate methods load view_small_half_circle_background and return the
 * result typed as this class.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class SmallHalfCircleBackgroundBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout clBack;
    @NonNull
    public final ConstraintLayout clRoot;
    @NonNull
    public final ConstraintLayout clTitleBar;
    @NonNull
    public final Guideline glH95;
    @NonNull
    public final Guideline glV34;
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final ImageView ivTitle;
    @NonNull
    public final LinearLayout llBg34;
    @NonNull
    public final TextView tvDescription;
    @NonNull
    public final TextView tvTitle;
    /**
     * This field is public, non-final and null by default. Because setDescription is abstract
     * here, whether this field tracks it depends on the subclass; the same holds for mTitle.
     */
    public String mDescription;
    public String mTitle;

    public SmallHalfCircleBackgroundBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout clBack, ConstraintLayout clRoot, ConstraintLayout clTitleBar, Guideline glH95, Guideline glV34, ImageView ivBack, ImageView ivTitle, LinearLayout llBg34, TextView tvDescription, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clBack = clBack;
        this.clRoot = clRoot;
        this.clTitleBar = clTitleBar;
        this.glH95 = glH95;
        this.glV34 = glV34;
        this.ivBack = ivBack;
        this.ivTitle = ivTitle;
        this.llBg34 = llBg34;
        this.tvDescription = tvDescription;
        this.tvTitle = tvTitle;
    }
    public abstract void setTitle(@Nullable String Title);
    public abstract void setDescription(@Nullable String Description);
    /**
     * Supplies DataBindingUtil's default component and delegates to the four-argument overload.
     * With attachToRoot true and a non-null root, the inflated hierarchy is added to root.
     */
    public static SmallHalfCircleBackgroundBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static SmallHalfCircleBackgroundBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates view_small_half_circle_background and returns it as this type.
        // This overload is deprecated, so callers should prefer the three-argument form.
        return ViewDataBinding.<SmallHalfCircleBackgroundBinding>inflateInternal(inflater, money.com.piggybank.R.layout.view_small_half_circle_background, root, attachToRoot, component);
    }
}
