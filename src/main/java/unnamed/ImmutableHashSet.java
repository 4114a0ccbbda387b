/*
 * An immutable hash set that keeps its members twice: in elements, in iteration order, and in an
 * open-addressed table indexed through mask. contains smears the key's hash and walks the table
 * linearly; iteration, array copies and the list view read only elements. The set hash arrives
 * through the constructor, so hashCode does no work.
 */
package unnamed;

import java.util.Iterator;
import java.util.ListIterator;

public final class ImmutableHashSet extends ImmutableArraySet {
    public static final Object[] EMPTY_ARRAY = new Object[0];
    /**
     * Shared empty instance: both arrays are the same zero-length array, so contains returns false
     * at once.
     */
    public static final ImmutableHashSet EMPTY = new ImmutableHashSet(0, 0, 0, EMPTY_ARRAY, EMPTY_ARRAY);
    public final transient Object[] elements;
    public final transient int hash;
    public final transient Object[] table;
    public final transient int mask;
    public final transient int size;

    public ImmutableHashSet(int hash, int mask, int size, Object[] elements, Object[] table) {
        super(1);
        this.elements = elements;
        this.hash = hash;
        this.table = table;
        this.mask = mask;
        this.size = size;
    }

    @Override
    public final int copyIntoArray(Object[] destination) {
        Object[] source = this.elements;
        int length = this.size;
        // destination must hold at least size slots; only the first size elements are copied.
        System.arraycopy(source, 0, destination, 0, length);
        return length;
    }

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public final boolean contains(Object obj) {
        Object[] objArr = this.table;
        // Null is never a member, and an empty table has nothing to probe.
        if (obj == null || objArr.length == 0) {
            return false;
        }
        // Smeared hash, then linear probing through the hash table
        int index = (int) (Integer.rotateLeft((int) (obj.hashCode() * -862048943L), 15) * 461845907L);
        while (true) {
            // Masking at the top of each pass wraps an index past the end back to the start; the
            // walk stops only at a match or a null slot, so the table needs at least one empty
            // slot.
            index &= this.mask;
            Object candidate = objArr[index];
            if (candidate == null) {
                return false;
            }
            if (candidate.equals(obj)) {
                return true;
            }
            index++;
        }
    }

    @Override
    public final int getOffset() {
        return 0;
    }

    @Override
    public final ListIterator listIterator() {
        return asList().listIterator(0);
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final Iterator iterator() {
        return asList().listIterator(0);
    }

    @Override
    public final ImmutableList createAsList() {
        // Both iterator and listIterator start at position 0 of this view over elements, cut to
        // size.
        Object[] objArr = this.elements;
        return ImmutableList.asImmutableList(this.size, objArr);
    }

    @Override
    public final int size() {
        return this.size;
    }
}
