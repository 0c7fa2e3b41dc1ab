/*
 * Binds a pattern-lock dialog layout with title and message texts, two PatternLockView widgets
 * from the reginald patternlockview library, and two variables, topic and pattern, each set
 * through an abstract setter. inflate builds it from the dialog_pattern_lock resource through
 * ViewDataBinding.inflateInternal and casts the result.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.reginald.patternlockview.PatternLockView;

import money.com.piggybank.R;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

public abstract class PatternLockDialogBinding extends ViewDataBinding {
    public TopicStyleHelper.TOPIC topic;
    /**
     * Mutable like topic; setPattern is abstract, so how the value reaches the views is defined by
     * the concrete subclass.
     */
    public String pattern;
    public final TextView titleView;
    public final TextView messageView;
    public final PatternLockView lockView;
    public final PatternLockView confirmLockView;
    /**
     * lockView and confirmLockView share a type, so passing them in the wrong order compiles but
     * silently swaps the two widgets.
     */
    public PatternLockDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView titleView, TextView messageView, PatternLockView lockView, PatternLockView confirmLockView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
        this.messageView = messageView;
        this.lockView = lockView;
        this.confirmLockView = confirmLockView;
    }
    public abstract void setTopic(TopicStyleHelper.TOPIC topic);
    public abstract void setPattern(String pattern);
    public static PatternLockDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static PatternLockDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // Same cast rule as the other dialog bindings: a layout whose binding is not this type
        // throws ClassCastException.
        return (PatternLockDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_pattern_lock, root, attachToRoot, component)
        ;
    }
}
