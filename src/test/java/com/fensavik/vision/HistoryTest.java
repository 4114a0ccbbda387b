/*
 * Opens the vehicle dashboard with its WebView shadowed by VehicleScreenTest.MapPage, which
 * records the scripts the activity evaluates and lets the test answer them. The test loads a day
 * of fixes through the history date picker. It then checks the summary line, the path and stops
 * sent to the page as JSON, and the playback button, which changes only once the test answers the
 * page's scripts. It ends with a day that has no fixes and with closing the panel, which must
 * clear the drawn path.
 */
package com.fensavik.vision;

import static com.fensavik.vision.VehicleScreenTest.IMEI;
import static com.fensavik.vision.VehicleScreenTest.answer;
import static com.fensavik.vision.VehicleScreenTest.menu;
import static com.fensavik.vision.VehicleScreenTest.open;
import static com.fensavik.vision.VehicleScreenTest.script;
import static com.fensavik.vision.VehicleScreenTest.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.fensavik.vision.ui.VehicleDashboardActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/**
 * The MapPage shadow replaces the real page, so script() and answer() can see and reply to each
 * evaluated call.
 */
@Config(shadows = VehicleScreenTest.MapPage.class)
public class HistoryTest extends AppTestBase {

    /** Picks a day in the history date picker. */
    static void pickDay(VehicleDashboardActivity screen, LocalDate day) {
        // The history button opens a DatePickerDialog, which is then taken as the latest dialog
        // shown.
        menu(screen, R.id.fabHistoryButton);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from zero while LocalDate months run from 1 to 12, so March, which
        // is month 3, is passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String scriptStarting(VehicleDashboardActivity screen, String prefix) {
        // This keeps the most recent script with the prefix, because reduce((a, b) -> b) returns
        // the last match; it returns "" if none matched.
        return scripts(screen).stream().filter(s -> s.startsWith(prefix)).reduce((a, b) -> b).orElse("");
    }

    static String json(String script) {
        // This takes the text from after the first '(' through the first ']', so
        // "setHistoryStops([{..},{..}],x)" gives "[{..},{..}]".
        return script.substring(script.indexOf('(') + 1, script.indexOf(']') + 1);
    }

    @Test
    public void aDayLoadsWithItsCountDistanceAndStopsAndPlaysBack() throws Exception {
        String token = signedInActiveAccount();
        String car = addVehicle(token, "Blue Car", IMEI);
        // Yesterday is used, so every fix lies in a past, complete day.
        LocalDate day = LocalDate.now().minusDays(1);
        String d = day.toString();
        // Idles 6 minutes with the ignition on, drives 2.2 km, parks 13 minutes, drives 1.1 km.
        server.addFix(car, 18.50, 73.80, 0, 0, true, d + " 08:00:00");
        server.addFix(car, 18.50, 73.80, 0, 0, true, d + " 08:05:00");
        server.addFix(car, 18.51, 73.80, 40, 0, true, d + " 08:06:00");
        server.addFix(car, 18.52, 73.80, 40, 0, true, d + " 08:07:00");
        server.addFix(car, 18.52, 73.80, 0, 0, false, d + " 08:08:00");
        server.addFix(car, 18.52, 73.80, 0, 0, false, d + " 08:20:00");
        server.addFix(car, 18.53, 73.80, 30, 0, true, d + " 08:21:00");
        VehicleDashboardActivity screen = open(car);
        waitFor("the vehicle", () -> screen.vehicle != null);

        pickDay(screen, day);
        // "7 points" matches the seven fixes added above.
        waitFor("the day's history", () -> shows(screen, "Showing " + d + " (7 points)"));
        assertTrue(shows(screen, "3.34 km driven"));
        assertTrue(shows(screen, "6 min idle • \uD83D\uDEA9 2"));
        assertEquals(7, new JSONArray(json(scriptStarting(screen, "setHistoryPath("))).length());
        assertEquals(2, new JSONArray(json(scriptStarting(screen, "setHistoryStops("))).length());
        // Then the road-snapped day; the page answers that it has put it in place.
        waitFor("the day's road", () -> script(screen).startsWith("setHistoryRoad("));
        // The page's "true" confirms the road-snapped path is in place; until it answers, the
        // screen waits.
        answer(screen, "true");

        // Playback runs on the page; the button follows it.
        screen.historyPlayButton.performClick();
        // Playback is toggled on the page, and the button shows ⏸ only after the page answers
        // "true".
        assertEquals("toggleHistoryPlayback()", script(screen));
        answer(screen, "true");
        assertEquals("⏸", screen.historyPlayButton.getText().toString());
        idleFor(500);
        // While playing, the screen polls isHistoryPlaying() every 500 ms.
        assertEquals("isHistoryPlaying()", script(screen));
        answer(screen, "true");
        idleFor(500);
        assertEquals("isHistoryPlaying()", script(screen));
        // A "false" from the poll ends playback, and the button goes back to ▶.
        answer(screen, "false");  // the page reached the day's end
        assertEquals("▶", screen.historyPlayButton.getText().toString());

        screen.historyPlayButton.performClick();
        answer(screen, "true");
        assertEquals("⏸", screen.historyPlayButton.getText().toString());
        // A second tap while playing sends the toggle again, and the "false" answer sets ▶ without
        // waiting for a poll.
        screen.historyPlayButton.performClick();
        assertEquals("toggleHistoryPlayback()", script(screen));
        answer(screen, "false");
        assertEquals("▶", screen.historyPlayButton.getText().toString());

        // A day without fixes.
        pickDay(screen, day.minusDays(1));
        waitFor("the empty day", () -> shows(screen, "No location recorded for " + day.minusDays(1) + "."));
        // With no fixes, the playback controls are hidden.
        assertEquals(View.GONE, screen.historyPlaybackRow.getVisibility());

        // Only the scripts evaluated after this count are checked, so an earlier
        // clearHistoryPath() cannot satisfy the assertion.
        int before = scripts(screen).size();
        screen.findViewById(R.id.historyCloseButton).performClick();
        assertEquals(View.GONE, screen.historyPanel.getVisibility());
        assertTrue(scripts(screen).subList(before, scripts(screen).size()).contains("clearHistoryPath()"));
    }
}
