package app.random;

import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.AbstractPlatformRandom;

/**
 * A {@link kotlin.random.Random} backed by the calling thread's ThreadLocalRandom, so threads
 * never contend for one generator. SdkAwareRandom picks it on API 24 and above.
 */
public class Api24Random extends AbstractPlatformRandom {

    @Override
    public java.util.Random getImpl() {
        return ThreadLocalRandom.current();
    }
}
