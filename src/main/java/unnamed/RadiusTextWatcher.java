/*
 * Forwards each edit of the radius field to the picker activity, which is kept from construction;
 * of the three TextWatcher hooks, only afterTextChanged does anything.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.fensavik.vision.ui.GeofencePickerActivity;

/** Sends the typed radius to the picker map after every change. */
public final class RadiusTextWatcher implements TextWatcher {
    public final GeofencePickerActivity activity;

    public RadiusTextWatcher(GeofencePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public final void afterTextChanged(Editable s) {
        // Runs once per edit, after the text has settled, so each change applies the radius
        // exactly once.
        GeofencePickerActivity.applyRadius(activity);
    }
}
