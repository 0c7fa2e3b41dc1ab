/*
 * Keeps final references to the views of a scrolling form: header, body and footer containers,
 * icons, section rows, fifteen labels, a divider and a ConstraintLayout Group. The constructor
 * forwards bindingComponent, root and localFieldCount to ViewDataBinding and then stores each
 * remaining argument in the field of the same name. Because the fields are final and public,
 * callers read them directly and cannot reassign them. A concrete subclass supplies the views.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

public abstract class ScrollFormBinding extends ViewDataBinding {

  public final ConstraintLayout rootLayout;
  public final ConstraintLayout layoutHeader;
  public final ConstraintLayout layoutBody;
  public final ConstraintLayout layoutFooter;
  public final ImageView ivIcon1;
  public final ImageView ivIcon2;
  public final ImageView ivIcon3;
  public final LinearLayout llSection1;
  public final LinearLayout llSection2;
  public final LinearLayout llSection3;
  public final LinearLayout llSection4;
  public final LinearLayout llSection5;
  /**
   * Android's ScrollView accepts a single direct child, so whatever it scrolls must sit under that
   * one child in the layout.
   */
  public final ScrollView scrollView;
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
  public final TextView tvLabel12;
  public final TextView tvLabel13;
  public final TextView tvLabel14;
  public final TextView tvLabel15;
  public final View vDivider;
  /**
   * A ConstraintLayout Group applies visibility changes to every view it references at once, so
   * changing vipGroup affects all of those views together instead of one by one.
   */
  public final Group vipGroup;

  public ScrollFormBinding(Object bindingComponent, View root, int localFieldCount, ConstraintLayout rootLayout, ConstraintLayout layoutHeader, ConstraintLayout layoutBody, ConstraintLayout layoutFooter, ImageView ivIcon1, ImageView ivIcon2, ImageView ivIcon3, LinearLayout llSection1, LinearLayout llSection2, LinearLayout llSection3, LinearLayout llSection4, LinearLayout llSection5, ScrollView scrollView, TextView tvLabel1, TextView tvLabel2, TextView tvLabel3, TextView tvLabel4, TextView tvLabel5, TextView tvLabel6, TextView tvLabel7, TextView tvLabel8, TextView tvLabel9, TextView tvLabel10, TextView tvLabel11, TextView tvLabel12, TextView tvLabel13, TextView tvLabel14, TextView tvLabel15, View vDivider, Group vipGroup) {
    // With fifteen TextView parameters in a row, arguments are matched only by position, so two
    // labels passed in the wrong order would each be bound to the other's field with no error.
    super(bindingComponent, root, localFieldCount);
    this.rootLayout = rootLayout;
    this.layoutHeader = layoutHeader;
    this.layoutBody = layoutBody;
    this.layoutFooter = layoutFooter;
    this.ivIcon1 = ivIcon1;
    this.ivIcon2 = ivIcon2;
    this.ivIcon3 = ivIcon3;
    this.llSection1 = llSection1;
    this.llSection2 = llSection2;
    this.llSection3 = llSection3;
    this.llSection4 = llSection4;
    this.llSection5 = llSection5;
    this.scrollView = scrollView;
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
    this.tvLabel12 = tvLabel12;
    this.tvLabel13 = tvLabel13;
    this.tvLabel14 = tvLabel14;
    this.tvLabel15 = tvLabel15;
    this.vDivider = vDivider;
    this.vipGroup = vipGroup;
  }
}
