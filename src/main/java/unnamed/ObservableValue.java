package unnamed;

import androidx.lifecycle.MutableLiveData;

/** A LiveData whose posted value waits in pendingData until the main thread sets it. */
public class ObservableValue extends MutableLiveData<Object> {
    public static final Object NOT_SET = new Object();

    public final Object dataLock = new Object();
    public volatile Object pendingData = NOT_SET;
}
