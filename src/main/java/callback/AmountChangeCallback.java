package callback;

/**
 * Reports changes of the amount to save in the multi-save lists. The lists report a signed delta
 * (onAmountChanged) or the negated amount of a removed row (onDeleted).
 */
public interface AmountChangeCallback {

    void onIncrease(int number);

    void onDecrease(int number);

    default void onAmountChanged(int delta) {
        if (delta >= 0) {
            onIncrease(delta);
        } else {
            onDecrease(delta);
        }
    }

    default void onDeleted(int delta) {
        onDecrease(delta);
    }
}
