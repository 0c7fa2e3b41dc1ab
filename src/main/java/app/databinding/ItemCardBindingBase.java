package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * View holder for the bonus card dialog: the content block, the reward row with its icon and
 * texts, and the OK text. It has no variables.
 */
public abstract class ItemCardBindingBase extends ViewDataBinding {
    public final ConstraintLayout clContent;
    public final ConstraintLayout rootLayout;
    public final ImageView ivReward;
    public final LinearLayout llReward;
    public final TextView tvAchievement;
    public final TextView tvOk;
    public final TextView tvReward;

    public ItemCardBindingBase(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout clContent, ConstraintLayout rootLayout, ImageView ivReward, LinearLayout llReward, TextView tvAchievement, TextView tvOk, TextView tvReward) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clContent = clContent;
        this.rootLayout = rootLayout;
        this.ivReward = ivReward;
        this.llReward = llReward;
        this.tvAchievement = tvAchievement;
        this.tvOk = tvOk;
        this.tvReward = tvReward;
    }
}
