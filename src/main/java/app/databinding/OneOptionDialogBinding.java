/*
 * Binds a dialog layout with a message text, two option texts and a topic variable set through an
 * abstract setter. Callers create it with inflate, which hands the dialog_one_option_3_0 layout to
 * ViewDataBinding.inflateInternal and casts the result.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import money.com.piggybank.R;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

public abstract class OneOptionDialogBinding extends ViewDataBinding {
    /**
     * Unlike the view fields this is mutable; setTopic is abstract, so its effect on the views
     * comes from the concrete subclass.
     */
    public TopicStyleHelper.TOPIC topic;
    public final TextView messageView;
    public final TextView optionOneView;
    public final TextView optionTwoView;
    public OneOptionDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView messageView, TextView optionOneView, TextView optionTwoView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.messageView = messageView;
        this.optionOneView = optionOneView;
        this.optionTwoView = optionTwoView;
    }
    public abstract void setTopic(TopicStyleHelper.TOPIC topic);
    public static OneOptionDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component, which is null unless one was registered.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static OneOptionDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // The cast throws ClassCastException if the layout's binding does not extend this class.
        return (OneOptionDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_one_option_3_0, root, attachToRoot, component)
        ;
    }
}
