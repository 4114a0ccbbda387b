package unnamed;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/** An ActivityResultCallback whose method is accept; an ActivityResult arrives as ActivityResultData. */
public interface ResultConsumer extends ActivityResultCallback<Object> {
    void accept(Object result);

    @Override
    default void onActivityResult(Object result) {
        accept(result instanceof ActivityResult ? new ActivityResultData((ActivityResult) result) : result);
    }
}
