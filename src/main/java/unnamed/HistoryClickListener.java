/*
 * One instance is both the click handler and the date-set callback, so the dialog it opens reports
 * back to it. The chosen day then reaches the activity as a yyyy-MM-dd string.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.fensavik.vision.ui.FuelHistoryActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Fuel history clicks: 0 back, 1 opens a date picker (up to today) whose pick shows that day. */
public final class HistoryClickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    public final int kind;
    public final FuelHistoryActivity activity;

    public HistoryClickListener(int kind, FuelHistoryActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Any kind other than 0 opens the picker.
        if (kind == 0) {
            activity.finish();
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // The picker starts on the day shown. If selectedDate does not parse, the exception is
        // swallowed and the calendar stays on today.
        try {
            Date shown = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(activity.selectedDate);
            if (shown != null) calendar.setTime(shown);
        } catch (Throwable ignored) { }
        DatePickerDialog dialog = new DatePickerDialog(activity, this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // This stops future days from being picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based, so month 0 and day 5 become "-01-05". Locale.US keeps
        // ASCII digits, which matches the format onClick parses.
        activity.showDate(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
    }
}
