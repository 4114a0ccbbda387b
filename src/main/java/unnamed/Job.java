/*
 * A Future that can also be cancelled with a given cause and reports whether it is still active.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

public abstract interface Job extends Future {
    public abstract void cancel(CancellationException cancellationexception);

    public abstract boolean isActive();
}
