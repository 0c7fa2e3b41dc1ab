/*
 * Holds final references to the views of one larger layout: a ConstraintLayout root, three
 * guidelines, icon and label views, several section containers and a RecyclerView. The constructor
 * passes bindingComponent, root and localFieldCount to ViewDataBinding and then copies each view
 * argument into the field of the same name. Nothing is looked up or created here, so every view
 * must already exist when the constructor runs. The class is abstract, so a subclass supplies the
 * views.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class MainLayoutBinding extends ViewDataBinding {

  public final ConstraintLayout rootLayout;
  /**
   * These three fields are ConstraintLayout guidelines: invisible anchors that other views are
   * constrained against, so they hold no content of their own.
   */
  public final Guideline guidelineTop;
  public final Guideline guidelineMiddle;
  public final Guideline guidelineBottom;
  public final ImageView ivIcon1;
  public final ImageView ivIcon2;
  public final ImageView ivIcon3;
  public final ImageView ivIcon4;
  public final ImageView ivIcon5;
  public final ImageView ivInfo;
  public final View vDivider;
  public final LinearLayout llSection1;
  public final LinearLayout llSection2;
  public final LinearLayout llSection3;
  public final LinearLayout llSection4;
  public final LinearLayout llSection5;
  public final RelativeLayout rlSection1;
  public final RelativeLayout rlSection2;
  public final RelativeLayout rlSection3;
  /**
   * A RecyclerView shows items only after a caller attaches an adapter and a layout manager; this
   * class does neither.
   */
  public final RecyclerView rvList;
  public final TextView tvLabel1;
  public final TextView tvLabel2;
  public final TextView tvLabel3;
  public final TextView tvLabel4;
  public final TextView tvLabel5;
  public final TextView tvLabel6;
  public final TextView tvLabel7;
  public final TextView tvLabel8;
  public final TextView tvLabel9;
  public final TextView tvLabel10;
  public final TextView tvLabel11;

  public MainLayoutBinding(Object bindingComponent, View root, int localFieldCount, ConstraintLayout rootLayout, Guideline guidelineTop, Guideline guidelineMiddle, Guideline guidelineBottom, ImageView ivIcon1, ImageView ivIcon2, ImageView ivIcon3, ImageView ivIcon4, ImageView ivIcon5, ImageView ivInfo, View vDivider, LinearLayout llSection1, LinearLayout llSection2, LinearLayout llSection3, LinearLayout llSection4, LinearLayout llSection5, RelativeLayout rlSection1, RelativeLayout rlSection2, RelativeLayout rlSection3, RecyclerView rvList, TextView tvLabel1, TextView tvLabel2, TextView tvLabel3, TextView tvLabel4, TextView tvLabel5, TextView tvLabel6, TextView tvLabel7, TextView tvLabel8, TextView tvLabel9, TextView tvLabel10, TextView tvLabel11) {
    // The super call registers root with ViewDataBinding. The remaining arguments are then copied
    // in the order of the parameter list, so swapping two arguments of the same type at a call
    // site, such as two TextViews, would bind the wrong views without any error.
    super(bindingComponent, root, localFieldCount);
    this.rootLayout = rootLayout;
    this.guidelineTop = guidelineTop;
    this.guidelineMiddle = guidelineMiddle;
    this.guidelineBottom = guidelineBottom;
    this.ivIcon1 = ivIcon1;
    this.ivIcon2 = ivIcon2;
    this.ivIcon3 = ivIcon3;
    this.ivIcon4 = ivIcon4;
    this.ivIcon5 = ivIcon5;
    this.ivInfo = ivInfo;
    this.vDivider = vDivider;
    this.llSection1 = llSection1;
    this.llSection2 = llSection2;
    this.llSection3 = llSection3;
    this.llSection4 = llSection4;
    this.llSection5 = llSection5;
    this.rlSection1 = rlSection1;
    this.rlSection2 = rlSection2;
    this.rlSection3 = rlSection3;
    this.rvList = rvList;
    this.tvLabel1 = tvLabel1;
    this.tvLabel2 = tvLabel2;
    this.tvLabel3 = tvLabel3;
    this.tvLabel4 = tvLabel4;
    this.tvLabel5 = tvLabel5;
    this.tvLabel6 = tvLabel6;
    this.tvLabel7 = tvLabel7;
    this.tvLabel8 = tvLabel8;
    this.tvLabel9 = tvLabel9;
    this.tvLabel10 = tvLabel10;
    this.tvLabel11 = tvLabel11;
  }
}
