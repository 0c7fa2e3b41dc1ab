/*
 * Exposes the views of a sign-in layout as final fields: five Buttons, the root ConstraintLayout,
 * two ImageViews, a LinearLayout and two TextViews. The constructor forwards the binding
 * component, root view and local field count to ViewDataBinding, then stores each view once.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class LoginActivityBinding extends ViewDataBinding {
    @NonNull
    public final Button btnFacebook;
    @NonNull
    public final Button btnGoogle;
    @NonNull
    public final Button btnLoginLater;
    @NonNull
    public final Button btnMoneyAcc;
    @NonNull
    public final Button btnPrivacy;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final ImageView ivPig;
    @NonNull
    public final ImageView ivPoint;
    @NonNull
    public final LinearLayout llDescription;
    @NonNull
    public final TextView tvDescription1;
    @NonNull
    public final TextView tvDescription2;

    /**
     * The five Button parameters share one type, as do the two ImageViews and the two TextViews.
     * Passing any of them in the wrong order still compiles and silently binds fields to the wrong
     * views.
     */
    public LoginActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnFacebook, Button btnGoogle, Button btnLoginLater, Button btnMoneyAcc, Button btnPrivacy, ConstraintLayout rootLayout, ImageView ivPig, ImageView ivPoint, LinearLayout llDescription, TextView tvDescription1, TextView tvDescription2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnFacebook = btnFacebook;
        this.btnGoogle = btnGoogle;
        this.btnLoginLater = btnLoginLater;
        this.btnMoneyAcc = btnMoneyAcc;
        this.btnPrivacy = btnPrivacy;
        this.rootLayout = rootLayout;
        this.ivPig = ivPig;
        this.ivPoint = ivPoint;
        this.llDescription = llDescription;
        this.tvDescription1 = tvDescription1;
        this.tvDescription2 = tvDescription2;
    }
}
