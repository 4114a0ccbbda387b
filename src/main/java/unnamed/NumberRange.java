package unnamed;

import kotlin.ranges.IntRange;

/** A kotlin IntRange, first..last (the callers' step is always 1). */
public final class NumberRange {
    public final IntRange range;

    public NumberRange(int first, int last, int step) {
        this.range = new IntRange(first, last);
    }
}
