package unnamed;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/** A Parcelable written in the Play services SafeParcel format. */
public abstract class MarkerBase extends AbstractSafeParcelable {
}
