package bindingadapters;

import android.widget.TextView;

/**
 * The text setter that the data-binding classes call from executeBindings.
 */
public class TextBindingAdapter {

    /**
     * Leaves the view alone when the text is unchanged, so a rebind keeps the cursor and spans.
     */
    public static void setText(TextView view, String text) {
        CharSequence old = view.getText();
        if (text == null ? old == null || old.length() == 0 : text.contentEquals(old)) return;
        view.setText(text);
    }
}
