package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import money.com.piggybank.R;

public class ActivityBankEdit30BindingImpl extends ListEditLayoutBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;
    // 非零表示仍有待执行的绑定
    public long dirtyFlags = -1L;

    static {
        // Each value is that view's slot in the bindings array. Slot 0 is the root, so the ids run
        // 1 to 11.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_title_bar, 1);
        sViewsWithIds.put(R.id.ll_back, 2);
        sViewsWithIds.put(R.id.iv_back, 3);
        sViewsWithIds.put(R.id.tv_back_msg, 4);
        sViewsWithIds.put(R.id.tv_title, 5);
        sViewsWithIds.put(R.id.iv_sync, 6);
        sViewsWithIds.put(R.id.v_title_bar_line, 7);
        sViewsWithIds.put(R.id.lv_edit, 8);
        sViewsWithIds.put(R.id.cl_disable, 9);
        sViewsWithIds.put(R.id.tv_disable, 10);
        sViewsWithIds.put(R.id.v_disable_line, 11);
    }

    public ActivityBankEdit30BindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count 12 is the root plus eleven ids. It must grow with sViewsWithIds, or mapping a
        // new id runs past the array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    public ActivityBankEdit30BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root and must be a ConstraintLayout, or the cast throws. The slots are
        // taken out of order to match the parent constructor's argument order, not the id order.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (ConstraintLayout) bindings[9]
            , (ConstraintLayout) bindings[1]
            , (ImageView) bindings[3]
            , (ImageView) bindings[6]
            , (LinearLayout) bindings[2]
            , (ListView) bindings[8]
            , (TextView) bindings[4]
            , (TextView) bindings[10]
            , (TextView) bindings[5]
            , (View) bindings[11]
            , (View) bindings[7]
            );
        // Clears the root's layout tag once mapping is done. setRootTag then ties the root view to
        // this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and asks for the first rebind, so hasPendingBindings is true
        // until executeBindings runs.
        setDirty();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
                // There are no variables to bind, so this only clears the dirty state.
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
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        // The local field count is 0, so no observed field can change.
        return false;
    }

}
