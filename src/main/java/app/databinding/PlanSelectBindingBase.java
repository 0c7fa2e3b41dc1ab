package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * View holder for the plan type choice screen: the two build buttons, the "new" label over the
 * bank plan and the bank plan's description. It has no variables.
 */
public abstract class PlanSelectBindingBase extends ViewDataBinding {
    public final Button btnBuildPlanBank;
    public final Button btnBuildPlanNormal;
    public final ImageView ivNewLabel;
    public final TextView tvBankContent;

    public PlanSelectBindingBase(Object _bindingComponent, View _root, int _localFieldCount, Button btnBuildPlanBank, Button btnBuildPlanNormal, ImageView ivNewLabel, TextView tvBankContent) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnBuildPlanBank = btnBuildPlanBank;
        this.btnBuildPlanNormal = btnBuildPlanNormal;
        this.ivNewLabel = ivNewLabel;
        this.tvBankContent = tvBankContent;
    }
}
