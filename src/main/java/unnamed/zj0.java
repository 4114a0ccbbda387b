package unnamed;

import kotlinx.coroutines.Job;

/** The Job a launch returns. */
public final class zj0 extends o00 {
    public zj0(Job job) {
        super(job);
    }
}
