package unnamed;

import java.util.Comparator;

/** Guava's Ordering: the Comparator base of ComparatorOrdering. */
public abstract class Ordering implements Comparator {
    /** The tag is not kept. */
    public Ordering(int tag) {
    }
}
