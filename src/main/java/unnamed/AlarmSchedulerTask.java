/*
 * A Runnable that records which constructor built it as mode: the no-argument constructor sets 0
 * and the host constructor sets 1.
 */
package unnamed;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

public final class AlarmSchedulerTask implements Runnable {
    public final int mode;

    public AlarmSchedulerTask() {
        this.mode = 0;
    }

    public AlarmSchedulerTask(CallbackHost host) {
        this.mode = 1;
    }

    private final void noOp() {
    }

    @Override
    public final void run() {
        // Case 0 falls through to default, so every mode value ends the same way.
        switch (mode) {
            case 0:
                // Both modes return without doing anything.
            default:
                return;
        }
    }
}
