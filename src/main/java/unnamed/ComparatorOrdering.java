/*
 * Adapts a plain Comparator into an Ordering: compare, equals, hashCode and toString all forward
 * to the wrapped comparator, so two wrappers around equal comparators are equal and hash alike.
 */
package unnamed;

import java.io.Serializable;
import java.util.Comparator;

public final class ComparatorOrdering extends Ordering implements Serializable {
    public final Comparator comparator;

    public ComparatorOrdering(Comparator comparator) {
        super(0);
        // Fails fast with NullPointerException on a null comparator, rather than at the first
        // compare.
        comparator.getClass();
        this.comparator = comparator;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return this.comparator.compare(obj, obj2);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ComparatorOrdering) {
            return this.comparator.equals(((ComparatorOrdering) obj).comparator);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.comparator.hashCode();
    }

    @Override
    public final String toString() {
        return this.comparator.toString();
    }
}
