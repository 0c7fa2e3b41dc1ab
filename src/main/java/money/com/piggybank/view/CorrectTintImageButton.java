package money.com.piggybank.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * The home screen's floating-ad button. It is an AppCompat image button, so the tint given in
 * the layout (app:tint) or by TintImageTarget is applied on every API level.
 */
public class CorrectTintImageButton extends AppCompatImageButton {

    public CorrectTintImageButton(Context context) {
        super(context);
    }

    public CorrectTintImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CorrectTintImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
