/*
 * Holds the three views of a layout that combines a SmallHalfCircleBackgroundView, a horizontal
 * Guideline and a RecyclerView. Each view is a final field that the constructor sets once.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import money.com.piggybank.version_3_0.view.customview.SmallHalfCircleBackgroundView;

public abstract class CustomBackgroundRecyclerBinding extends ViewDataBinding {
    @NonNull
    public final SmallHalfCircleBackgroundView customBgView;
    @NonNull
    public final Guideline glH95;
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * The binding component, root view and local field count go to ViewDataBinding first, then
     * each view is stored. The fields are final, so this is the only place they can be set.
     */
    public CustomBackgroundRecyclerBinding(Object _bindingComponent, View _root, int _localFieldCount, SmallHalfCircleBackgroundView customBgView, Guideline glH95, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.customBgView = customBgView;
        this.glH95 = glH95;
        this.recyclerView = recyclerView;
    }
}
