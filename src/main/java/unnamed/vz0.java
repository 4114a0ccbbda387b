package unnamed;

import java.util.AbstractList;

/** A read-only list that can give its reverse view (Guava ImmutableList). */
public abstract class vz0 extends AbstractList {
    /** The int is the merged constructor's tag in the shrunk original; it is not kept. */
    public vz0(int tag) {
    }

    /** The same elements in reverse order. */
    public abstract vz0 i();

    @Override
    public abstract vz0 subList(int fromIndex, int toIndex);
}
