package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import money.com.piggybank.R;

/**
 * Binding with no variables. The dirty flag only tracks whether a pass is still pending.
 */
public class ActivityEdit30BindingImpl extends EditListBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root layout and the eight id views take slots 1 to 8, giving the 9 slots
        // passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_title_bar, 1);
        sViewsWithIds.put(R.id.iv_title_back, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.v_title_bar_line, 4);
        sViewsWithIds.put(R.id.lv_edit, 5);
        sViewsWithIds.put(R.id.cl_disable, 6);
        sViewsWithIds.put(R.id.tv_disable, 7);
        sViewsWithIds.put(R.id.v_disable_line, 8);
    }
    /**
     * This initializer runs after super returns, and markDirty then replaces the value with 1.
     */
    public long dirtyFlags = -1;
    public ActivityEdit30BindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public ActivityEdit30BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The first argument, rootLayout, is slot 0, the inflated root itself.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (ConstraintLayout) bindings[6]
            , (ConstraintLayout) bindings[1]
            , (ImageView) bindings[2]
            , (ListView) bindings[5]
            , (TextView) bindings[7]
            , (TextView) bindings[3]
            , (View) bindings[8]
            , (View) bindings[4]
            );
        // rootLayout is assigned by the EditListBinding constructor, so this line must come after
        // super.
        this.rootLayout.setTag(null);
        setRootTag(root);
        markDirty();
    }
    @Override
    public void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }
    public void markDirty() {
        synchronized(this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
