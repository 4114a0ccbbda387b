/*
 * Holds the settings for one map marker, such as position, texts, icon, anchors, opacity,
 * rotation, layering and an info-window view, and writes them to a Parcel as numbered fields. The
 * no-argument constructor fills in non-zero defaults, while setPosition rejects null.
 * writeToParcel opens an object header and writes each field with its id, then closes the header
 * with the saved start position.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions extends BaseParcelable {

    /**
     * Reads parcels of this type through ParcelableCreator; its field ids must agree with the ones
     * written in writeToParcel.
     */
    public static final Parcelable.Creator<MarkerOptions> CREATOR = new ParcelableCreator(5);
    public String snippet;
    public String title;
    public IconDescriptor icon;
    public int labelType;
    public int layerIndex;
    public LatLng position;

    public float anchorU;
    public float anchorV;
    public float infoWindowAnchorU;
    public float infoWindowAnchorV;
    public float alpha;
    public float rotation;
    public float zIndex;
    public float elevation;

    public boolean draggable;
    public boolean visible;
    public boolean flat;

    public View infoWindowView;
    public String tag;

    public MarkerOptions() {
        // The anchors default to 0.5/1.0 for the marker and 0.5/0.0 for the info window, and alpha
        // defaults to 1. Fields not set here, such as zIndex, elevation, labelType and draggable,
        // keep Java's zero or false.
        this.anchorU = 0.5f;
        this.anchorV = 1.0f;
        this.visible = true;
        this.flat = false;
        this.rotation = 0.0f;
        this.infoWindowAnchorU = 0.5f;
        this.infoWindowAnchorV = 0.0f;
        this.alpha = 1.0f;
        this.layerIndex = 0;
    }

    public final void setPosition(LatLng latLng) {
        if (latLng != null) {
            this.position = latLng;
        } else {
            // A null argument leaves position unchanged and passes the message to Checks.fail.
            Checks.fail("latlng cannot be null - a position is required.");
        }
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The returned position marks where the object starts; finishObjectHeader needs it to
        // complete the header once all fields are written.
        int s = ParcelWriter.beginObjectHeader(out, 20293);
        ParcelWriter.writeParcelable(out, 2, this.position, flags);
        ParcelWriter.writeString(out, 3, this.title);
        ParcelWriter.writeString(out, 4, this.snippet);
        IconDescriptor iconDescriptor = this.icon;
        // With no icon, a null binder is written under id 5 instead of skipping the field.
        ParcelWriter.writeBinder(out, 5, iconDescriptor == null ? null : iconDescriptor.wrapper.asBinder());
        float f = this.anchorU;
        // Each primitive is written as an id with a 4-byte size, followed by the value; booleans
        // go out as int 1 or 0.
        ParcelWriter.writeHeader(out, 6, 4);
        out.writeFloat(f);
        float f2 = this.anchorV;
        ParcelWriter.writeHeader(out, 7, 4);
        out.writeFloat(f2);
        boolean z = this.draggable;
        ParcelWriter.writeHeader(out, 8, 4);
        out.writeInt(z ? 1 : 0);
        boolean z2 = this.visible;
        ParcelWriter.writeHeader(out, 9, 4);
        out.writeInt(z2 ? 1 : 0);
        boolean z3 = this.flat;
        ParcelWriter.writeHeader(out, 10, 4);
        out.writeInt(z3 ? 1 : 0);
        float f3 = this.rotation;
        ParcelWriter.writeHeader(out, 11, 4);
        out.writeFloat(f3);
        float f4 = this.infoWindowAnchorU;
        ParcelWriter.writeHeader(out, 12, 4);
        out.writeFloat(f4);
        float f5 = this.infoWindowAnchorV;
        ParcelWriter.writeHeader(out, 13, 4);
        out.writeFloat(f5);
        float f6 = this.alpha;
        ParcelWriter.writeHeader(out, 14, 4);
        out.writeFloat(f6);
        float f7 = this.zIndex;
        ParcelWriter.writeHeader(out, 15, 4);
        out.writeFloat(f7);
        // Id 16 is never written, so layerIndex goes straight from 15 to 17.
        ParcelWriter.writeHeader(out, 17, 4);
        out.writeInt(this.layerIndex);
        // The info-window view is always wrapped, even when it is null.
        ParcelWriter.writeBinder(out, 18, new ViewWrapper(this.infoWindowView));
        ParcelWriter.writeHeader(out, 19, 4);
        out.writeInt(this.labelType);
        ParcelWriter.writeString(out, 20, this.tag);
        float f8 = this.elevation;
        ParcelWriter.writeHeader(out, 21, 4);
        out.writeFloat(f8);
        ParcelWriter.finishObjectHeader(out, s);
    }

    /**
     * Skips the default assignments, so the anchors, alpha and info-window anchors start at 0 and
     * visible starts false.
     */
    public MarkerOptions(int i) {}
}
