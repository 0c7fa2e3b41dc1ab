package safety;

import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

/**
 * Keeps the ANR reporter from crashing the app: a throwable from an object is recorded and that
 * object is switched off (isDisabled) from then on. Backed by the Facebook SDK's crash shield.
 */
public class ExceptionGuard {

    public static boolean isDisabled(Object owner) {
        return CrashShieldHandler.isObjectCrashing(owner);
    }

    public static void handleThrowable(Throwable throwable, Object owner) {
        CrashShieldHandler.handleThrowable(throwable, owner);
    }
}
