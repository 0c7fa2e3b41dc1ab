/*
 * Holds typed references to the views of a calendar screen, so screen code reads each view as a
 * field instead of looking it up by id. The class is abstract and extends the AndroidX
 * ViewDataBinding, so a concrete subclass builds it by passing the binding component, the root
 * view and a local field count, followed by one view per field. Unlike the dialog bindings in this
 * package, it declares no variables, setters or inflate helpers.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.CalendarView;

import money.com.piggybank.view.AvatarView;
import money.com.piggybank.view.CorrectTintImageButton;

/**
 * Every view field is public and final, so callers use it directly but can never replace it after
 * construction.
 */
public abstract class CalendarPageBinding extends ViewDataBinding {
    public final AvatarView avatarView;
    public final ConstraintLayout clAvatar;
    public final ConstraintLayout clDetailBg;
    public final ConstraintLayout clNoPlan;
    public final ConstraintLayout clTopBar;
    /**
     * The only field typed as the third-party com.haibin CalendarView, so its methods come from
     * that library, not from the Android widget set.
     */
    public final CalendarView calendarView;
    /**
     * Holding the Guideline objects lets code move a layout anchor at runtime, for example through
     * its ConstraintLayout percent or offset.
     */
    public final Guideline glBottomBar;
    public final Guideline glCalendarBgBottom;
    public final Guideline glDetailHTop;
    public final Guideline glDetailV50;
    public final Guideline glDetailVEnd;
    public final Guideline glDetailVStart;
    public final Guideline glPlanListTop;
    public final Guideline glTop13;
    public final Guideline glTop23;
    public final Guideline glTopBar;
    /**
     * Typed as CorrectTintImageButton rather than a plain ImageButton, so members of that class
     * need no cast.
     */
    public final CorrectTintImageButton imgBtnFloatingAd;
    public final ImageView ivBgCalendar;
    public final ImageView ivBgDetail;
    public final ImageView ivItem0;
    public final ImageView ivItem1;
    public final ImageView ivItem2;
    public final ImageView ivItem3;
    public final ImageView ivNewPlan;
    public final ImageView ivNewPlanInList;
    public final ImageView ivNoPlan;
    public final ImageView ivSyncILeo;
    public final ImageView ivTopRightItem;
    public final ImageView ivVipBanner;
    public final LinearLayout llBottomBar;
    public final LinearLayout llItem0;
    public final LinearLayout llItem1;
    public final LinearLayout llItem2;
    public final LinearLayout llItem3;
    public final LinearLayout llNewPlan;
    public final LinearLayout llNewPlanInList;
    public final LinearLayout llPlanList;
    public final LinearLayout llPlanSwitch;
    public final LinearLayout llSumBar;
    /**
     * Typed ConstraintLayout although the other ll fields are LinearLayout, so layout params,
     * casts and the matching constructor argument must all be ConstraintLayout.
     */
    public final ConstraintLayout llSyncILeo;
    public final LinearLayout llTopRightItem;
    public final LinearLayout llWeekBar;
    public final LinearLayout llYyyyMm;
    /**
     * rvPlanList and svPlanList are separate fields of different types, so code that scrolls the
     * plan list must choose which one it targets.
     */
    public final RecyclerView rvPlanList;
    public final NestedScrollView svPlanList;
    public final TextView tvItem0;
    public final TextView tvItem1;
    public final TextView tvItem2;
    public final TextView tvItem3;
    public final TextView tvMonthSum;
    public final TextView tvMonthSumCount;
    public final TextView tvMultiBanner;
    public final TextView tvNewPlan;
    public final TextView tvNewPlanInList;
    public final TextView tvPlanSwitchDigital;
    public final TextView tvPlanSwitchNormal;
    /**
     * The weekday labels are declared in alphabetical order (Fri, Mon, Sat, Sun, Thr, Tue, Wed),
     * not week order, so code that walks them in order must arrange them itself.
     */
    public final TextView tvWeekFri;
    public final TextView tvWeekMon;
    public final TextView tvWeekSat;
    public final TextView tvWeekSun;
    public final TextView tvWeekThr;
    public final TextView tvWeekTue;
    public final TextView tvWeekWed;
    public final TextView tvYyyyMm;
    /**
     * Arguments match by position only; many neighbours share a type, so swapping glTop13 and
     * glTop23, or tvItem0 and tvItem1, still compiles but binds each field to the other's view.
     */
    public CalendarPageBinding(Object _bindingComponent, View _root, int _localFieldCount, AvatarView avatarView, ConstraintLayout clAvatar, ConstraintLayout clDetailBg, ConstraintLayout clNoPlan, ConstraintLayout clTopBar, CalendarView calendarView, Guideline glBottomBar, Guideline glCalendarBgBottom, Guideline glDetailHTop, Guideline glDetailV50, Guideline glDetailVEnd, Guideline glDetailVStart, Guideline glPlanListTop, Guideline glTop13, Guideline glTop23, Guideline glTopBar, CorrectTintImageButton imgBtnFloatingAd, ImageView ivBgCalendar, ImageView ivBgDetail, ImageView ivItem0, ImageView ivItem1, ImageView ivItem2, ImageView ivItem3, ImageView ivNewPlan, ImageView ivNewPlanInList, ImageView ivNoPlan, ImageView ivSyncILeo, ImageView ivTopRightItem, ImageView ivVipBanner, LinearLayout llBottomBar, LinearLayout llItem0, LinearLayout llItem1, LinearLayout llItem2, LinearLayout llItem3, LinearLayout llNewPlan, LinearLayout llNewPlanInList, LinearLayout llPlanList, LinearLayout llPlanSwitch, LinearLayout llSumBar, ConstraintLayout llSyncILeo, LinearLayout llTopRightItem, LinearLayout llWeekBar, LinearLayout llYyyyMm, RecyclerView rvPlanList, NestedScrollView svPlanList, TextView tvItem0, TextView tvItem1, TextView tvItem2, TextView tvItem3, TextView tvMonthSum, TextView tvMonthSumCount, TextView tvMultiBanner, TextView tvNewPlan, TextView tvNewPlanInList, TextView tvPlanSwitchDigital, TextView tvPlanSwitchNormal, TextView tvWeekFri, TextView tvWeekMon, TextView tvWeekSat, TextView tvWeekSun, TextView tvWeekThr, TextView tvWeekTue, TextView tvWeekWed, TextView tvYyyyMm) {
// Java requires the superclass call first; ViewDataBinding keeps the root and sizes its observer
// tracking from _localFieldCount.
super(_bindingComponent, _root, _localFieldCount);
// Because each field is final, the compiler rejects this constructor unless every field is
// assigned exactly once, which keeps fields and assignments in step when a view is added or
// removed.
this.avatarView = avatarView;
this.clAvatar = clAvatar;
this.clDetailBg = clDetailBg;
this.clNoPlan = clNoPlan;
this.clTopBar = clTopBar;
this.calendarView = calendarView;
this.glBottomBar = glBottomBar;
this.glCalendarBgBottom = glCalendarBgBottom;
this.glDetailHTop = glDetailHTop;
this.glDetailV50 = glDetailV50;
this.glDetailVEnd = glDetailVEnd;
this.glDetailVStart = glDetailVStart;
this.glPlanListTop = glPlanListTop;
this.glTop13 = glTop13;
this.glTop23 = glTop23;
this.glTopBar = glTopBar;
this.imgBtnFloatingAd = imgBtnFloatingAd;
this.ivBgCalendar = ivBgCalendar;
this.ivBgDetail = ivBgDetail;
this.ivItem0 = ivItem0;
this.ivItem1 = ivItem1;
this.ivItem2 = ivItem2;
this.ivItem3 = ivItem3;
this.ivNewPlan = ivNewPlan;
this.ivNewPlanInList = ivNewPlanInList;
this.ivNoPlan = ivNoPlan;
this.ivSyncILeo = ivSyncILeo;
this.ivTopRightItem = ivTopRightItem;
this.ivVipBanner = ivVipBanner;
this.llBottomBar = llBottomBar;
this.llItem0 = llItem0;
this.llItem1 = llItem1;
this.llItem2 = llItem2;
this.llItem3 = llItem3;
this.llNewPlan = llNewPlan;
this.llNewPlanInList = llNewPlanInList;
this.llPlanList = llPlanList;
this.llPlanSwitch = llPlanSwitch;
this.llSumBar = llSumBar;
this.llSyncILeo = llSyncILeo;
this.llTopRightItem = llTopRightItem;
this.llWeekBar = llWeekBar;
this.llYyyyMm = llYyyyMm;
this.rvPlanList = rvPlanList;
this.svPlanList = svPlanList;
this.tvItem0 = tvItem0;
this.tvItem1 = tvItem1;
this.tvItem2 = tvItem2;
this.tvItem3 = tvItem3;
this.tvMonthSum = tvMonthSum;
this.tvMonthSumCount = tvMonthSumCount;
this.tvMultiBanner = tvMultiBanner;
this.tvNewPlan = tvNewPlan;
this.tvNewPlanInList = tvNewPlanInList;
this.tvPlanSwitchDigital = tvPlanSwitchDigital;
this.tvPlanSwitchNormal = tvPlanSwitchNormal;
this.tvWeekFri = tvWeekFri;
this.tvWeekMon = tvWeekMon;
this.tvWeekSat = tvWeekSat;
this.tvWeekSun = tvWeekSun;
this.tvWeekThr = tvWeekThr;
this.tvWeekTue = tvWeekTue;
this.tvWeekWed = tvWeekWed;
this.tvYyyyMm = tvYyyyMm;
}
}
