package log;

import android.util.Log;

/**
 * Records errors caught by the app in the device log (android.util.Log) under the tag
 * "ErrorReporter".
 */
public class ErrorReporter {
    public static final String TAG = "ErrorReporter";

    private static ErrorReporter instance;

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    /** A message, usually an exception's toString(). */
    public void log(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /** A caught exception, with its stack trace. */
    public void recordException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
