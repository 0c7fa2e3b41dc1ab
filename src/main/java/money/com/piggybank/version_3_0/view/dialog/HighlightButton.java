package money.com.piggybank.version_3_0.view.dialog;

/**
 * Which side's dialog button is highlighted; each value names exactly one side.
 */
public enum HighlightButton {
        /**
         * A button on the left side of the dialog should be highlighted
         */
        LEFT,

        /**
         * A button on the right side of the dialog should be highlighted
         */
        RIGHT,
    }
