package app.compat;

import app.platform.RandomProvider;
import app.random.Api24Random;

import kotlin.random.Random;

/**
 * Picks the {@link Random} implementation by the platform's SDK level:
 * {@link Api24Random} on API 24+ or when the SDK level is unknown, the
 * superclass default otherwise.
 */
public class SdkAwareRandom extends RandomProvider {

    /**
     * Build.VERSION.SDK_INT, read once through reflection.
     */
    public static final class SdkInt {
        public static final SdkInt INSTANCE = new SdkInt();
        /**
         * Assigned exactly once, in the static block below, when SdkInt is first initialized. It
         * is null whenever the level could not be read as a positive Integer.
         */
        public static final Integer sdkVersion;

        static {
            Integer v = null;
            try {
                Class<?> buildVersion = Class.forName("android.os.Build$VERSION");
                Object value = buildVersion.getField("SDK_INT").get(null);
                if (value instanceof Integer) {
                    v = (Integer) value;
                }
            } catch (Throwable ignored) {
                // Not on Android or the field is missing: the SDK level stays unknown.
            }
            // A non-positive SDK_INT is treated as unknown.
            sdkVersion = (v != null && v > 0) ? v : null;
        }
    }

    /**
     * @return {@code true} when the SDK level is at least {@code minApi}
     * or unknown.
     */
    private final boolean isSdkAtLeast(int minApi) {
        // A missing SDK level counts as new enough, so off Android this returns true for any
        // minApi and Api24Random is picked.
        Integer sdk = SdkInt.sdkVersion;
        return sdk == null || sdk >= minApi;
    }

    @Override
    public Random defaultRandom() {
        // API 24 is the lowest level that gets Api24Random.
        if (isSdkAtLeast(24)) {
            return new Api24Random();
        }
        return super.defaultRandom();
    }

}
