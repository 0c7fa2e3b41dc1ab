/*
 * Keeps final references to four views of one layout, beside the state held by the androidx
 * ViewDataBinding base class, so callers read each view directly instead of searching the view
 * tree.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import money.com.piggybank.version_3_0.view.customview.SmallHalfCircleBackgroundView;

public abstract class ListBinding extends ViewDataBinding {
  public final SmallHalfCircleBackgroundView toolbar;
  public final Guideline guidelineH95;
  public final LinearLayout listLayout;
  public final ListView listView;
  public ListBinding(Object bindingComponent, View root, int localFieldCount,
      SmallHalfCircleBackgroundView toolbar, Guideline guidelineH95,
      LinearLayout listLayout, ListView listView
  ) {
    // The base constructor must run first; each view is then stored once and never reassigned.
    super(bindingComponent, root, localFieldCount);
    this.toolbar = toolbar;
    this.guidelineH95 = guidelineH95;
    this.listLayout = listLayout;
    this.listView = listView;
  }
}
