/*
 * Binds a screen of guidelines, background and icon images, progress rows, a ListView and many
 * text views. mapBindings gathers 28 id-mapped views plus the root into a 29-slot array; the
 * second constructor passes the id-mapped views to the base class in type-grouped order and keeps
 * the root in rootLayout. Since there are no binding expressions, the only state is mDirtyFlags:
 * invalidateAll sets it and requests a rebind, executeBindings clears it, and hasPendingBindings
 * reads it under the same lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import money.com.piggybank.R;

public class ActivityPlanDetail30BindingImpl extends ListScreenBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;
    static {
        // Indices 1 to 28 follow the order of the put calls and index the array that mapBindings
        // builds; index 0 stays free for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.gl_calendar_bg_bottom, 1);
        sViewsWithIds.put(R.id.gl_detail_h_top, 2);
        sViewsWithIds.put(R.id.gl_top_bar, 3);
        sViewsWithIds.put(R.id.iv_bg_top_layout, 4);
        sViewsWithIds.put(R.id.iv_bg_detail, 5);
        sViewsWithIds.put(R.id.rl_title_bar, 6);
        sViewsWithIds.put(R.id.iv_back, 7);
        sViewsWithIds.put(R.id.iv_edit, 8);
        sViewsWithIds.put(R.id.tv_title, 9);
        sViewsWithIds.put(R.id.iv_point, 10);
        sViewsWithIds.put(R.id.tv_point_count, 11);
        sViewsWithIds.put(R.id.rl_top, 12);
        sViewsWithIds.put(R.id.tv_now_saving, 13);
        sViewsWithIds.put(R.id.tv_now_saving_count, 14);
        sViewsWithIds.put(R.id.tv_goal, 15);
        sViewsWithIds.put(R.id.ll_bg_progress, 16);
        sViewsWithIds.put(R.id.ll_day_progress, 17);
        sViewsWithIds.put(R.id.tv_day_progress, 18);
        sViewsWithIds.put(R.id.tv_day_progress_count, 19);
        sViewsWithIds.put(R.id.line_detail_progress_reward_divider, 20);
        sViewsWithIds.put(R.id.ll_percent_progress, 21);
        sViewsWithIds.put(R.id.tv_percent_progress, 22);
        sViewsWithIds.put(R.id.tv_percent_progress_count, 23);
        sViewsWithIds.put(R.id.rl_bottom, 24);
        sViewsWithIds.put(R.id.tv_saving_data, 25);
        sViewsWithIds.put(R.id.iv_info, 26);
        sViewsWithIds.put(R.id.list_detail, 27);
        sViewsWithIds.put(R.id.tv_save_btn, 28);
    }
    // views
    public final ConstraintLayout rootLayout;

    public ActivityPlanDetail30BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The size 29 comes from root index 0 plus the highest mapped index, 28 for tv_save_btn.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    public ActivityPlanDetail30BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are grouped by view type, not by index. For example, the first ImageView is
        // iv_back from index 7, while iv_bg_top_layout from index 4 comes third; swapping two
        // same-typed casts would compile but bind the wrong views.
        super(bindingComponent, root, 0
            , (Guideline) bindings[1]
            , (Guideline) bindings[2]
            , (Guideline) bindings[3]
            , (ImageView) bindings[7]
            , (ImageView) bindings[5]
            , (ImageView) bindings[4]
            , (ImageView) bindings[8]
            , (ImageView) bindings[26]
            , (ImageView) bindings[10]
            , (View) bindings[20]
            , (ListView) bindings[27]
            , (LinearLayout) bindings[16]
            , (LinearLayout) bindings[17]
            , (LinearLayout) bindings[21]
            , (RelativeLayout) bindings[24]
            , (RelativeLayout) bindings[6]
            , (RelativeLayout) bindings[12]
            , (TextView) bindings[18]
            , (TextView) bindings[19]
            , (TextView) bindings[15]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            , (TextView) bindings[22]
            , (TextView) bindings[23]
            , (TextView) bindings[11]
            , (TextView) bindings[28]
            , (TextView) bindings[25]
            , (TextView) bindings[9]
            );
        // Slot 0 holds the root, which must be a ConstraintLayout, or this cast throws
        // ClassCastException.
        this.rootLayout = (ConstraintLayout) bindings[0];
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
            // With no expressions to evaluate, a rebind only clears the flag, and the views keep
            // whatever values are set on them elsewhere.
            mDirtyFlags = 0;
        }
    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0 marks a full rebind as pending; requestRebind then schedules executeBindings,
            // which clears it.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flag is read under the same lock its writers use, so a 64-bit value written by
            // invalidateAll or executeBindings on another thread is never seen half written.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
