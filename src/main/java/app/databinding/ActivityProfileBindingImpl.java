/*
 * Binds a scrolling profile layout: avatar, point panels, option list, community and app grids, a
 * banner and an AdView. mapBindings gathers these and the root into a 37-slot array, and all of
 * them, slot 0 included, go to the base constructor. No field is declared for the root here. The
 * constructor clears the tag on clContainer, links the root to this binding and marks it dirty;
 * with no binding expressions, executeBindings only clears that flag, and hasPendingBindings
 * reports it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import money.com.piggybank.R;

public class ActivityProfileBindingImpl extends ProfileBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;
    static {
        // Thirty-six ids map to indices 1 to 36 in put order; sv_bg takes index 1 and id_banner
        // the last index, 36.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.sv_bg, 1);
        sViewsWithIds.put(R.id.ll_bg, 2);
        sViewsWithIds.put(R.id.cl_profile_bg, 3);
        sViewsWithIds.put(R.id.ll_back, 4);
        sViewsWithIds.put(R.id.iv_back, 5);
        sViewsWithIds.put(R.id.ll_setting, 6);
        sViewsWithIds.put(R.id.iv_setting, 7);
        sViewsWithIds.put(R.id.cl_avatar, 8);
        sViewsWithIds.put(R.id.civ_avatar, 9);
        sViewsWithIds.put(R.id.iv_vip, 10);
        sViewsWithIds.put(R.id.tv_multi_banner, 11);
        sViewsWithIds.put(R.id.tv_email, 12);
        sViewsWithIds.put(R.id.tv_vip_expired_date, 13);
        sViewsWithIds.put(R.id.cl_point, 14);
        sViewsWithIds.put(R.id.gl_point_v, 15);
        sViewsWithIds.put(R.id.cl_point_now, 16);
        sViewsWithIds.put(R.id.ll_point_now, 17);
        sViewsWithIds.put(R.id.tv_point_now, 18);
        sViewsWithIds.put(R.id.iv_point_now, 19);
        sViewsWithIds.put(R.id.tv_point_now_description, 20);
        sViewsWithIds.put(R.id.cl_point_expire, 21);
        sViewsWithIds.put(R.id.ll_point_expire, 22);
        sViewsWithIds.put(R.id.tv_point_expire, 23);
        sViewsWithIds.put(R.id.iv_point_expire, 24);
        sViewsWithIds.put(R.id.tv_point_expire_description, 25);
        sViewsWithIds.put(R.id.v_diver, 26);
        sViewsWithIds.put(R.id.ll_option, 27);
        sViewsWithIds.put(R.id.rv_option, 28);
        sViewsWithIds.put(R.id.ll_community, 29);
        sViewsWithIds.put(R.id.gv_community, 30);
        sViewsWithIds.put(R.id.ll_apps, 31);
        sViewsWithIds.put(R.id.tv_apps, 32);
        sViewsWithIds.put(R.id.gv_apps, 33);
        sViewsWithIds.put(R.id.ll_banner, 34);
        sViewsWithIds.put(R.id.adView, 35);
        sViewsWithIds.put(R.id.id_banner, 36);
    }

    public ActivityProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The size 37 is the root at index 0 plus the 36 mapped views; it must exceed 36, or
        // id_banner would have no slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 37, sIncludes, sViewsWithIds));
    }
    public ActivityProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameters, grouped by type: the AdView from
        // index 35 is first, the root from index 0 is fourth, and the ScrollView from index 1
        // comes near the end.
        super(bindingComponent, root, 0
            , (com.google.android.gms.ads.AdView) bindings[35]
            , (money.com.piggybank.view.CircleImageView) bindings[9]
            , (ConstraintLayout) bindings[8]
            , (ConstraintLayout) bindings[0]
            , (ConstraintLayout) bindings[14]
            , (ConstraintLayout) bindings[21]
            , (ConstraintLayout) bindings[16]
            , (ConstraintLayout) bindings[3]
            , (Guideline) bindings[15]
            , (GridView) bindings[33]
            , (GridView) bindings[30]
            , (money.com.piggybank.lib.banner.Banner) bindings[36]
            , (ImageView) bindings[5]
            , (ImageView) bindings[24]
            , (ImageView) bindings[19]
            , (ImageView) bindings[7]
            , (ImageView) bindings[10]
            , (LinearLayout) bindings[31]
            , (LinearLayout) bindings[4]
            , (LinearLayout) bindings[34]
            , (LinearLayout) bindings[2]
            , (LinearLayout) bindings[29]
            , (LinearLayout) bindings[27]
            , (LinearLayout) bindings[22]
            , (LinearLayout) bindings[17]
            , (LinearLayout) bindings[6]
            , (RecyclerView) bindings[28]
            , (ScrollView) bindings[1]
            , (TextView) bindings[32]
            , (TextView) bindings[12]
            , (TextView) bindings[11]
            , (TextView) bindings[23]
            , (TextView) bindings[25]
            , (TextView) bindings[18]
            , (TextView) bindings[20]
            , (TextView) bindings[13]
            , (View) bindings[26]
            );
        // clContainer is not assigned in this class, so this line depends on the base constructor
        // having set it from the arguments above; setRootTag then attaches this binding to the
        // root.
        this.clContainer.setTag(null);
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
            // Clearing the flag is the whole rebind because no view value is computed here.
            mDirtyFlags = 0;
        }
    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0 replaces the all-ones initializer value, and requestRebind schedules the pass
            // that will clear it.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero flag means work is pending; the lock matches the one held by invalidateAll
        // and executeBindings.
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
