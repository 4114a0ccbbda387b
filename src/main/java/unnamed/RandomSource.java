/*
 * Holds one kotlin Random, set at construction in a final field.
 */
package unnamed;

import kotlin.random.Random;

/** kotlin's Random. */
public final class RandomSource {
    public final Random random;

    public RandomSource(Random random) {
        this.random = random;
    }
}
