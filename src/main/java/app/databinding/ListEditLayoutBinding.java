/*
 * Holds typed references to the views of one layout, so callers reach them as fields instead of
 * looking each up by id. The constructor hands bindingComponent, root and localFieldCount to
 * ViewDataBinding first, then stores each view argument in the final field of the same name, so
 * every reference is fixed once the object is built. The class is abstract, so instances come from
 * a concrete subclass that supplies the views in parameter order.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ListEditLayoutBinding extends ViewDataBinding {

  public final ConstraintLayout rootLayout;
  public final ConstraintLayout clDisable;
  public final ConstraintLayout clTitleBar;
  public final ImageView ivBack;
  public final ImageView ivSync;
  public final LinearLayout llBack;
  public final ListView lvEdit;
  public final TextView tvBackMsg;
  public final TextView tvDisable;
  public final TextView tvTitle;
  public final View vDisableLine;
  public final View vTitleBarLine;

  public ListEditLayoutBinding(Object bindingComponent, View root, int localFieldCount, ConstraintLayout rootLayout, ConstraintLayout clDisable, ConstraintLayout clTitleBar, ImageView ivBack, ImageView ivSync, LinearLayout llBack, ListView lvEdit, TextView tvBackMsg, TextView tvDisable, TextView tvTitle, View vDisableLine, View vTitleBarLine) {
    super(bindingComponent, root, localFieldCount);
    this.rootLayout = rootLayout;
    this.clDisable = clDisable;
    this.clTitleBar = clTitleBar;
    this.ivBack = ivBack;
    this.ivSync = ivSync;
    this.llBack = llBack;
    this.lvEdit = lvEdit;
    this.tvBackMsg = tvBackMsg;
    this.tvDisable = tvDisable;
    this.tvTitle = tvTitle;
    this.vDisableLine = vDisableLine;
    this.vTitleBarLine = vTitleBarLine;
  }
}
