package log;

import android.util.Log;

/**
 * Records errors caught by the app. No crash-report service is part of the build, so every entry
 * goes to the device log (android.util.Log) under the tag "ErrorReporter".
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

    public void logMessage(String message) {
        log(message);
    }

    public void reportMessage(String message) {
        log(message);
    }

    public void report(String message) {
        log(message);
    }

    /** Meant for the server side of error reporting; without one it is logged like the rest. */
    public void reportToServer(String message) {
        log(message);
    }

    public void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /** A caught exception, with its stack trace. */
    public void recordException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public void report(Throwable throwable) {
        recordException(throwable);
    }

    public void logException(Throwable throwable) {
        recordException(throwable);
    }

    public void reportException(Throwable throwable) {
        recordException(throwable);
    }
}
