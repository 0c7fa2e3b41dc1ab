package callback;

/**
 * Outcome of the bank-plan save dialog. It is a ResultCallback, so it goes wherever the save
 * dialogs take one.
 */
public interface SaveMoneyCallback extends ResultCallback {
}
