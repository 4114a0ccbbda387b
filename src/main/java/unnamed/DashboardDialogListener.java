/*
 * Handles the dashboard's dialog button and list clicks, choosing by kind what to do on the
 * activity: turn parking mode off or on, open location or full-screen-alert settings, or act on a
 * picked list item. Kind 1 may stop to show a permission dialog whose two buttons are new
 * listeners of kinds 4 and 5, and both of those still end by turning parking mode on. Kind 3 reads
 * the clicked index rather than the button.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavik.vision.R;
import com.fensavik.vision.ui.VehicleDashboardActivity;

import java.util.ArrayList;

public final class DashboardDialogListener implements DialogInterface.OnClickListener {
    /**
     * Chosen at construction; 0 to 4 have their own cases and any other value falls to default,
     * which turns parking mode on.
     */
    public final int kind;
    public final VehicleDashboardActivity activity;

    public DashboardDialogListener(int i, VehicleDashboardActivity activity) {
        this.kind = i;
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                VehicleDashboardActivity vehicleDashboardActivity = this.activity;
                vehicleDashboardActivity.setParkingMode(false);
                return;
            case 1:
                VehicleDashboardActivity vehicleDashboardActivity2 = this.activity;
                // The full-screen intent permission can only be checked on API 34 and above; older
                // versions turn parking mode on at once.
                if (Build.VERSION.SDK_INT >= 34) {
                    NotificationManager notificationManager = vehicleDashboardActivity2.getSystemService(NotificationManager.class);
                    // A missing NotificationManager or a granted permission skips the dialog, and
                    // parking mode is then turned on below.
                    if (notificationManager != null && !notificationManager.canUseFullScreenIntent()) {
                        // Parking mode stays off for now: either button turns it on later, with
                        // Open settings first launching the settings screen.
                        new AlertDialog.Builder(vehicleDashboardActivity2).setTitle("One more step for the loudest alert").setMessage("To have the Parking alarm jump straight onto the screen - even while the phone is locked - Android needs this one permission turned on. Without it the alert still sounds, but as a normal notification you tap to open.").setPositiveButton("Open settings", new DashboardDialogListener(4, vehicleDashboardActivity2)).setNegativeButton("Skip", new DashboardDialogListener(5, vehicleDashboardActivity2)).show();
                        return;
                    }
                }
                vehicleDashboardActivity2.setParkingMode(true);
                return;
            case 2:
                VehicleDashboardActivity vehicleDashboardActivity3 = this.activity;
                // Opens the system location settings screen and leaves parking mode unchanged.
                vehicleDashboardActivity3.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                return;
            case 3:
                VehicleDashboardActivity vehicleDashboardActivity4 = this.activity;
                // List index 0 means location, 1 means launchAction, 2 opens the search dialog,
                // and any other index goes to clearActiveRoute.
                if (i != 0) {
                    if (i != 1) {
                        if (i != 2) {
                            vehicleDashboardActivity4.clearActiveRoute();
                            return;
                        }
                        // Builds a new search dialog each time index 2 is picked, so the results
                        // list, adapter and SearchRequest are fresh per dialog and shared by its
                        // listeners.
                        View inflate = vehicleDashboardActivity4.getLayoutInflater().inflate(R.layout.dialog_search, null);
                        final EditText editText = (EditText) inflate.findViewById(R.id.et_query);
                        final TextView textView = (TextView) inflate.findViewById(R.id.tv_search);
                        final TextView textView2 = (TextView) inflate.findViewById(R.id.tv_status);
                        final ListView listView = (ListView) inflate.findViewById(R.id.lv_results);
                        TextView textView3 = (TextView) inflate.findViewById(R.id.tv_cancel);
                        // This list backs the adapter and is also passed to the search listeners
                        // and the result click listener, so they all see the same results.
                        final ArrayList arrayList = new ArrayList();
                        final PlaceAdapter placeAdapter = new PlaceAdapter(vehicleDashboardActivity4, android.R.layout.simple_list_item_2, android.R.id.text1, arrayList);
                        listView.setAdapter(placeAdapter);
                        final Dialog dialog = new Dialog(vehicleDashboardActivity4);
                        // No title. It must be requested before setContentView, or the dialog
                        // throws.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(inflate);
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawableResource(android.R.color.transparent);
                            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            // The keyboard opens and the results list shrinks above it.
                            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        }
                        // The keyboard search action and the search text button get listeners
                        // built from the same views and state.
                        final SearchRequest searchRequest = new SearchRequest();
                        editText.setOnEditorActionListener(new SearchEditorActionListener(editText, vehicleDashboardActivity4, searchRequest, listView, textView2, dialog, arrayList, placeAdapter));
                        textView.setOnClickListener(new SearchClickListener(editText, vehicleDashboardActivity4, searchRequest, listView, textView2, dialog, arrayList, placeAdapter));
                        textView3.setOnClickListener(new DialogDismissListener(2, dialog));
                        listView.setOnItemClickListener(new SearchResultClickListener(arrayList, dialog, vehicleDashboardActivity4));
                        dialog.show();
                        return;
                    }
                    vehicleDashboardActivity4.launchAction(new TaggedValue(17, null));
                    return;
                }
                vehicleDashboardActivity4.navigateToVehicle();
                return;
            case 4:
                VehicleDashboardActivity vehicleDashboardActivity5 = this.activity;
                try {
                    // The package: URI opens the setting for this app alone; any failure to start
                    // it is swallowed so parking mode is still turned on.
                    vehicleDashboardActivity5.startActivity(new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", Uri.parse("package:" + vehicleDashboardActivity5.getPackageName())));
                } catch (Throwable unused) {
                }
                vehicleDashboardActivity5.setParkingMode(true);
                return;
            default:
                // Reached by kind 5, the Skip button, and by any unlisted kind.
                VehicleDashboardActivity vehicleDashboardActivity6 = this.activity;
                vehicleDashboardActivity6.setParkingMode(true);
                return;
        }
    }
}
