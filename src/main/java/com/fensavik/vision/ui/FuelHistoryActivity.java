/*
 * Lists one vehicle's fuel log entries for a single chosen day. onCreate finishes when the intent
 * lacks a vehicle id. Otherwise it sets the header title, binds the date button, list container,
 * empty text and spinner, and hands the back and date buttons to HistoryClickListener. showDate
 * records the date, relabels the button, clears the list and launches an ActivityTaskLambda for
 * that date; onCreate calls it once for the initial day.
 */
package com.fensavik.vision.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensavik.vision.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.ActivityTaskLambda;
import unnamed.BackendRepository;
import unnamed.BaseActivity;
import unnamed.HistoryClickListener;
import unnamed.ListUtils;
import unnamed.ScopeProvider;
import unnamed.StringUtils;

/**
 * Per-vehicle fuel-level log for a single day.
 *
 * Pick a date with the date button (defaults to today) and the activity lists the rows for it.
 */
public final class FuelHistoryActivity extends BaseActivity {

    public BackendRepository helper;
    public String vehicleId;

    public TextView dateButton;
    public LinearLayout listContainer;
    public TextView emptyText;
    public ProgressBar progress;

    /**
     * This is computed at construction from todayDate, so the first load covers the current day in
     * Asia/Kolkata time rather than the device's zone.
     */
    public String selectedDate = todayDate();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_history);

        helper = new BackendRepository(this);
        String id = getIntent().getStringExtra("extra_vehicle_id");
        // Without a vehicle id the screen closes before showDate runs, so no load starts.
        if (id == null) {
            finish();
            return;
        }
        vehicleId = id;
        String name = getIntent().getStringExtra("extra_vehicle_name");
        String vehicleName = (name == null || StringUtils.isBlank(name)) ? "Vehicle" : name;

        ((ImageButton) findViewById(R.id.historyBackButton)).setOnClickListener(new HistoryClickListener(0, this));
        ((TextView) findViewById(R.id.historyTitleText)).setText(vehicleName + " \u00b7 fuel history");

        dateButton = findViewById(R.id.dateButton);
        listContainer = findViewById(R.id.listContainer);
        emptyText = findViewById(R.id.emptyText);
        progress = findViewById(R.id.historyProgress);

        dateButton.setOnClickListener(new HistoryClickListener(1, this));

        showDate(selectedDate);
    }

    /** Selects `date` (yyyy-MM-dd), clears the list and loads that day's rows in the background. */
    public final void showDate(String date) {
        selectedDate = date;
        String label;
        // Both sides are yyyy-MM-dd strings, so "Today" appears only when the date equals the
        // current Asia/Kolkata day. The parse and format below both use the device's default zone,
        // so they stay consistent with each other.
        if (todayDate().equals(date)) {
            label = "Today";
        } else {
            // Display-friendly date, e.g. "6 Jun 2026"; input that does not parse is shown as is.
            Date parsed;
            try {
                parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            } catch (Throwable e) {
                parsed = null;
            }
            label = parsed == null ? date : new SimpleDateFormat("d MMM yyyy", Locale.US).format(parsed);
        }
        dateButton.setText(label);
        progress.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        // Old rows are removed and the empty text hidden before the load starts, so the previous
        // day's rows never appear under the new label.
        listContainer.removeAllViews();

        // The task gets this activity and the date passed in, and runs in the activity's scope.
        ListUtils.launch(ScopeProvider.scopeOf(this), null,
                new ActivityTaskLambda(this, date, null, 6), 3);
    }

    /** Today's date in India time, as yyyy-MM-dd. */
    public static String todayDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Fixing the zone keeps the day boundary the same on every device. Just after midnight in
        // India this already returns the new day, even where the device's local clock still shows
        // the previous one.
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return format.format(new Date());
    }

}
