/*
 * Maps a data-binding layout resource id to the generated binding class for that layout. It first
 * looks the id up in a fixed table of 22 entries, then checks the inflated view's tag against the
 * tag expected for that layout. The binding is built only after that check passes. Layouts outside
 * the table yield null, so the caller can try the mapper returned by collectDependencies. The
 * multi-view overload only validates and never builds a binding.
 */
package money.com.piggybank;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.ActivityBankEdit30BindingImpl;
import app.databinding.ActivityBankPlanDetail30BindingImpl;
import app.databinding.ActivityBankSaveBindingImpl;
import app.databinding.ActivityBuildChooseTypeBindingImpl;
import app.databinding.ActivityCalendarBindingImpl;
import app.databinding.ActivityEdit30BindingImpl;
import app.databinding.ActivityLaunch30BindingImpl;
import app.databinding.ActivityLoginBindingImpl;
import app.databinding.ActivityNormalSaveBindingImpl;
import app.databinding.ActivityPasswordProtectBindingImpl;
import app.databinding.ActivityPlanDetail30BindingImpl;
import app.databinding.ActivityProfileBindingImpl;
import app.databinding.ActivitySetting30BindingImpl;
import app.databinding.ActivityVipArticleWebBindingImpl;
import app.databinding.ActivityVipDescriptionBindingImpl;
import app.databinding.ActivityWebview2BindingImpl;
import app.databinding.CellSettingNormalBindingImpl;
import app.databinding.Dialog30GetBonusBindingImpl;
import app.databinding.DialogOneOption30BindingImpl;
import app.databinding.DialogPatternLockBindingImpl;
import app.databinding.DialogTwoOptionBindingImpl;
import app.databinding.ViewSmallHalfCircleBackgroundBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  // maps layout resource ids to the binding index used below
  public static final SparseIntArray LAYOUT_IDS = new SparseIntArray(22);

  static {
    // Keys follow layout names in alphabetical order and run from 1 to 22 with no gaps. Each value
    // must match a case label in getDataBinder. The SparseIntArray capacity of 22 equals the entry
    // count, so adding a layout means adding an entry, a case and an import.
    LAYOUT_IDS.put(R.layout.activity_bank_edit_3_0, 1);
    LAYOUT_IDS.put(R.layout.activity_bank_plan_detail_3_0, 2);
    LAYOUT_IDS.put(R.layout.activity_bank_save, 3);
    LAYOUT_IDS.put(R.layout.activity_build_choose_type, 4);
    LAYOUT_IDS.put(R.layout.activity_calendar, 5);
    LAYOUT_IDS.put(R.layout.activity_edit_3_0, 6);
    LAYOUT_IDS.put(R.layout.activity_launch_3_0, 7);
    LAYOUT_IDS.put(R.layout.activity_login, 8);
    LAYOUT_IDS.put(R.layout.activity_normal_save, 9);
    LAYOUT_IDS.put(R.layout.activity_password_protect, 10);
    LAYOUT_IDS.put(R.layout.activity_plan_detail_3_0, 11);
    LAYOUT_IDS.put(R.layout.activity_profile, 12);
    LAYOUT_IDS.put(R.layout.activity_setting_3_0, 13);
    LAYOUT_IDS.put(R.layout.activity_vip_article_web, 14);
    LAYOUT_IDS.put(R.layout.activity_vip_description, 15);
    LAYOUT_IDS.put(R.layout.activity_webview2, 16);
    LAYOUT_IDS.put(R.layout.cell_setting_normal, 17);
    LAYOUT_IDS.put(R.layout.dialog_3_0_get_bonus, 18);
    LAYOUT_IDS.put(R.layout.dialog_one_option_3_0, 19);
    LAYOUT_IDS.put(R.layout.dialog_pattern_lock, 20);
    LAYOUT_IDS.put(R.layout.dialog_two_option, 21);
    LAYOUT_IDS.put(R.layout.view_small_half_circle_background, 22);
  }

  /**
   * Returns one extra mapper, the library's base-adapters mapper, so layouts that this table lacks
   * can still be resolved there.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Created fresh on each call; the list holds only this dependency.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, and no key is mapped to 0. That makes 0 mean
    // "not ours", and the method falls through to return null.
    int layoutKey = LAYOUT_IDS.get(layoutId);
    if (layoutKey > 0) {
      // The tag is checked only after the layout is known to be ours. A foreign layout with no tag
      // therefore returns null instead of throwing.
      Object tag = view.getTag();
      if (tag == null) {
        // Plain RuntimeException for a missing tag, while a present but wrong tag gets
        // IllegalArgumentException below.
        throw new RuntimeException("view must have a tag");
      }
      // Every case follows the same pattern: compare the tag with "layout/" + layout name + "_0",
      // throw if they differ, and otherwise construct the matching Impl with the given component
      // and view.
      switch (layoutKey) {
        case 1:
          // The "_0" suffix is appended to the layout name, so activity_bank_edit_3_0 expects
          // "layout/activity_bank_edit_3_0_0". Those are not doubled suffixes, and trimming one
          // breaks the match.
          if (!"layout/activity_bank_edit_3_0_0".equals(tag)) {
            // The message includes the received tag, which shows which layout the view was
            // actually inflated from.
            throw new IllegalArgumentException("The tag for activity_bank_edit_3_0 is invalid. Received: " + tag);
          }
          // The component passed in reaches the binding unchanged and may be null if the caller
          // supplied none.
          return new ActivityBankEdit30BindingImpl(component, view);
        case 2:
          if (!"layout/activity_bank_plan_detail_3_0_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_bank_plan_detail_3_0 is invalid. Received: " + tag);
          }
          return new ActivityBankPlanDetail30BindingImpl(component, view);
        case 3:
          if (!"layout/activity_bank_save_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_bank_save is invalid. Received: " + tag);
          }
          return new ActivityBankSaveBindingImpl(component, view);
        case 4:
          if (!"layout/activity_build_choose_type_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_build_choose_type is invalid. Received: " + tag);
          }
          return new ActivityBuildChooseTypeBindingImpl(component, view);
        case 5:
          if (!"layout/activity_calendar_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_calendar is invalid. Received: " + tag);
          }
          return new ActivityCalendarBindingImpl(component, view);
        // Same shape as case 1: activity_edit_3_0 plus "_0" gives the expected
        // "layout/activity_edit_3_0_0".
        case 6:
          if (!"layout/activity_edit_3_0_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_edit_3_0 is invalid. Received: " + tag);
          }
          return new ActivityEdit30BindingImpl(component, view);
        case 7:
          if (!"layout/activity_launch_3_0_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_launch_3_0 is invalid. Received: " + tag);
          }
          return new ActivityLaunch30BindingImpl(component, view);
        case 8:
          if (!"layout/activity_login_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
          }
          return new ActivityLoginBindingImpl(component, view);
        case 9:
          if (!"layout/activity_normal_save_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_normal_save is invalid. Received: " + tag);
          }
          return new ActivityNormalSaveBindingImpl(component, view);
        case 10:
          if (!"layout/activity_password_protect_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_password_protect is invalid. Received: " + tag);
          }
          return new ActivityPasswordProtectBindingImpl(component, view);
        case 11:
          // activity_plan_detail_3_0 and activity_bank_plan_detail_3_0 (case 2) differ only by
          // prefix. Their tags are compared as whole strings, so one cannot pass for the other.
          if (!"layout/activity_plan_detail_3_0_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_plan_detail_3_0 is invalid. Received: " + tag);
          }
          return new ActivityPlanDetail30BindingImpl(component, view);
        case 12:
          if (!"layout/activity_profile_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_profile is invalid. Received: " + tag);
          }
          return new ActivityProfileBindingImpl(component, view);
        case 13:
          if (!"layout/activity_setting_3_0_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_setting_3_0 is invalid. Received: " + tag);
          }
          return new ActivitySetting30BindingImpl(component, view);
        case 14:
          if (!"layout/activity_vip_article_web_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_vip_article_web is invalid. Received: " + tag);
          }
          return new ActivityVipArticleWebBindingImpl(component, view);
        case 15:
          if (!"layout/activity_vip_description_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_vip_description is invalid. Received: " + tag);
          }
          return new ActivityVipDescriptionBindingImpl(component, view);
        case 16:
          if (!"layout/activity_webview2_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_webview2 is invalid. Received: " + tag);
          }
          return new ActivityWebview2BindingImpl(component, view);
        case 17:
          if (!"layout/cell_setting_normal_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for cell_setting_normal is invalid. Received: " + tag);
          }
          return new CellSettingNormalBindingImpl(component, view);
        case 18:
          // Here the version digits sit in the middle of the name, dialog_3_0_get_bonus. Only the
          // trailing "_0" is added, giving "layout/dialog_3_0_get_bonus_0".
          if (!"layout/dialog_3_0_get_bonus_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for dialog_3_0_get_bonus is invalid. Received: " + tag);
          }
          return new Dialog30GetBonusBindingImpl(component, view);
        case 19:
          if (!"layout/dialog_one_option_3_0_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for dialog_one_option_3_0 is invalid. Received: " + tag);
          }
          return new DialogOneOption30BindingImpl(component, view);
        case 20:
          if (!"layout/dialog_pattern_lock_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for dialog_pattern_lock is invalid. Received: " + tag);
          }
          return new DialogPatternLockBindingImpl(component, view);
        case 21:
          if (!"layout/dialog_two_option_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for dialog_two_option is invalid. Received: " + tag);
          }
          return new DialogTwoOptionBindingImpl(component, view);
        // Highest key in the table; a new layout would take 23 here and in the static block.
        case 22:
          if (!"layout/view_small_half_circle_background_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for view_small_half_circle_background is invalid. Received: " + tag);
          }
          return new ViewSmallHalfCircleBackgroundBindingImpl(component, view);
        // Reached only if LAYOUT_IDS holds a key with no case, and it leads to the null return.
        default:
          break;
      }
    }
    // Null for unknown layouts, or for a key without a case.
    return null;
  }

  /**
   * Overload for layouts inflated into several root views. None of the 22 layouts is built here:
   * the method either throws or returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checks run left to right. A null or empty array skips the lookup, and only views[0] has its
    // tag checked, and only when the layout is in the table.
    if (views != null && views.length != 0 && LAYOUT_IDS.get(layoutId) > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }
}
