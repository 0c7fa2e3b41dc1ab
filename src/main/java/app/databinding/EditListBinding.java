/*
 * Holds typed references to the views of a list-editing screen: a root layout, a title bar with
 * back image, title text and divider, a ListView, and a second layout with its own text and line.
 * It extends ViewDataBinding and only stores the views passed to its constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class EditListBinding extends ViewDataBinding {
    public final ConstraintLayout rootLayout;
    public final ConstraintLayout disableLayout;
    public final ConstraintLayout titleBarLayout;
    public final ImageView titleBackView;
    public final ListView listEdit;
    public final TextView disableTextView;
    public final TextView titleTextView;
    public final View disableLineView;
    public final View titleBarLineView;
    /**
     * disableLineView and titleBarLineView are both plain View, so swapping them compiles yet
     * binds each field to the other line.
     */
    public EditListBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout rootLayout, ConstraintLayout disableLayout, ConstraintLayout titleBarLayout, ImageView titleBackView, ListView listEdit, TextView disableTextView, TextView titleTextView, View disableLineView, View titleBarLineView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.disableLayout = disableLayout;
        this.titleBarLayout = titleBarLayout;
        this.titleBackView = titleBackView;
        this.listEdit = listEdit;
        this.disableTextView = disableTextView;
        this.titleTextView = titleTextView;
        this.disableLineView = disableLineView;
        this.titleBarLineView = titleBarLineView;
    }
}
