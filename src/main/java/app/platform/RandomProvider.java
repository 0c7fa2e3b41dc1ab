package app.platform;

import kotlin.random.PlatformRandomKt;
import kotlin.random.Random;

/**
 * Supplies the default {@link Random}. The base choice wraps a new java.util.Random, which works
 * on every SDK level; subclasses pick a better source where the platform has one.
 */
public class RandomProvider {

    public Random defaultRandom() {
        return PlatformRandomKt.asKotlinRandom(new java.util.Random());
    }
}
