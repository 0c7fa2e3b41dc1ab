/*
 * Keeps final references to the views one layout exposes: an AdView from Google Mobile Ads, a
 * custom Banner and CircleImageView, two grid views, a RecyclerView, a ScrollView and many
 * layouts, images and text views. All of them arrive through one long positional constructor,
 * which hands its first three arguments to the androidx ViewDataBinding base and stores each
 * remaining view in its same-named field. The class is abstract, so a concrete subclass supplies
 * the instance; after construction the fields never change.
 */
package app.databinding;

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

import com.google.android.gms.ads.AdView;

import money.com.piggybank.lib.banner.Banner;
import money.com.piggybank.view.CircleImageView;

public abstract class ProfileBinding extends ViewDataBinding {
  /**
   * The view fields are public and final, so code outside the class reads them directly but can
   * never swap a view after construction.
   */
  public final AdView adView;
  public final CircleImageView civAvatar;
  public final ConstraintLayout clAvatar;
  public final ConstraintLayout clContainer;
  public final ConstraintLayout clPoint;
  public final ConstraintLayout clPointExpire;
  public final ConstraintLayout clPointNow;
  public final ConstraintLayout clProfileBg;
  public final Guideline glPointV;
  public final GridView gvApps;
  public final GridView gvCommunity;
  public final Banner idBanner;
  public final ImageView ivBack;
  public final ImageView ivPointExpire;
  public final ImageView ivPointNow;
  public final ImageView ivSetting;
  public final ImageView ivVip;
  public final LinearLayout llApps;
  public final LinearLayout llBack;
  public final LinearLayout llBanner;
  public final LinearLayout llBg;
  public final LinearLayout llCommunity;
  public final LinearLayout llOption;
  public final LinearLayout llPointExpire;
  public final LinearLayout llPointNow;
  public final LinearLayout llSetting;
  public final RecyclerView rvOption;
  public final ScrollView svBg;
  public final TextView tvApps;
  public final TextView tvEmail;
  public final TextView tvMultiBanner;
  public final TextView tvPointExpire;
  public final TextView tvPointExpireDescription;
  public final TextView tvPointNow;
  public final TextView tvPointNowDescription;
  public final TextView tvVipExpiredDate;
  public final View vDiver;
  /**
   * Arguments are matched by position, not by name: many share a type, such as six
   * ConstraintLayout, nine LinearLayout, five ImageView and eight TextView parameters, so passing
   * two of them in swapped order still compiles but binds the wrong view to a field. Callers must
   * follow the declared order exactly.
   */
  public ProfileBinding(Object bindingComponent, View root, int localFieldCount,
      AdView adView, CircleImageView civAvatar, ConstraintLayout clAvatar,
      ConstraintLayout clContainer, ConstraintLayout clPoint, ConstraintLayout clPointExpire,
      ConstraintLayout clPointNow, ConstraintLayout clProfileBg, Guideline glPointV,
      GridView gvApps, GridView gvCommunity,
      Banner idBanner, ImageView ivBack, ImageView ivPointExpire, ImageView ivPointNow,
      ImageView ivSetting, ImageView ivVip, LinearLayout llApps, LinearLayout llBack,
      LinearLayout llBanner, LinearLayout llBg, LinearLayout llCommunity, LinearLayout llOption,
      LinearLayout llPointExpire, LinearLayout llPointNow, LinearLayout llSetting,
      RecyclerView rvOption, ScrollView svBg, TextView tvApps, TextView tvEmail,
      TextView tvMultiBanner, TextView tvPointExpire, TextView tvPointExpireDescription,
      TextView tvPointNow, TextView tvPointNowDescription, TextView tvVipExpiredDate, View vDiver
  ) {
    // Java requires the base constructor first; no field below is read before it is assigned here,
    // and none is checked for null, so a null view passed in stays null in its field.
    super(bindingComponent, root, localFieldCount);
    this.adView = adView;
    this.civAvatar = civAvatar;
    this.clAvatar = clAvatar;
    this.clContainer = clContainer;
    this.clPoint = clPoint;
    this.clPointExpire = clPointExpire;
    this.clPointNow = clPointNow;
    this.clProfileBg = clProfileBg;
    this.glPointV = glPointV;
    this.gvApps = gvApps;
    this.gvCommunity = gvCommunity;
    this.idBanner = idBanner;
    this.ivBack = ivBack;
    this.ivPointExpire = ivPointExpire;
    this.ivPointNow = ivPointNow;
    this.ivSetting = ivSetting;
    this.ivVip = ivVip;
    this.llApps = llApps;
    this.llBack = llBack;
    this.llBanner = llBanner;
    this.llBg = llBg;
    this.llCommunity = llCommunity;
    this.llOption = llOption;
    this.llPointExpire = llPointExpire;
    this.llPointNow = llPointNow;
    this.llSetting = llSetting;
    this.rvOption = rvOption;
    this.svBg = svBg;
    this.tvApps = tvApps;
    this.tvEmail = tvEmail;
    this.tvMultiBanner = tvMultiBanner;
    this.tvPointExpire = tvPointExpire;
    this.tvPointExpireDescription = tvPointExpireDescription;
    this.tvPointNow = tvPointNow;
    this.tvPointNowDescription = tvPointNowDescription;
    this.tvVipExpiredDate = tvVipExpiredDate;
    this.vDiver = vDiver;
  }
}
