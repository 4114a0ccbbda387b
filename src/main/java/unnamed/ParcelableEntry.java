package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ParcelableEntry extends MarkerBase {
    public static final Parcelable.Creator<ParcelableEntry> CREATOR = new EntryCreator(22);
    public final int code;
    public final int count;
    public final boolean enabled;
    public final String label;
    public final long timestamp;

    public ParcelableEntry(int i, String str, long j, int i2, boolean z) {
        this.code = i;
        this.label = str;
        this.timestamp = j;
        this.count = i2;
        this.enabled = z;
    }

    /**
     * Field ids 1 to 5 and their sizes (4 for int and boolean, 8 for long) must match what CREATOR
     * reads back. The boolean travels as int 1 or 0. The start that beginObjectHeader returns is
     * handed to finishObjectHeader after the last field.
     */
    public final void writeToParcel(Parcel parcel, int i) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.code);
        SafeParcelWriter.writeString(parcel, 2, this.label, false);
        ParcelWriter.writeHeader(parcel, 3, 8);
        parcel.writeLong(this.timestamp);
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(this.count);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.enabled ? 1 : 0);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
