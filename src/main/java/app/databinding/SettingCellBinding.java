/*
 * Declares the typed view fields shared by settings cell bindings. It inflates the
 * cell_setting_normal layout through the data binding library and returns the concrete binding
 * typed as this base class.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import money.com.piggybank.R;

/**
 * View holder for one settings cell: its background, icon, title, action icon and switch. It has
 * no variables.
 */
public abstract class SettingCellBinding extends ViewDataBinding {
    public final ConstraintLayout clBg;
    public final ImageView ivAction;
    public final ImageView ivItem;
    public final Switch swItem;
    public final TextView tvItem;

    public SettingCellBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout clBg, ImageView ivAction, ImageView ivItem, Switch swItem, TextView tvItem) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clBg = clBg;
        this.ivAction = ivAction;
        this.ivItem = ivItem;
        this.swItem = swItem;
        this.tvItem = tvItem;
    }

    /**
     * Passes the default binding component. As with LayoutInflater, attachToRoot false means the
     * cell view is built with the parent's layout params but is not added to it.
     */
    public static SettingCellBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<SettingCellBinding>inflateInternal(inflater, R.layout.cell_setting_normal, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
