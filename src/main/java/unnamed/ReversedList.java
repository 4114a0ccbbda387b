/*
 * Reversed view over a ReversibleList. Each query maps index i to size-1-i on the wrapped list and
 * reads it at call time, so later changes to the original show through this view.
 */
package unnamed;

import java.util.Objects;

public final class ReversedList extends ReversibleList {
    public final transient ReversibleList original;

    public ReversedList(ReversibleList original) {
        super(1);
        this.original = original;
    }

    // reversing the reversed view gives back the original list
    @Override
    public ReversibleList reverse() {
        return this.original;
    }

    @Override // java.util.List
    public boolean contains(Object obj) {
        return this.original.contains(obj);
    }

    @Override // java.util.List
    public Object get(int i) {
        Objects.checkIndex(i, this.original.size());
        // For example, with size 5, get(0) reads original index 4 and get(4) reads index 0.
        // checkIndex throws IndexOutOfBoundsException outside [0, size).
        return this.original.get((this.original.size() - 1) - i);
    }

    @Override // java.util.List
    public int indexOf(Object obj) {
        // The first match in reversed order is the last match in the original, so the original's
        // lastIndexOf is mirrored; with size 5 and a last match at 3, the result is 1. lastIndexOf
        // below mirrors indexOf the same way.
        int lastIndexOf = this.original.lastIndexOf(obj);
        if (lastIndexOf >= 0) {
            return (this.original.size() - 1) - lastIndexOf;
        }
        return -1;
    }

    @Override
    public int lastIndexOf(Object obj) {
        int indexOf = this.original.indexOf(obj);
        if (indexOf >= 0) {
            return (this.original.size() - 1) - indexOf;
        }
        return -1;
    }

    @Override
    public int size() {
        return this.original.size();
    }

    @Override // java.util.List
    public ReversibleList subList(int i, int i2) {
        Objects.checkFromToIndex(i, i2, this.original.size());
        // Reversed range [i, i2) covers original range [size-i2, size-i), which is then reversed.
        // With size 5, subList(1,3) takes original subList(2,4) reversed, giving original elements
        // 3 and then 2.
        return this.original.subList(this.original.size() - i2, this.original.size() - i).reverse();
    }
}
