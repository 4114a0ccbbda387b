package unnamed;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/** A task continuation (gms Continuation.then): the value taken from a finished task. */
public interface OnCompleteHandler {
    Object awaitResult(PendingTask task) throws IOException, ExecutionException;
}
