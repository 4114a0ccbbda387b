package unnamed;

import android.app.Activity;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public abstract class BackInvokedCompat {

    public static OnBackInvokedDispatcher getBackInvokedDispatcher(Activity activity) {
        return activity.getOnBackInvokedDispatcher();
    }

    /**
     * The object must be an OnBackInvokedDispatcher. Keep the returned wrapper, because that is
     * the value to pass to unregisterBackCallback later.
     */
    public static OnBackInvokedCallback registerBackCallback(Object object, BackEventHandler callback) {
        Objects.requireNonNull(callback);
        BackCallbackWrapper callback2 = new BackCallbackWrapper(0, callback);
        BackDispatcherHelper.register((OnBackInvokedDispatcher) object, callback2);
        return callback2;
    }

    /**
     * Both arguments are cast or converted, so the first must be an OnBackInvokedDispatcher.
     */
    public static void unregisterBackCallback(Object object, Object object2) {
        OnBackInvokedCallback callback = BackDispatcherHelper.toCallback(object2);
        ((OnBackInvokedDispatcher) object).unregisterOnBackInvokedCallback(callback);
    }
}
