package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of the bank plan save screen. The screen reads none of its views through the binding,
 * so it holds only the root.
 */
public abstract class SaveMoneyDialogBindingBase extends ViewDataBinding {
    public SaveMoneyDialogBindingBase(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
