package unnamed;

public final class ReversedList extends vz0 {
    public final transient vz0 original;

    public ReversedList(vz0 original) {
        super(1);
        this.original = original;
    }

    // reversing the reversed view gives back the original list
    @Override
    public vz0 i() {
        return this.original;
    }

    @Override // java.util.List
    public boolean contains(Object obj) {
        return this.original.contains(obj);
    }

    @Override // java.util.List
    public Object get(int i) {
        // Index i maps to size-1-i; with 5 elements, index 0 reads original index 4.
        m40.checkElementIndex(i, this.original.size());
        return this.original.get((this.original.size() - 1) - i);
    }

    @Override // java.util.List
    public int indexOf(Object obj) {
        // The first match in the reversed view is the last match in the original.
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
    public vz0 subList(int i, int i2) {
        m40.checkPositionIndexes(i, i2, this.original.size());
        // Range [i, i2) maps to original [size-i2, size-i), then is reversed. With size 5,
        // subList(1, 3) takes original indexes 2..3 in reverse.
        return this.original.subList(this.original.size() - i2, this.original.size() - i).i();
    }
}
