package unnamed;

import java.util.AbstractList;

/** A read-only list (Guava ImmutableList). */
public abstract class ImmutableList extends AbstractList {
    /** A read-only view of the first size elements of the array. */
    public static ImmutableList asImmutableList(final int size, final Object[] elements) {
        return new ImmutableList() {
            @Override
            public Object get(int index) {
                if (index < 0 || index >= size) {
                    throw new IndexOutOfBoundsException("index " + index + ", size " + size);
                }
                return elements[index];
            }

            @Override
            public int size() {
                return size;
            }
        };
    }
}
