/*
 * Handles clicks on the vehicle dashboard's controls, with one listener class serving every
 * button: the action code fixed at construction picks a branch of onClick, which reads and changes
 * fields of the given VehicleDashboardActivity. A branch either opens a confirmation or choice
 * dialog whose buttons go to a DashboardDialogListener, DatePickerListener or
 * CutOffDialogListener, starts another activity with the vehicle id as an extra, animates the
 * floating action menu open, or calls a single method on the activity. Codes 0 to 15 have their
 * own branches, and any other code runs the engine cut-off branch. Activity fields that must be
 * set by the time of a click, such as vehicleId and fabMain, are checked and reported through
 * Checks.throwUninitialized when null.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fensavik.vision.ui.AddEditVehicleActivity;
import com.fensavik.vision.ui.FuelActivity;
import com.fensavik.vision.ui.ReportsActivity;
import com.fensavik.vision.ui.VehicleDashboardActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.ranges.RangesKt;

/**
 * Holds only an action code and the target activity, so one instance can serve every click on its
 * view.
 */
public final class VehicleMenuClickListener implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick; any value outside 0 to 15 runs the default branch, the
     * engine cut-off dialog.
     */
    public final int action;
    public final VehicleDashboardActivity activity;

    public VehicleMenuClickListener(int action, VehicleDashboardActivity vehicleDashboardActivity) {
        this.action = action;
        this.activity = vehicleDashboardActivity;
    }

    @Override
    public final void onClick(View view) {
        VehicleDashboardActivity vehicleDashboardActivity = this.activity;
        // Stays null in every branch except code 7, where it takes the active route's destination.
        Place place = null;
        switch (this.action) {
            // Code 0 asks before toggling Parking mode; a null parkingState counts as not armed,
            // so the Arm dialog is shown, and Cancel just closes the dialog.
            case 0:
                vehicleDashboardActivity.closeFabMenu(true);
                ParkingState parkingState = vehicleDashboardActivity.parkingState;
                if (parkingState != null && parkingState.armed) {
                    new AlertDialog.Builder(vehicleDashboardActivity).setTitle("Disarm Parking mode?").setMessage("Turning the ignition on or moving the vehicle will no longer sound an alarm on this phone. Disarm it now?").setPositiveButton("Disarm", new DashboardDialogListener(0, vehicleDashboardActivity)).setNegativeButton("Cancel", null).show();
                    break;
                } else {
                    new AlertDialog.Builder(vehicleDashboardActivity).setTitle("Arm Parking mode?").setMessage("While armed, turning the ignition on or moving the vehicle away from where it is now sounds a loud alarm on this phone. Arm it now?").setPositiveButton("Arm", new DashboardDialogListener(1, vehicleDashboardActivity)).setNegativeButton("Cancel", null).show();
                    break;
                }
            // Code 1 picks a past day; the picker opens on today and hands the chosen date to
            // DatePickerListener with code 2.
            case 1:
                vehicleDashboardActivity.closeFabMenu(true);
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(vehicleDashboardActivity, new DatePickerListener(vehicleDashboardActivity, 2), year, month, day);
                // Today is the upper bound, so no future day can be chosen.
                datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                // at most 366 days back
                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 31622400000L);
                // 31622400000 ms on the line above is 366 × 86400000, so the earliest selectable
                // moment is exactly 366 days before now.
                datePickerDialog.show();
                break;
            case 2:
                vehicleDashboardActivity.closeFabMenu(true);
                // The first three choices are fixed, so the clicked index passed to
                // DashboardDialogListener code 3 maps to the same action each time.
                ArrayList routeOptions = CollectionBuilders.arrayListOf(new String[]{"Navigate to the vehicle (opens Maps)", "Route from me to the vehicle", "Route from me to a place…"});
                if (vehicleDashboardActivity.activeRoute != null) {
                    // Appended only while a route is active, so index 3 exists only when there is
                    // a route to clear.
                    routeOptions.add("Clear the route");
                }
                new AlertDialog.Builder(vehicleDashboardActivity).setTitle("Route").setItems((CharSequence[]) routeOptions.toArray(new String[0]), new DashboardDialogListener(3, vehicleDashboardActivity)).show();
                break;
            // Codes 3 and 4 open the reports and fuel screens for this vehicle; the id is
            // required, while the name extra is null when no vehicle record is loaded yet.
            case 3:
                vehicleDashboardActivity.closeFabMenu(true);
                Intent reportsIntent = new Intent(vehicleDashboardActivity, (Class<?>) ReportsActivity.class);
                String reportsVehicleId = vehicleDashboardActivity.vehicleId;
                if (reportsVehicleId == null) {
                    Checks.throwUninitialized("vehicleId");
                    // Reached only if throwUninitialized returns; either way the branch ends
                    // before startActivity.
                    throw null;
                }
                Intent reportsIntentWithId = reportsIntent.putExtra("extra_vehicle_id", reportsVehicleId);
                DeviceRecord reportsVehicle = vehicleDashboardActivity.vehicle;
                vehicleDashboardActivity.startActivity(reportsIntentWithId.putExtra("extra_vehicle_name", reportsVehicle != null ? reportsVehicle.name : null));
                break;
            case 4:
                vehicleDashboardActivity.closeFabMenu(true);
                Intent fuelIntent = new Intent(vehicleDashboardActivity, (Class<?>) FuelActivity.class);
                String fuelVehicleId = vehicleDashboardActivity.vehicleId;
                if (fuelVehicleId == null) {
                    Checks.throwUninitialized("vehicleId");
                    throw null;
                }
                Intent fuelIntentWithId = fuelIntent.putExtra("extra_vehicle_id", fuelVehicleId);
                DeviceRecord fuelVehicle = vehicleDashboardActivity.vehicle;
                vehicleDashboardActivity.startActivity(fuelIntentWithId.putExtra("extra_vehicle_name", fuelVehicle != null ? fuelVehicle.name : null));
                break;
            // Code 5 toggles the floating action menu: closing delegates to closeFabMenu, opening
            // moves the main button and fans the action buttons out around it on a circle.
            case 5:
                if (vehicleDashboardActivity.fabMenuOpen) {
                    vehicleDashboardActivity.closeFabMenu(true);
                } else if (!vehicleDashboardActivity.fabMenuOpen) {
                    vehicleDashboardActivity.fabMenuOpen = true;
                    ImageView fabIcon = vehicleDashboardActivity.fabMain;
                    if (fabIcon == null) {
                        Checks.throwUninitialized("fabMain");
                        throw null;
                    }
                    fabIcon.setImageResource(2131230911);
                    ImageView fabLabel = vehicleDashboardActivity.fabMain;
                    if (fabLabel == null) {
                        Checks.throwUninitialized("fabMain");
                        throw null;
                    }
                    fabLabel.setContentDescription("Close vehicle actions");
                    ImageView fabInParent = vehicleDashboardActivity.fabMain;
                    if (fabInParent == null) {
                        Checks.throwUninitialized("fabMain");
                        throw null;
                    }
                    ViewParent parent = fabInParent.getParent();
                    // Calling getClass() fails at once with a NullPointerException when the button
                    // has no parent, before the cast below.
                    parent.getClass();
                    View container = (View) parent;
                    ImageView fabForX = vehicleDashboardActivity.fabMain;
                    if (fabForX == null) {
                        Checks.throwUninitialized("fabMain");
                        throw null;
                    }
                    float x = fabForX.getX();
                    ImageView fabForWidth = vehicleDashboardActivity.fabMain;
                    if (fabForWidth == null) {
                        Checks.throwUninitialized("fabMain");
                        throw null;
                    }
                    // Centre of the main button in the container's coordinates, for example x 900
                    // and width 112 give 956.
                    float fabCenterX = (fabForWidth.getWidth() / 2.0f) + x;
                    ImageView fabForY = vehicleDashboardActivity.fabMain;
                    if (fabForY == null) {
                        Checks.throwUninitialized("fabMain");
                        throw null;
                    }
                    float y = fabForY.getY();
                    ImageView fabForHeight = vehicleDashboardActivity.fabMain;
                    if (fabForHeight == null) {
                        Checks.throwUninitialized("fabMain");
                        throw null;
                    }
                    float fabCenterY = (fabForHeight.getHeight() / 2.0f) + y;
                    ImageView fabForHomeX = vehicleDashboardActivity.fabMain;
                    if (fabForHomeX == null) {
                        Checks.throwUninitialized("fabMain");
                        throw null;
                    }
                    // The resting position is recorded before the main button is animated away
                    // from it.
                    vehicleDashboardActivity.fabHomeX = fabForHomeX.getX();
                    ImageView fabForHomeY = vehicleDashboardActivity.fabMain;
                    if (fabForHomeY == null) {
                        Checks.throwUninitialized("fabMain");
                        throw null;
                    }
                    vehicleDashboardActivity.fabHomeY = fabForHomeY.getY();
                    // open the fan towards the middle of the screen
                    float directionX = fabCenterX > ((float) container.getWidth()) / 2.0f ? -1.0f : 1.0f;
                    float directionY = fabCenterY > ((float) container.getHeight()) / 2.0f ? -1.0f : 1.0f;
                    // Each direction is ±1, so the first button goes on one of the four diagonals;
                    // a button in the lower right gives atan2(-1, -1) = -3π/4, pointing up and
                    // left because screen y grows downward.
                    float startAngle = (float) Math.atan2(directionY, directionX);
                    float density = vehicleDashboardActivity.getResources().getDisplayMetrics().density;
                    // Radius of the fan in pixels, for example 300 px at density 3.
                    float radius = 100.0f * density;
                    List list = vehicleDashboardActivity.fabActionButtons;
                    if (list == null) {
                        Checks.throwUninitialized("fabActionButtons");
                        throw null;
                    }
                    // Spreads the buttons evenly over a full turn, for example 6 buttons give π/3
                    // (60°) apart; an empty list gives an infinite step, but then the loop below
                    // never runs.
                    float angleStep = 6.2831855f / list.size();
                    List firstButtonList = vehicleDashboardActivity.fabActionButtons;
                    if (firstButtonList == null) {
                        Checks.throwUninitialized("fabActionButtons");
                        throw null;
                    }
                    ImageButton firstButton = firstButtonList.isEmpty() ? null : (ImageButton) firstButtonList.get(0);
                    // The first button's width stands in for all buttons, and the margin is the
                    // radius alone when the list is empty.
                    float margin = radius + ((firstButton != null ? firstButton.getWidth() : 0) / 2.0f);
                    // Clamps the centre so the whole fan fits in the container; with width 1080
                    // and margin 356 the range is 356 to 724, so a centre of 956 becomes 724.
                    // Math.min and Math.max keep the bounds ordered when the container is narrower
                    // than twice the margin, since coerceIn rejects a minimum above the maximum.
                    float centerX = RangesKt.coerceIn(fabCenterX, Math.min(margin, container.getWidth() - margin), Math.max(margin, container.getWidth() - margin));
                    float centerY = RangesKt.coerceIn(fabCenterY, Math.min(margin, container.getHeight() - margin), Math.max(margin, container.getHeight() - margin));
                    ImageView fabToCancel = vehicleDashboardActivity.fabMain;
                    if (fabToCancel == null) {
                        Checks.throwUninitialized("fabMain");
                        throw null;
                    }
                    // Stops any running animation on the main button so the new one starts from
                    // where it is now.
                    fabToCancel.animate().cancel();
                    ImageView fabToMove = vehicleDashboardActivity.fabMain;
                    if (fabToMove == null) {
                        Checks.throwUninitialized("fabMain");
                        throw null;
                    }
                    ViewPropertyAnimator animator = fabToMove.animate();
                    ImageView fabForMoveWidth = vehicleDashboardActivity.fabMain;
                    if (fabForMoveWidth == null) {
                        Checks.throwUninitialized("fabMain");
                        throw null;
                    }
                    ViewPropertyAnimator movedX = animator.x(centerX - (fabForMoveWidth.getWidth() / 2.0f));
                    ImageView fabForMoveHeight = vehicleDashboardActivity.fabMain;
                    if (fabForMoveHeight == null) {
                        Checks.throwUninitialized("fabMain");
                        throw null;
                    }
                    // ViewPropertyAnimator x and y set the top-left corner, hence the half-size
                    // subtraction; the 45° rotation turns the icon while the menu is open.
                    movedX.y(centerY - (fabForMoveHeight.getHeight() / 2.0f)).rotation(45.0f).setDuration(220L).start();
                    List buttons = vehicleDashboardActivity.fabActionButtons;
                    if (buttons == null) {
                        Checks.throwUninitialized("fabActionButtons");
                        throw null;
                    }
                    int index = 0;
                    for (Object obj : buttons) {
                        int next = index + 1;
                        // Index only goes negative after int overflow, which throwIndexOverflow
                        // reports.
                        if (index < 0) {
                            CollectionBuilders.throwIndexOverflow();
                            throw null;
                        }
                        ImageButton button = (ImageButton) obj;
                        float halfWidth = button.getWidth() / 2.0f;
                        float halfHeight = button.getHeight() / 2.0f;
                        // Button i sits at startAngle + i × angleStep, so button 0 is on the
                        // diagonal chosen above and the rest follow clockwise on screen.
                        double angle = (index * angleStep) + startAngle;
                        float offsetX = ((float) Math.cos(angle)) * radius;
                        float targetY = (((float) Math.sin(angle)) * radius) + centerY;
                        button.animate().cancel();
                        // Each button is made visible (0 is View.VISIBLE) and reset to the main
                        // button's original centre, transparent and at 40% size, so it appears to
                        // grow out of it.
                        button.setVisibility(0);
                        button.setAlpha(0.0f);
                        button.setScaleX(0.4f);
                        button.setScaleY(0.4f);
                        button.setX(fabCenterX - halfWidth);
                        button.setY(fabCenterY - halfHeight);
                        // Moves the button to its slot on the clamped circle; the delay of 25 ms
                        // per index staggers them, for example index 2 starts after 50 ms, and
                        // each takes 220 ms like the main button.
                        button.animate().x((offsetX + centerX) - halfWidth).y(targetY - halfHeight).alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setStartDelay(index * 25L).setDuration(220L).start();
                        index = next;
                    }
                }
                break;
            // Code 6 toggles history playback; on the Google map it pauses or starts playback
            // here, otherwise the web map's page script does it once the page is ready.
            case 6:
                boolean googleActive = vehicleDashboardActivity.googleMapActive;
                // Stays the play symbol when playback is paused, or when there is no history path
                // to play.
                String label = "▶";
                if (googleActive) {
                    TextView playButton = vehicleDashboardActivity.historyPlayButton;
                    if (playButton == null) {
                        Checks.throwUninitialized("historyPlayButton");
                        throw null;
                    }
                    if (vehicleDashboardActivity.historyPlaybackJob != null) {
                        // A running playback job means the button acts as pause.
                        vehicleDashboardActivity.pausePlayback();
                    } else if (!vehicleDashboardActivity.historyPath.isEmpty()) {
                        // playback reached the end: start over from the first point
                        if (vehicleDashboardActivity.historyIndex >= vehicleDashboardActivity.historyPath.size() - 1) {
                            // Rewind: index back to 0, path segments reduced to one segment
                            // holding the first point, old trace lines removed from the map and a
                            // fresh trace begun at that point.
                            DashboardMap map = vehicleDashboardActivity.googleMap;
                            vehicleDashboardActivity.historyIndex = 0;
                            vehicleDashboardActivity.pathSegments = CollectionBuilders.arrayListOf(new List[]{CollectionBuilders.arrayListOf(new LatLng[]{(LatLng) vehicleDashboardActivity.historyPath.get(0)})});
                            ArrayList oldLines = vehicleDashboardActivity.historyTraces;
                            // The loop only removes each polyline from the map; the list itself is
                            // replaced below rather than changed.
                            int size = oldLines.size();
                            int lineIndex = 0;
                            while (lineIndex < size) {
                                Object line = oldLines.get(lineIndex);
                                lineIndex++;
                                ((Polyline) line).remove();
                            }
                            ArrayList newLines;
                            // Without a Google map object no line can be drawn, so the trace list
                            // starts empty.
                            if (map != null) {
                                TrailLineOptions options = new TrailLineOptions();
                                options.add((LatLng) vehicleDashboardActivity.historyPath.get(0));
                                options.color = VehicleDashboardActivity.HISTORY_LINE_COLOR;
                                options.width = vehicleDashboardActivity.dpToPx(5.0f);
                                List firstLine = SingletonLists.listOf(map.addTrail(options));
                                newLines = new ArrayList<>(firstLine);
                            } else {
                                newLines = new ArrayList<>();
                            }
                            vehicleDashboardActivity.historyTraces = newLines;
                            Marker playbackMarker = vehicleDashboardActivity.historyVehicleMarker;
                            // Both markers are optional and are moved to the first point only when
                            // they exist.
                            if (playbackMarker != null) {
                                playbackMarker.setPosition((LatLng) vehicleDashboardActivity.historyPath.get(0));
                            }
                            Marker playbackHeadingMarker = vehicleDashboardActivity.historyPinMarker;
                            if (playbackHeadingMarker != null) {
                                playbackHeadingMarker.setPosition((LatLng) vehicleDashboardActivity.historyPath.get(0));
                            }
                            vehicleDashboardActivity.playbackFinished = false;
                            // Called after the index reset so the progress display shows the start
                            // again.
                            vehicleDashboardActivity.refreshPlaybackProgress();
                        }
                        // The camera is moved to the current point at zoom 18 before playback
                        // starts, and playback is set to keep following it.
                        vehicleDashboardActivity.followPlayback = true;
                        DashboardMap cameraMap = vehicleDashboardActivity.googleMap;
                        if (cameraMap != null) {
                            cameraMap.animateCamera(CameraUpdateFactory.newLatLngZoom((LatLng) vehicleDashboardActivity.historyPath.get(vehicleDashboardActivity.historyIndex), 18.0f));
                        }
                        vehicleDashboardActivity.startPlayback();
                        label = "⏸";
                    }
                    // The button shows pause while playing and play otherwise.
                    playButton.setText(label);
                } else if (vehicleDashboardActivity.webMapReady) {
                    WebView webView = vehicleDashboardActivity.mapWebView;
                    if (webView == null) {
                        Checks.throwUninitialized("mapWebView");
                        throw null;
                    }
                    // The page script does the toggle, and its return value goes to
                    // JavascriptResultCallback.
                    webView.evaluateJavascript("toggleHistoryPlayback()", new JavascriptResultCallback(vehicleDashboardActivity));
                }
                break;
            // Code 7 recalculates the route: to the active route's place destination when there is
            // one, otherwise to the vehicle.
            case 7:
                Config route = vehicleDashboardActivity.activeRoute;
                if (route != null) {
                    place = (Place) route.destination;
                }
                if (place != null) {
                    vehicleDashboardActivity.routeToPlace(place.latitude, place.longitude, place.name);
                } else {
                    vehicleDashboardActivity.routeToVehicle();
                }
                break;
            case 8:
                // Code 8 flips the overlay's visibility through the activity's setter.
                vehicleDashboardActivity.setOverlayVisible(!vehicleDashboardActivity.overlayVisible);
                break;
            case 9:
                // Code 9 flips satellite mode; the old value is read first so the new map type is
                // hybrid when turning satellite on and normal when turning it off.
                boolean wasSatellite = vehicleDashboardActivity.satelliteMode;
                vehicleDashboardActivity.satelliteMode = !wasSatellite;
                DashboardMap satelliteMap = vehicleDashboardActivity.googleMap;
                // The flag and button change even without a Google map object, so the choice still
                // applies to what the button shows.
                if (satelliteMap != null) {
                        int mapType = !wasSatellite ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL;
                        satelliteMap.setMapType(mapType);
                }
                TextView satelliteButton = vehicleDashboardActivity.googleSatelliteButton;
                if (satelliteButton == null) {
                    Checks.throwUninitialized("googleSatelliteButton");
                    throw null;
                }
                // The button shows the icon of the view it switches to, a map while in satellite
                // mode and a satellite otherwise.
                satelliteButton.setText(vehicleDashboardActivity.satelliteMode ? "🗺️" : "🛰️");
                TextView satelliteButtonLabel = vehicleDashboardActivity.googleSatelliteButton;
                if (satelliteButtonLabel == null) {
                    Checks.throwUninitialized("googleSatelliteButton");
                    throw null;
                }
                satelliteButtonLabel.setContentDescription(vehicleDashboardActivity.satelliteMode ? "Switch to map view" : "Switch to satellite view");
                break;
            // Codes 10, 12 and 13 delegate straight to the activity; code 11 does nothing while no
            // route is active.
            case 10:
                vehicleDashboardActivity.recenterOnVehicle();
                break;
            case 11:
                Config shownRoute = vehicleDashboardActivity.activeRoute;
                if (shownRoute != null) {
                    vehicleDashboardActivity.showRouteInfo(shownRoute);
                }
                break;
            case 12:
                vehicleDashboardActivity.centerOnUser();
                break;
            case 13:
                vehicleDashboardActivity.showVehicleInfo();
                break;
            case 14:
                // Code 14 switches between the Google and OpenStreetMap engines and records the
                // choice with today's date in the map_engine_pref preferences.
                boolean switchToGoogle = !vehicleDashboardActivity.googleMapActive;
                vehicleDashboardActivity.setGoogleMapActive(switchToGoogle);
                SharedPreferences sharedPreferences = vehicleDashboardActivity.getSharedPreferences("map_engine_pref", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit().putString("last_engine", switchToGoogle ? "google" : "osm");
                // Locale.US keeps the yyyy-MM-dd date in ASCII digits whatever the device
                // language.
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                today.getClass();
                // apply() writes the preferences in the background without blocking the click.
                editor.putString("last_engine_date", today).apply();
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(vehicleDashboardActivity, switchToGoogle ? "Google Maps" : "OpenStreetMap", 0).show();
                break;
            // Code 15 opens the edit screen with only the vehicle id, unlike codes 3 and 4, which
            // also pass the name.
            case 15:
                vehicleDashboardActivity.closeFabMenu(true);
                Intent intent = new Intent(vehicleDashboardActivity, (Class<?>) AddEditVehicleActivity.class);
                String editVehicleId = vehicleDashboardActivity.vehicleId;
                if (editVehicleId != null) {
                    vehicleDashboardActivity.startActivity(intent.putExtra("extra_vehicle_id", editVehicleId));
                    break;
                } else {
                    Checks.throwUninitialized("vehicleId");
                    throw null;
                }
            // Default: engine cut-off. It needs a loaded, paired vehicle whose protocol is not
            // JT808; otherwise it only shows an explanatory dialog.
            default:
                vehicleDashboardActivity.closeFabMenu(true);
                DeviceRecord vehicle = vehicleDashboardActivity.vehicle;
                if (vehicle != null && vehicle.isPaired()) {
                    if (!Checks.areEqual(vehicle.protocol, "JT808")) {
                        CutOffState cutOffState = vehicleDashboardActivity.cutOffState;
                        // The engine counts as cut when either the vehicle record or the cut-off
                        // state says so.
                        boolean engineCut = vehicle.engineCut || (cutOffState != null ? Checks.areEqual(cutOffState.cutOff, Boolean.TRUE) : false);
                        // Without a cut-off state the hold speed defaults to 20 km/h and no
                        // command is pending.
                        int holdSpeed = cutOffState != null ? cutOffState.holdSpeedKmh : 20;
                        CutOffCommand cutOffCommand = cutOffState != null ? cutOffState.pendingCommand : null;
                        int pending = 0;
                        // Only a CUTOFF command still in PENDING status counts; pending is used as
                        // a 0 or 1 flag.
                        if (cutOffCommand != null && cutOffCommand.type.equals("CUTOFF") && cutOffCommand.status.equals("PENDING")) {
                            pending = 1;
                        }
                        // Three cases: cut and pending offers to cancel the queued command, cut
                        // and sent offers to restore, not cut offers to stop the engine.
                        String title = engineCut ? pending != 0 ? "Cancel the cut-off?" : "Restore the engine?" : "Stop the engine?";
                        // The stop message includes the hold speed when it is above 0, for example
                        // 20 km/h by default; with 0 it warns that the cut applies even while the
                        // vehicle is moving.
                        String message = engineCut ? pending != 0 ? "The cut-off has not been sent to the tracker yet. This cancels it." : "This sends a restore command to the vehicle's tracker so the engine can start again. It reaches the vehicle only while the tracker is online." : holdSpeed > 0 ? DataClassHelpers.concat(holdSpeed, "This sends a cut-off command to the vehicle's tracker, which cuts the engine through its relay. It works only while the tracker is online, and it is held until the vehicle is slower than ", " km/h. Continue?") : "This sends a cut-off command to the vehicle's tracker, which cuts the engine through its relay. It works only while the tracker is online and takes effect even if the vehicle is moving. Continue?";
                        // CutOffDialogListener receives only engineCut, not pending, so the same
                        // flag covers both the cancel and the restore cases.
                        new AlertDialog.Builder(vehicleDashboardActivity).setTitle(title).setMessage(message).setPositiveButton(engineCut ? pending != 0 ? "Cancel cut-off" : "Restore" : "Stop engine", new CutOffDialogListener(vehicleDashboardActivity, engineCut)).setNegativeButton("Back", null).show();
                        break;
                    } else {
                        new AlertDialog.Builder(vehicleDashboardActivity).setTitle("Not available").setMessage("Engine cut-off works with GT06 trackers only. This vehicle's tracker uses JT808.").setPositiveButton("OK", null).show();
                        break;
                    }
                } else {
                    new AlertDialog.Builder(vehicleDashboardActivity).setTitle("No tracker paired").setMessage("Engine cut-off needs a GPS tracker paired with this vehicle. Pair one under Edit vehicle first.").setPositiveButton("OK", null).show();
                    break;
                }
        }
    }
}
