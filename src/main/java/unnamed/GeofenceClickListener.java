/*
 * Routes a click from a picker button to the activity by the kind fixed at construction. It reads
 * and writes the activity's fields (useKilometres, searchInput) directly, so each click acts on
 * the live picker state.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.fensavik.vision.ui.GeofencePickerActivity;

/** Clicks of the geofence picker: 0 toggles the radius unit, 1 searches a place, 2 saves the zone. */
public final class GeofenceClickListener implements View.OnClickListener {
    public final GeofencePickerActivity activity;
    public final int kind;

    public GeofenceClickListener(GeofencePickerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        GeofencePickerActivity activity = this.activity;
        // Any kind other than 0 or 1 falls to default and saves the zone.
        switch (kind) {
            case 0:
                // The typed number is kept and read in the new unit.
                activity.useKilometres = !activity.useKilometres;
                activity.updateRadiusUnit();
                GeofencePickerActivity.applyRadius(activity);
                return;
            case 1: {
                String query = activity.searchInput.getText().toString().trim();
                // A query that is empty after trimming only shows a toast and starts no search.
                if (query.isEmpty()) {
                    Toast.makeText(activity, "Type a place to search for.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The trailing 3 has mask bit 0 set, so ListUtils.launch drops the null context
                // and uses the default one, in the activity's own coroutine scope.
                ListUtils.launch(ScopeProvider.scopeOf(activity), null,
                        new ActivityTaskLambda(activity, query, null, 8), 3);
                return;
            }
            default:
                activity.saveZone();
        }
    }
}
