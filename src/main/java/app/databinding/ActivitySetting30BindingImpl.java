/*
 * Binds a list layout made of a root ConstraintLayout, a guideline, a
 * SmallHalfCircleBackgroundView, and a LinearLayout that wraps a ListView. mapBindings fills a
 * five-slot array; the id-mapped views go to the base class, and the root is kept in rootLayout.
 * Because there are no binding expressions, mDirtyFlags is the only state: invalidateAll sets it,
 * executeBindings clears it, and hasPendingBindings reads it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import money.com.piggybank.R;

public class ActivitySetting30BindingImpl extends ListBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;
    static {
        // Four ids map to indices 1 to 4 in put order; the root takes index 0.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.gl_h_95, 1);
        sViewsWithIds.put(R.id.custom_bg_view, 2);
        sViewsWithIds.put(R.id.ll_list, 3);
        sViewsWithIds.put(R.id.lv_list, 4);
    }
    // views
    public final ConstraintLayout rootLayout;

    public ActivitySetting30BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Five slots: the root plus the four mapped views, with lv_list at index 4 as the highest.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public ActivitySetting30BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The background view from index 2 precedes the guideline from index 1, matching the base
        // constructor's parameters rather than index order.
        super(bindingComponent, root, 0
            , (money.com.piggybank.version_3_0.view.customview.SmallHalfCircleBackgroundView) bindings[2]
            , (Guideline) bindings[1]
            , (LinearLayout) bindings[3]
            , (ListView) bindings[4]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's plain tag now that it sits in slot 0, before setRootTag attaches this
        // binding to the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // initiate
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0 marks the binding pending until requestRebind leads to executeBindings, which
            // resets the flag to zero.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
