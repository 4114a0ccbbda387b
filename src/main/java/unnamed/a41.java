package unnamed;

import java.util.concurrent.Executor;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/** A gms Task; c is addOnSuccessListener(executor, listener). */
public final class a41 {
    public final Task task;

    public a41(Task task) {
        this.task = task;
    }

    @SuppressWarnings("unchecked")
    public final void c(Executor executor, OnSuccessListener listener) {
        task.addOnSuccessListener(executor, listener);
    }
}
