/*
 * Checks the day report by giving the test server a scripted day of fixes for a new vehicle,
 * choosing that date in the screen's date dialog, and comparing every text under the sections
 * container, in tree order, with the expected list. open() must run first, because it sets the
 * token and vehicle id that fix() and the speed-alert call use. The second test places fixes at
 * the edges of the driving, rating and overspeed rules.
 */
package com.fensavik.vision;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensavik.vision.ui.ReportsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reports of a day: the four sections, with figures the screen computes from the day's fixes. */
public class ReportsTest extends AppTestBase {

    /**
     * Both stay null until open() runs.
     */
    private String token;
    private String vehicleId;

    /** A fix `km` kilometres north of the day's start, at `kmh`, ignition on unless told. */
    private void fix(String time, double kmh, double km, boolean ignition) {
        // About 111.195 km make one degree of latitude, so km / 111.195 degrees puts the fix that
        // far north of 18.5 on one fixed longitude. For example, 10 km adds about 0.0899 degrees.
        // Every fix has heading 0.
        server.addFix(vehicleId, 18.5 + km / 111.195, 73.85, kmh, 0, ignition, time);
    }

    private ReportsActivity open() throws Exception {
        token = signedInActiveAccount();
        vehicleId = addVehicle(token, "Runner", "358000000000042");
        return Robolectric.buildActivity(ReportsActivity.class, new Intent(context, ReportsActivity.class)
                .putExtra("extra_vehicle_id", vehicleId).putExtra("extra_vehicle_name", "Runner")).setup().get();
    }

    /** Picks the day in the date dialog and returns the texts of the sections once loaded. */
    private static List<String> showDay(ReportsActivity activity, int year, int month, int day) {
        activity.findViewById(R.id.dateButton).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so June, passed as 6, is set as 5.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test takes the progress view turning gone as the sign that the report has loaded.
        waitFor("the report", () -> activity.progress.getVisibility() == View.GONE);
        List<String> out = new ArrayList<>();
        collect(activity.findViewById(R.id.sectionsContainer), out);
        return out;
    }

    /**
     * Walks the tree depth first and adds a view's own text before its children's, so the list
     * follows the layout order of the sections.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void reportOfADay() throws Exception {
        ReportsActivity activity = open();
        // The server keeps this 50 km/h limit and the overspeed heading shows it; the second test
        // sets no limit, and its report shows 60 km/h.
        call("POST", "private/vehicles/" + vehicleId + "/speed-alert", token, new JSONObject().put("limitKmh", 50).put("enabled", true));
        String d = "2025-06-02 ";
        fix(d + "08:00:00", 0, 0, true);
        fix(d + "08:04:00", 0, 0, true);
        fix(d + "08:04:30", 36, 0.3, true);
        fix(d + "08:05:00", 72, 0.8, true);
        fix(d + "08:05:10", 90, 1.05, true);
        fix(d + "08:05:20", 90, 1.3, true);
        fix(d + "08:05:30", 54, 1.5, true);
        fix(d + "08:05:33", 18, 1.53, true);   // -12 km/h a second: harsh braking
        fix(d + "08:10:00", 0, 1.6, true);
        fix(d + "08:20:00", 0, 1.6, false);
        fix(d + "09:35:00", 36, 1.7, true);
        fix(d + "09:35:02", 54, 1.73, true);   // +9 km/h a second: harsh acceleration
        fix(d + "09:38:02", 54, 4.43, true);
        fix(d + "09:38:32", 36, 10.0, true);

        // The overspeed runs follow from the limit. The 72, 90, 90 and 54 km/h fixes from 8:05:00
        // to 8:05:30 make one run. The 54 km/h fixes from 9:35:02 to 9:38:02 make another, which
        // the 36 km/h fix ends. The stop from 8:10 to 9:35 spans the ignition-off fix at 8:20 and
        // lasts 85 minutes.
        assertEquals(Arrays.asList(
                "Trip summary",
                "Distance", "10.0 km",
                "Driving time", "4 min",        // 275 s between moving fixes up to 3 min apart
                "Idle time", "14 min",
                "Average speed", "54 km/h",     // over the moving fixes only
                "Top speed", "90 km/h",
                "Trip window", "8:04 AM – 9:38 AM",
                "Driving score",
                "60", "  / 100 · Needs improvement",   // 2 events over 10 km
                "Harsh braking", "1 event",
                "Harsh acceleration", "1 event",
                "Based on how sharply the recorded speed changed between fixes - a rough guide, not a certified driving assessment.",
                "Overspeed events  ·  limit 50 km/h",
                "8:05 AM – 8:05 AM", "up to 90 km/h",
                "9:35 AM – 9:38 AM", "up to 54 km/h",
                "Stoppages",
                "8:00 AM – 8:04 AM · parked overnight", "4 min",
                "8:10 AM – 9:35 AM", "1 h 25 min"), showDay(activity, 2025, 6, 2));

        // A day without fixes leaves the container with no text at all and shows the empty message
        // instead.
        assertEquals(Arrays.asList(), showDay(activity, 2025, 6, 3));
        assertEquals("No trip recorded for this day.", activity.emptyText.getText().toString());
        assertEquals(View.VISIBLE, activity.emptyText.getVisibility());
    }

    @Test
    public void drivingTimeScoreAndOverspeedRules() throws Exception {
        ReportsActivity activity = open();
        String d = "2025-06-04 ";
        fix(d + "12:00:00", 90, 0, true);
        fix(d + "12:00:01", 18, 0.02, true);     // 1 s: driving, too close to rate
        fix(d + "12:03:02", 18, 0.9, true);      // 181 s: not driving
        fix(d + "12:03:33", 216, 2.8, true);     // 31 s: driving, too far apart to rate
        fix(d + "12:03:43", 3.6, 3.3, true);     // 1 m/s: not moving, but its braking is rated
        fix(d + "12:03:53", 60, 3.4, true);      // at the limit: no overspeed
        fix(d + "12:04:03", 72, 3.6, true);
        fix(d + "12:05:03", 72, 20.0, true);     // a run still over the limit at the day's end

        // A run of a single fix shows one time rather than a range, as the 90 and 216 km/h fixes
        // do here. The 60 km/h fix equals the limit, so it ends the 216 km/h run before the 72
        // km/h run starts. The scores of 60 for two events over 10 km and 90 for one event over 20
        // km show that the score depends on both the count and the distance.
        assertEquals(Arrays.asList(
                "Trip summary",
                "Distance", "20.0 km",
                "Driving time", "1 min",         // 1 + 31 + 10 + 60 s
                "Idle time", "0 min",
                "Average speed", "78 km/h",
                "Top speed", "216 km/h",
                "Trip window", "12:00 PM – 12:05 PM",
                "Driving score",
                "90", "  / 100 · Excellent",     // 1 event over 20 km
                "Harsh braking", "1 event",
                "Harsh acceleration", "0 events",
                "Based on how sharply the recorded speed changed between fixes - a rough guide, not a certified driving assessment.",
                "Overspeed events  ·  limit 60 km/h",
                "12:00 PM", "up to 90 km/h",
                "12:03 PM", "up to 216 km/h",
                "12:04 PM – 12:05 PM", "up to 72 km/h",
                "Stoppages",
                "No stops of 3 minutes or more recorded."), showDay(activity, 2025, 6, 4));
    }
}
