/*
 * Turns report data into Android views. The invoking code passes a LinearLayout, and invoke
 * appends rows, text views or nested layouts to it, mostly through the activity's createRow,
 * formatTime and formatDuration helpers. Each branch returns Unit.INSTANCE. The constructor fixes
 * kind, data and extra, so one instance always renders the same section.
 */
package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensavik.vision.ui.ReportsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

/**
 * Renders one report section into a layout; kind picks which, and
 * each branch casts data and extra to its own types.
 */
public final class SummaryRow implements FuelCallback {
    /**
     * With kind 1 the activity is in data and the summary in extra; every other kind puts the
     * activity in extra, and a mix-up fails with ClassCastException.
     */
    public final int kind;
    public final Object data;
    public final Object extra;

    public SummaryRow(int kind, Object data, Object extra) {
        this.kind = kind;
        this.data = data;
        this.extra = extra;
    }

    // kind selects which report section is rendered into the given layout
    @Override
    public final Object invoke(Object obj) {
        // Time label for one speeding row, either a single time or a range.
        String page;
        switch (kind) {
            case 1:
                ReportsActivity reportsActivity = (ReportsActivity) data;
                TripSummary tripSummary = (TripSummary) extra;
                LinearLayout linearLayout = (LinearLayout) obj;
                // Throws NullPointerException on a null layout before any view is added.
                linearLayout.getClass();
                String startTime = tripSummary.startTime;
                String endTime = tripSummary.endTime;
                // Distance is shown with one decimal in the US locale, so the separator is always
                // a dot; for example 12.345 becomes "12.3 km".
                linearLayout.addView(reportsActivity.createRow("Distance", String.format(Locale.US, "%.1f km", Arrays.copyOf(new Object[]{Double.valueOf(tripSummary.distance)}, 1))));
                linearLayout.addView(reportsActivity.createRow("Driving time", ReportsActivity.formatDuration(tripSummary.drivingTime)));
                linearLayout.addView(reportsActivity.createRow("Idle time", ReportsActivity.formatDuration(tripSummary.idleTime)));
                linearLayout.addView(reportsActivity.createRow("Average speed", tripSummary.averageSpeed + " km/h"));
                linearLayout.addView(reportsActivity.createRow("Top speed", tripSummary.topSpeed + " km/h"));
                // The trip window row is added only when both the start and end times are present.
                if (!(startTime == null || endTime == null)) {
                    linearLayout.addView(reportsActivity.createRow("Trip window", ReportsActivity.formatTime(startTime) + " – " + ReportsActivity.formatTime(endTime)));
                }
                return Unit.INSTANCE;
            case 2:
                DrivingScore drivingScore = (DrivingScore) data;
                ReportsActivity reportsActivity2 = (ReportsActivity) extra;
                LinearLayout linearLayout2 = (LinearLayout) obj;
                linearLayout2.getClass();
                // A score of 90 or more picks the first color, 50 to 89 the second and below 50
                // the third; for example 72 gets the second.
                int color = drivingScore.score >= 90 ? 2131100464 : drivingScore.score >= 50 ? 2131099752 : 2131100465;
                LinearLayout linearLayout3 = new LinearLayout(reportsActivity2);
                // Horizontal row that puts the large score next to its "/ 100 · label" text.
                linearLayout3.setOrientation(0);
                linearLayout3.setGravity(16);
                // A 6dp bottom gap converted to pixels and truncated; for example a density of
                // 2.75 gives 16 px.
                linearLayout3.setPadding(0, 0, 0, (int) (linearLayout3.getResources().getDisplayMetrics().density * 6.0f));
                TextView textView = new TextView(reportsActivity2);
                textView.setText(String.valueOf(drivingScore.score));
                textView.setTextColor(reportsActivity2.getColor(color));
                textView.setTypeface(textView.getTypeface(), 1);
                textView.setTextSize(32.0f);
                linearLayout3.addView(textView);
                TextView textView2 = new TextView(reportsActivity2);
                textView2.setText("  / 100 · ".concat(drivingScore.label));
                textView2.setTextColor(reportsActivity2.getColor(2131100434));
                textView2.setTextSize(15.0f);
                linearLayout3.addView(textView2);
                linearLayout2.addView(linearLayout3);
                int brakingEvents = drivingScore.harshBraking;
                // Adds "s" unless the count is exactly 1, so 1 gives "1 event" and 0 or 2 give "0
                // events" and "2 events".
                linearLayout2.addView(reportsActivity2.createRow("Harsh braking", brakingEvents + " event" + (brakingEvents == 1 ? "" : "s")));
                int accelerationEvents = drivingScore.harshAcceleration;
                linearLayout2.addView(reportsActivity2.createRow("Harsh acceleration", accelerationEvents + " event" + (accelerationEvents == 1 ? "" : "s")));
                TextView textView3 = new TextView(reportsActivity2);
                textView3.setText("Based on how sharply the recorded speed changed between fixes - a rough guide, not a certified driving assessment.");
                textView3.setTextColor(reportsActivity2.getColor(2131100461));
                textView3.setTextSize(12.0f);
                textView3.setPadding(0, (int) (6.0f * textView3.getResources().getDisplayMetrics().density), 0, 0);
                linearLayout2.addView(textView3);
                return Unit.INSTANCE;
            case 3:
                ArrayList arrayList = (ArrayList) data;
                ReportsActivity reportsActivity3 = (ReportsActivity) extra;
                LinearLayout linearLayout4 = (LinearLayout) obj;
                linearLayout4.getClass();
                // An empty event list shows one placeholder line instead of rows.
                if (arrayList.isEmpty()) {
                    TextView textView4 = new TextView(reportsActivity3);
                    textView4.setText("No overspeed events.");
                    textView4.setTextColor(reportsActivity3.getColor(2131100461));
                    textView4.setTextSize(14.0f);
                    linearLayout4.addView(textView4);
                } else {
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        SpeedingEvent speedingEvent = (SpeedingEvent) it.next();
                        // Equal start and end show a single time; otherwise the label is the range
                        // "start – end".
                        if (speedingEvent.start.equals(speedingEvent.end)) {
                            page = ReportsActivity.formatTime(speedingEvent.start);
                        } else {
                            page = ReportsActivity.formatTime(speedingEvent.start) + " – " + ReportsActivity.formatTime(speedingEvent.end);
                        }
                        // The row value quotes the event's limit field, for example "up to 80
                        // km/h".
                        linearLayout4.addView(reportsActivity3.createRow(page, "up to " + speedingEvent.limit + " km/h"));
                    }
                }
                return Unit.INSTANCE;
            default:
                TripReport tripReport = (TripReport) data;
                ReportsActivity reportsActivity4 = (ReportsActivity) extra;
                LinearLayout linearLayout5 = (LinearLayout) obj;
                linearLayout5.getClass();
                List<StopEntry> list = tripReport.stops;
                // A missing or empty stop list both lead to the same placeholder message.
                if (list == null || list.isEmpty()) {
                    TextView textView5 = new TextView(reportsActivity4);
                    textView5.setText("No stops of 3 minutes or more recorded.");
                    textView5.setTextColor(reportsActivity4.getColor(2131100461));
                    textView5.setTextSize(14.0f);
                    linearLayout5.addView(textView5);
                } else {
                    // Each stop becomes its own vertical block with 6dp of padding above and
                    // below: a bold time line with a smaller duration line under it.
                    for (StopEntry stopEntry : list) {
                        float density = reportsActivity4.getResources().getDisplayMetrics().density;
                        LinearLayout linearLayout6 = new LinearLayout(reportsActivity4);
                        linearLayout6.setOrientation(1);
                        int padding = (int) (6.0f * density);
                        linearLayout6.setPadding(0, padding, 0, padding);
                        StringBuilder sb = new StringBuilder();
                        sb.append(ReportsActivity.formatTime(stopEntry.startTime));
                        sb.append(" – ");
                        sb.append(ReportsActivity.formatTime(stopEntry.endTime));
                        // Ongoing takes priority over parked overnight, so a stop with both flags
                        // shows " · ongoing", and one with neither adds nothing.
                        sb.append(stopEntry.ongoing ? " · ongoing" : stopEntry.parkedOvernight ? " · parked overnight" : "");
                        TextView textView6 = new TextView(reportsActivity4);
                        textView6.setText(sb.toString());
                        textView6.setTextColor(reportsActivity4.getColor(2131100434));
                        textView6.setTypeface(textView6.getTypeface(), 1);
                        textView6.setTextSize(14.0f);
                        linearLayout6.addView(textView6);
                        TextView textView7 = new TextView(reportsActivity4);
                        textView7.setText(ReportsActivity.formatDuration(stopEntry.duration));
                        textView7.setTextColor(reportsActivity4.getColor(2131100461));
                        textView7.setTextSize(12.0f);
                        linearLayout6.addView(textView7);
                        linearLayout5.addView(linearLayout6);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
