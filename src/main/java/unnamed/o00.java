package unnamed;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

/** A kotlinx Job; b is cancel. */
public class o00 {
    public final Job job;

    public o00(Job job) {
        this.job = job;
    }

    public final void b(CancellationException cause) {
        job.cancel(cause);
    }
}
