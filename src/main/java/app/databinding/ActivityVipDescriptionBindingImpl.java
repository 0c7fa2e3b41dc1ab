/*
 * Turns an inflated VIP description layout into typed view references and tracks a single dirty
 * flag. The static table gives each view that has an id a slot. The public constructor asks
 * mapBindings to fill a 30-slot array from that table, and the second constructor casts each slot
 * and hands it to the base class in parameter order. The constructor then clears the root tag,
 * registers the root and calls invalidateAll, which marks the binding dirty and requests a rebind.
 * executeBindings answers by zeroing the flag that hasPendingBindings checks.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import money.com.piggybank.R;

/**
 * Binds the VIP description screen; its root is rootLayout. It has no variables, so
 * executeBindings only clears the dirty flag.
 */
public class ActivityVipDescriptionBindingImpl extends ScrollFormBinding  {

    /**
     * Null because this layout includes no other binding layouts.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps a layout id to the slot where mapBindings stores that view. The slot numbers must
        // match the casts in the array constructor, so adding a view needs a new id here, a new
        // cast and a larger slot count.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layout_header, 1);
        sViewsWithIds.put(R.id.layout_body, 2);
        sViewsWithIds.put(R.id.layout_footer, 3);
        sViewsWithIds.put(R.id.iv_icon_1, 4);
        sViewsWithIds.put(R.id.iv_icon_2, 5);
        sViewsWithIds.put(R.id.iv_icon_3, 6);
        sViewsWithIds.put(R.id.ll_section_1, 7);
        sViewsWithIds.put(R.id.ll_section_2, 8);
        sViewsWithIds.put(R.id.ll_section_3, 9);
        sViewsWithIds.put(R.id.ll_section_4, 10);
        sViewsWithIds.put(R.id.ll_section_5, 11);
        sViewsWithIds.put(R.id.scroll_view, 12);
        // For example, tv_label_1 goes into slot 13, which the array constructor casts to TextView
        // and passes as the fourteenth view argument.
        sViewsWithIds.put(R.id.tv_label_1, 13);
        sViewsWithIds.put(R.id.tv_label_2, 14);
        sViewsWithIds.put(R.id.tv_label_3, 15);
        sViewsWithIds.put(R.id.tv_label_4, 16);
        sViewsWithIds.put(R.id.tv_label_5, 17);
        sViewsWithIds.put(R.id.tv_label_6, 18);
        sViewsWithIds.put(R.id.tv_label_7, 19);
        sViewsWithIds.put(R.id.tv_label_8, 20);
        sViewsWithIds.put(R.id.tv_label_9, 21);
        sViewsWithIds.put(R.id.tv_label_10, 22);
        sViewsWithIds.put(R.id.tv_label_11, 23);
        sViewsWithIds.put(R.id.tv_label_12, 24);
        sViewsWithIds.put(R.id.tv_label_13, 25);
        sViewsWithIds.put(R.id.tv_label_14, 26);
        sViewsWithIds.put(R.id.tv_label_15, 27);
        sViewsWithIds.put(R.id.v_divider, 28);
        sViewsWithIds.put(R.id.vip_group, 29);
    }

    public ActivityVipDescriptionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 30 slots: the root at 0 and the id-mapped views in 1 to 29.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    /**
     * Slot order, not id order, decides which view reaches which base-class parameter. A slot
     * holding a view of another type fails its cast here with a ClassCastException.
     */
    public ActivityVipDescriptionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the base class that this binding observes no fields, which is why
        // onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.ScrollView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.view.View) bindings[28]
            , (androidx.constraintlayout.widget.Group) bindings[29]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Field initializers have already run by this point, so invalidateAll replaces the
        // all-ones initial value with 1.
        invalidateAll();
    }

    public void invalidateAll() {
        // Flag writes and reads happen under the instance lock, so another thread never sees a
        // half-written 64-bit long.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Asks the library to schedule executeBindings rather than binding at once.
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

    /**
     * Always false, because the binding registers no observable fields and so no change can call
     * for a rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // There is nothing to bind. Clearing the flag is what makes hasPendingBindings return
        // false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
