/*
 * Saves a horizontal scroll view's scroll position for state restoration. It is stored as one int
 * after the superclass's saved state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class ScrollViewSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<ScrollViewSavedState> CREATOR = new SavedStateCreator(12);
    public int scrollPosition;

    public ScrollViewSavedState(Parcel parcel) {
        super(parcel);
    }

    public ScrollViewSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    @Override
    public final String toString() {
        return "HorizontalScrollView.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " scrollPosition=" + this.scrollPosition + "}";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int n) {
        super.writeToParcel(parcel, n);
        // scrollPosition is written after the superclass's fields, so anything reading it back
        // must read the superclass state first.
        parcel.writeInt(this.scrollPosition);
    }
}
