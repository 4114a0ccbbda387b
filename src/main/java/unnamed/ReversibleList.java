package unnamed;

import java.util.AbstractList;

/** A read-only list that can give its reverse view (Guava ImmutableList). */
public abstract class ReversibleList extends AbstractList {
    /** The tag is not kept. */
    public ReversibleList(int tag) {
    }

    /** The same elements in reverse order. */
    public abstract ReversibleList reverse();

    @Override
    public abstract ReversibleList subList(int fromIndex, int toIndex);
}
