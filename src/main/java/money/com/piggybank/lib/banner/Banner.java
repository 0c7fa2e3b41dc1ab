package money.com.piggybank.lib.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The profile screen's banner slot (R.id.id_banner). Callers only look it up and keep it, so it
 * is a plain container inflated from the layout.
 */
public class Banner extends FrameLayout {

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
