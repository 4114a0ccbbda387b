package unnamed;

import java.io.Serializable;

/**
 * A failed outcome where a value would go (kotlin's Result.Failure): the coroutine frames pass it
 * to invokeSuspend, and app code keeps it as the result of a call that threw.
 */
public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "Failure(" + exception + ")";
    }
}
