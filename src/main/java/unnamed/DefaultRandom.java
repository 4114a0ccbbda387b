/*
 * One shared RandomSource over kotlin's Random.Default, created when the class loads.
 */
package unnamed;

import kotlin.random.Random;

/** Random.Default. */
public final class DefaultRandom {
    public static final RandomSource instance = new RandomSource(Random.Default);

    private DefaultRandom() {
    }
}
