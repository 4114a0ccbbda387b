/*
 * Rebuilds a MarkerOptions from a Parcel in the SafeParcel layout. The object header tells where
 * the object ends, then a loop reads one field header at a time and stores the value by its field
 * id until that end. Fields that never appear keep what the MarkerOptions(0) constructor gave
 * them.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.LatLng;

/** Reads MarkerOptions back from the fields its writeToParcel wrote; unknown ids are skipped. */
public final class ParcelableCreator implements Parcelable.Creator<MarkerOptions> {
    /** The int names the creator kind; only this one exists. */
    public ParcelableCreator(int kind) {
    }

    @Override
    public MarkerOptions createFromParcel(Parcel parcel) {
        // Checks the object header and returns the parcel position just past the object's last
        // field.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        MarkerOptions options = new MarkerOptions(0);
        // Fields may come in any order and any may be absent; each read moves the position forward
        // by that field's size.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // The low 16 bits of the header hold the field id.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    options.position = SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    break;
                case 3:
                    options.title = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    options.snippet = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    IBinder icon = SafeParcelReader.readIBinder(parcel, header);
                    // A null binder means no icon; otherwise the binder is wrapped as an
                    // IObjectWrapper proxy for the icon.
                    options.icon = icon == null ? null : new IconDescriptor(IObjectWrapper.Stub.asInterface(icon));
                    break;
                case 6:
                    options.anchorU = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 7:
                    options.anchorV = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 8:
                    options.draggable = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 9:
                    options.visible = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 10:
                    options.flat = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 11:
                    options.rotation = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 12:
                    options.infoWindowAnchorU = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 13:
                    options.infoWindowAnchorV = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 14:
                    options.alpha = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 15:
                    options.zIndex = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 17:
                    options.layerIndex = SafeParcelReader.readInt(parcel, header);
                    break;
                case 18:
                    // Only a wrapper from this process carries its view.
                    IBinder view = SafeParcelReader.readIBinder(parcel, header);
                    // Any other binder, or none, leaves the view null.
                    options.infoWindowView = view instanceof ViewWrapper ? ((ViewWrapper) view).view : null;
                    break;
                case 19:
                    options.labelType = SafeParcelReader.readInt(parcel, header);
                    break;
                case 20:
                    options.tag = SafeParcelReader.createString(parcel, header);
                    break;
                case 21:
                    options.elevation = SafeParcelReader.readFloat(parcel, header);
                    break;
                default:
                    // Ids without a case here, such as 16 or any above 21, are skipped using the
                    // size in their header, so extra fields do not derail reading.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails with a parse exception unless reading stopped exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return options;
    }

    @Override
    public MarkerOptions[] newArray(int size) {
        // Required by Parcelable.Creator; the entries start null.
        return new MarkerOptions[size];
    }
}
