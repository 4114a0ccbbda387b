package unnamed;

import java.util.AbstractSet;
import java.util.ListIterator;

/** Base of the array-backed immutable sets (Guava ImmutableSet), with a list view made once. */
public abstract class ImmutableArraySet extends AbstractSet {
    private transient ImmutableList list;

    /** The tag is not kept. */
    public ImmutableArraySet(int tag) {
    }

    public abstract int copyIntoArray(Object[] destination);

    public abstract int getSize();

    public abstract int getOffset();

    public abstract ListIterator listIterator();

    public abstract Object[] internalArray();

    public abstract ImmutableList createAsList();

    public ImmutableList asList() {
        ImmutableList result = list;
        if (result == null) {
            result = createAsList();
            list = result;
        }
        return result;
    }
}
