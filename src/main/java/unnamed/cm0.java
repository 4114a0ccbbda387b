package unnamed;

import java.util.concurrent.Executor;

import com.google.android.gms.tasks.TaskExecutors;

public final class cm0 {
    public static final Executor a = TaskExecutors.MAIN_THREAD;

    private cm0() {
    }
}
