package callback;

/**
 * Receives the start date picked in the plan start-date dialog.
 */
public interface DateChangeCallback {
    void onResult(String result, int code);
}
