package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a ScrollViewSavedState back in the order its writeToParcel wrote it. */
public final class SavedStateCreator implements Parcelable.Creator<ScrollViewSavedState> {
    /** The int names the creator kind; only this one exists. */
    public SavedStateCreator(int kind) {
    }

    @Override
    public ScrollViewSavedState createFromParcel(Parcel parcel) {
        ScrollViewSavedState state = new ScrollViewSavedState(parcel);
        state.scrollPosition = parcel.readInt();
        return state;
    }

    @Override
    public ScrollViewSavedState[] newArray(int size) {
        return new ScrollViewSavedState[size];
    }
}
