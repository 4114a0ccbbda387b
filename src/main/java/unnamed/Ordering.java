package unnamed;

import java.util.Comparator;

/** Guava's Ordering: the Comparator base of ComparatorOrdering. */
public abstract class Ordering implements Comparator {
    /** The int is the merged constructor's tag in the shrunk original; it is not kept. */
    public Ordering(int tag) {
    }
}
