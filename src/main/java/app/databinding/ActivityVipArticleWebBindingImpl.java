/*
 * Binds a web layout: a header with a title, back and refresh buttons, a WebView and a progress
 * bar, gathered by mapBindings into a seven-slot array with the root LinearLayout in slot 0. Here
 * the flag is named dirtyFlags and is set by setDirty, which the constructor calls last;
 * executeBindings clears it and hasPendingBindings reports it, both under the instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import money.com.piggybank.R;

public class ActivityVipArticleWebBindingImpl extends WebLayoutBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;
    // 非零表示仍有待执行的绑定
    public long dirtyFlags = -1L;

    static {
        // Indices 1 to 6 follow the order of the put calls; slot 0 is left for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_header, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.btn_back, 3);
        sViewsWithIds.put(R.id.btn_refresh, 4);
        sViewsWithIds.put(R.id.web_view, 5);
        sViewsWithIds.put(R.id.progress_bar, 6);
    }

    public ActivityVipArticleWebBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The size 7 covers the root plus the six mapped views, the highest being progress_bar at
        // index 6.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public ActivityVipArticleWebBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root LinearLayout from slot 0 is the third argument, between the refresh button and
        // the progress bar, because the base parameters are ordered by type.
        super(bindingComponent, root, 0
            , (ImageButton) bindings[3]
            , (Button) bindings[4]
            , (LinearLayout) bindings[0]
            , (ProgressBar) bindings[6]
            , (RelativeLayout) bindings[1]
            , (TextView) bindings[2]
            , (WebView) bindings[5]
            );
        // Clears rootLayout's plain tag before setRootTag attaches this binding to the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // setDirty replaces the -1 initial value with bit 0 and requests a rebind, so the binding
        // counts as pending until executeBindings runs.
        setDirty();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
                // No view values are computed here, so clearing the flag completes the pass.
                this.dirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    public void setDirty() {
        synchronized(this) {
            // Any nonzero value makes hasPendingBindings return true, and requestRebind then
            // schedules the pass that clears it.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        return false;
    }

}
