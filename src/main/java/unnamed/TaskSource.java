package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

/** The task an API call completes (gms TaskCompletionSource). */
public class TaskSource extends TaskCompletionSource<Object> {
}
