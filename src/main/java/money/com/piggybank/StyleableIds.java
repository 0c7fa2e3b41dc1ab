package money.com.piggybank;

/**
 * Attribute sets read by custom views with obtainStyledAttributes. The position of each attribute
 * is the index the view reads it at.
 */
public class StyleableIds {

    /**
     * SmallHalfCircleBackgroundView: 0 is description, 1 is title.
     */
    public static final int[] smallHalfCircleBackgroundAttrs = {R.attr.description, R.attr.title};
}
