/*
 * Runnable that writes captured coordinates into the picker activity's centre fields and then
 * updates the hint text. The coordinates are fixed when it is constructed and applied only when
 * run is called.
 */
package unnamed;

import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.fensavik.vision.ui.GeofencePickerActivity;

public final class GeofenceLocationSetter implements Runnable {
    public final GeofencePickerActivity activity;
    public final double latitude;
    public final double longitude;

    public GeofenceLocationSetter(GeofencePickerActivity geofencePickerActivity, double d, double d2) {
        this.activity = geofencePickerActivity;
        this.latitude = d;
        this.longitude = d2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.centerLatitude = Double.valueOf(this.latitude);
        this.activity.centerLongitude = Double.valueOf(this.longitude);
        TextView textView = this.activity.hintText;
        // The centre fields are set before this check, so a missing hint view throws the
        // uninitialised-property error only after the coordinates are already stored.
        if (textView != null) {
            textView.setText("Zone placed. Drag the pin or tap elsewhere to move it.");
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("hint");
            throw null;
        }
    }
}
