/*
 * Binds a dialog layout with a button row, a root RelativeLayout and four TextViews, and carries a
 * TopicStyleHelper.TOPIC value that subclasses receive through setTopic. The inflate methods load
 * dialog_two_option and return the result typed as this class.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

public abstract class TwoOptionDialogBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout llBtn;
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final TextView tvCancel;
    @NonNull
    public final TextView tvMsg;
    @NonNull
    public final TextView tvOk;
    @NonNull
    public final TextView tvTitle;
    /**
     * This field is public, non-final and null by default. Because setTopic is abstract, whether
     * it updates this field is up to the subclass.
     */
    public TopicStyleHelper.TOPIC mTopic;

    public TwoOptionDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout llBtn, RelativeLayout rootLayout, TextView tvCancel, TextView tvMsg, TextView tvOk, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.llBtn = llBtn;
        this.rootLayout = rootLayout;
        this.tvCancel = tvCancel;
        this.tvMsg = tvMsg;
        this.tvOk = tvOk;
        this.tvTitle = tvTitle;
    }
    public abstract void setTopic(@Nullable TopicStyleHelper.TOPIC Topic);
    /**
     * Uses DataBindingUtil's default component and forwards to the deprecated four-argument
     * overload, which does the inflation.
     */
    public static TwoOptionDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static TwoOptionDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout resource is fixed here. Changing which layout this binding covers means
        // changing this reference together with the field list above.
        return ViewDataBinding.<TwoOptionDialogBinding>inflateInternal(inflater, money.com.piggybank.R.layout.dialog_two_option, root, attachToRoot, component);
    }
}
