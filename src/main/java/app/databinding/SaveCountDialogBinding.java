/*
 * Keeps final references to the views of a dialog layout: a root ConstraintLayout, the picker, two
 * ImageViews, four LinearLayouts and three TextViews. The class is abstract and declares no
 * inflate method, so instances come only from a concrete subclass built through the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import money.com.piggybank.view.NumberPicker_SaveMoney;

/**
 * View holder for the save-count dialog. saveCountPicker is a NumberPicker_SaveMoney. There are no
 * variables.
 */
public abstract class SaveCountDialogBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout rootLayout;
    /**
     * Whatever value the picker holds is read through NumberPicker_SaveMoney's own methods; this
     * binding adds no accessors for it.
     */
    @NonNull
    public final NumberPicker_SaveMoney saveCountPicker;
    @NonNull
    public final ImageView ivCancel;
    @NonNull
    public final ImageView ivProject;
    @NonNull
    public final LinearLayout llAll;
    @NonNull
    public final LinearLayout llAllBg;
    @NonNull
    public final LinearLayout llSaveCount;
    @NonNull
    public final LinearLayout llTitle;
    @NonNull
    public final TextView tvConfirm;
    @NonNull
    public final TextView tvProject;
    @NonNull
    public final TextView tvTitle;

    /**
     * Arguments are matched by position. The four LinearLayouts share a type, as do the three
     * TextViews, so a swapped pair still compiles.
     */
    public SaveCountDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout rootLayout, NumberPicker_SaveMoney saveCountPicker, ImageView ivCancel, ImageView ivProject, LinearLayout llAll, LinearLayout llAllBg, LinearLayout llSaveCount, LinearLayout llTitle, TextView tvConfirm, TextView tvProject, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.saveCountPicker = saveCountPicker;
        this.ivCancel = ivCancel;
        this.ivProject = ivProject;
        this.llAll = llAll;
        this.llAllBg = llAllBg;
        this.llSaveCount = llSaveCount;
        this.llTitle = llTitle;
        this.tvConfirm = tvConfirm;
        this.tvProject = tvProject;
        this.tvTitle = tvTitle;
    }
}
