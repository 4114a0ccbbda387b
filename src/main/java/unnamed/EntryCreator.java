/*
 * Rebuilds a ParcelableEntry from a SafeParcel-format parcel: validateObjectHeader gives the
 * object's end position, fields are then read by id until that point, and the five values go to
 * the constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a ParcelableEntry back from the fields its writeToParcel wrote (ids 1 to 5). */
public final class EntryCreator implements Parcelable.Creator<ParcelableEntry> {
    /** The int names the creator kind; only this one exists. */
    public EntryCreator(int kind) {
    }

    @Override
    public ParcelableEntry createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields absent from the parcel keep these defaults, so an entry written without them
        // reads as 0, null or false.
        int code = 0;
        String label = null;
        long timestamp = 0L;
        int count = 0;
        boolean enabled = false;
        // A repeated id overwrites the value read earlier.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    code = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    label = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    timestamp = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    count = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    enabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                // Unknown ids are skipped by their header's size, so parcels carrying added fields
                // still read.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails if reading stopped anywhere but the object's end, so a bad field length is not
        // silently misread.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableEntry(code, label, timestamp, count, enabled);
    }

    @Override
    public ParcelableEntry[] newArray(int size) {
        return new ParcelableEntry[size];
    }
}
