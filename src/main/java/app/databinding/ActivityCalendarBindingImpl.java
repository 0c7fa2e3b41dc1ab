package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.CalendarView;

import money.com.piggybank.R;
import money.com.piggybank.view.AvatarView;
import money.com.piggybank.view.CorrectTintImageButton;

/**
 * Concrete binding for the calendar page. No variables are bound, so the dirty flag only records
 * whether a pass is still pending.
 */
public class ActivityCalendarBindingImpl extends CalendarPageBinding  {

    /**
     * This layout includes no other binding layouts.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the array that mapBindings fills. Slot 0 is the root
        // and the ids take slots 1 to 64. Every slot number must be unique and below the array
        // size passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.gl_calendar_bg_bottom, 1);
        sViewsWithIds.put(R.id.gl_detail_h_top, 2);
        sViewsWithIds.put(R.id.gl_top_bar, 3);
        sViewsWithIds.put(R.id.gl_bottom_bar, 4);
        sViewsWithIds.put(R.id.iv_bg_calendar, 5);
        sViewsWithIds.put(R.id.iv_bg_detail, 6);
        sViewsWithIds.put(R.id.cl_top_bar, 7);
        sViewsWithIds.put(R.id.gl_top_1_3, 8);
        sViewsWithIds.put(R.id.gl_top_2_3, 9);
        sViewsWithIds.put(R.id.ll_yyyy_mm, 10);
        sViewsWithIds.put(R.id.tv_yyyy_mm, 11);
        sViewsWithIds.put(R.id.cl_avatar, 12);
        sViewsWithIds.put(R.id.avatar_view, 13);
        sViewsWithIds.put(R.id.tv_multi_banner, 14);
        sViewsWithIds.put(R.id.iv_vip_banner, 15);
        sViewsWithIds.put(R.id.ll_top_right_item, 16);
        sViewsWithIds.put(R.id.iv_top_right_item, 17);
        sViewsWithIds.put(R.id.cv_calendar, 18);
        sViewsWithIds.put(R.id.ll_week_bar, 19);
        sViewsWithIds.put(R.id.tv_week_sun, 20);
        sViewsWithIds.put(R.id.tv_week_mon, 21);
        sViewsWithIds.put(R.id.tv_week_tue, 22);
        sViewsWithIds.put(R.id.tv_week_wed, 23);
        sViewsWithIds.put(R.id.tv_week_thr, 24);
        sViewsWithIds.put(R.id.tv_week_fri, 25);
        sViewsWithIds.put(R.id.tv_week_sat, 26);
        sViewsWithIds.put(R.id.cl_detail_bg, 27);
        sViewsWithIds.put(R.id.gl_detail_v_start, 28);
        sViewsWithIds.put(R.id.gl_detail_v_end, 29);
        sViewsWithIds.put(R.id.gl_detail_v_50, 30);
        sViewsWithIds.put(R.id.gl_plan_list_top, 31);
        sViewsWithIds.put(R.id.ll_plan_switch, 32);
        sViewsWithIds.put(R.id.tv_plan_switch_normal, 33);
        sViewsWithIds.put(R.id.tv_plan_switch_digital, 34);
        sViewsWithIds.put(R.id.ll_sum_bar, 35);
        sViewsWithIds.put(R.id.tv_month_sum, 36);
        sViewsWithIds.put(R.id.tv_month_sum_count, 37);
        sViewsWithIds.put(R.id.ll_sync_i_leo, 38);
        sViewsWithIds.put(R.id.iv_sync_i_leo, 39);
        sViewsWithIds.put(R.id.cl_no_plan, 40);
        sViewsWithIds.put(R.id.iv_no_plan, 41);
        sViewsWithIds.put(R.id.ll_new_plan, 42);
        sViewsWithIds.put(R.id.iv_new_plan, 43);
        sViewsWithIds.put(R.id.tv_new_plan, 44);
        sViewsWithIds.put(R.id.sv_plan_list, 45);
        sViewsWithIds.put(R.id.ll_plan_list, 46);
        sViewsWithIds.put(R.id.rv_plan_list, 47);
        sViewsWithIds.put(R.id.ll_new_plan_in_list, 48);
        sViewsWithIds.put(R.id.iv_new_plan_in_list, 49);
        sViewsWithIds.put(R.id.tv_new_plan_in_list, 50);
        sViewsWithIds.put(R.id.ll_bottom_bar, 51);
        sViewsWithIds.put(R.id.ll_item_0, 52);
        sViewsWithIds.put(R.id.iv_item_0, 53);
        sViewsWithIds.put(R.id.tv_item_0, 54);
        sViewsWithIds.put(R.id.ll_item_1, 55);
        sViewsWithIds.put(R.id.iv_item_1, 56);
        sViewsWithIds.put(R.id.tv_item_1, 57);
        sViewsWithIds.put(R.id.ll_item_2, 58);
        sViewsWithIds.put(R.id.iv_item_2, 59);
        sViewsWithIds.put(R.id.tv_item_2, 60);
        sViewsWithIds.put(R.id.ll_item_3, 61);
        sViewsWithIds.put(R.id.iv_item_3, 62);
        sViewsWithIds.put(R.id.tv_item_3, 63);
        sViewsWithIds.put(R.id.img_btn_floating_ad, 64);
    }
    public final ConstraintLayout rootLayout;
    public long dirtyFlags;
    public ActivityCalendarBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 65 is the root slot plus the 64 id slots above. Adding a view id means raising this
        // count as well.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 65, sIncludes, sViewsWithIds));
    }
    public ActivityCalendarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each argument reads the slot given to that view's id above and casts it to the field's
        // type. The order follows the CalendarPageBinding constructor, not the slot numbers. The
        // leading 0 is the observable field count.
        super(bindingComponent, root, 0
            , (AvatarView) bindings[13]
            , (ConstraintLayout) bindings[12]
            , (ConstraintLayout) bindings[27]
            , (ConstraintLayout) bindings[40]
            , (ConstraintLayout) bindings[7]
            , (CalendarView) bindings[18]
            , (Guideline) bindings[4]
            , (Guideline) bindings[1]
            , (Guideline) bindings[2]
            , (Guideline) bindings[30]
            , (Guideline) bindings[29]
            , (Guideline) bindings[28]
            , (Guideline) bindings[31]
            , (Guideline) bindings[8]
            , (Guideline) bindings[9]
            , (Guideline) bindings[3]
            , (CorrectTintImageButton) bindings[64]
            , (ImageView) bindings[5]
            , (ImageView) bindings[6]
            , (ImageView) bindings[53]
            , (ImageView) bindings[56]
            , (ImageView) bindings[59]
            , (ImageView) bindings[62]
            , (ImageView) bindings[43]
            , (ImageView) bindings[49]
            , (ImageView) bindings[41]
            , (ImageView) bindings[39]
            , (ImageView) bindings[17]
            , (ImageView) bindings[15]
            , (LinearLayout) bindings[51]
            , (LinearLayout) bindings[52]
            , (LinearLayout) bindings[55]
            , (LinearLayout) bindings[58]
            , (LinearLayout) bindings[61]
            , (LinearLayout) bindings[42]
            , (LinearLayout) bindings[48]
            , (LinearLayout) bindings[46]
            , (LinearLayout) bindings[32]
            , (LinearLayout) bindings[35]
            , (ConstraintLayout) bindings[38]
            , (LinearLayout) bindings[16]
            , (LinearLayout) bindings[19]
            , (LinearLayout) bindings[10]
            , (RecyclerView) bindings[47]
            , (NestedScrollView) bindings[45]
            , (TextView) bindings[54]
            , (TextView) bindings[57]
            , (TextView) bindings[60]
            , (TextView) bindings[63]
            , (TextView) bindings[36]
            , (TextView) bindings[37]
            , (TextView) bindings[14]
            , (TextView) bindings[44]
            , (TextView) bindings[50]
            , (TextView) bindings[34]
            , (TextView) bindings[33]
            , (TextView) bindings[25]
            , (TextView) bindings[21]
            , (TextView) bindings[26]
            , (TextView) bindings[20]
            , (TextView) bindings[24]
            , (TextView) bindings[22]
            , (TextView) bindings[23]
            , (TextView) bindings[11]
            );
        // Starts fully dirty. markDirty below then sets it to 1, and both values report pending
        // bindings.
        this.dirtyFlags = -1L;
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the layout tag that inflation left on the root view, now that mapping has used
        // it.
        this.rootLayout.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Requests the first executeBindings pass. This stays last so that every field is assigned
        // before any pass can run.
        markDirty();
    }
    @Override
    public void executeBindings() {
        // Nothing is bound here, so a pass only clears the flag. hasPendingBindings then stays
        // false until markDirty runs again.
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
        // Assigns the flag rather than OR-ing into it, because 1 is the only bit this binding
        // uses.
        synchronized(this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever calls for a rebind.
        return false;
    }
}
