package unnamed

import android.app.DatePickerDialog
import android.widget.DatePicker
import com.fensavik.vision.ui.VehicleDashboardActivity
import java.util.Locale

/** The vehicle screen's date picker (kind 2): the picked day's history is loaded. */
class DatePickerListener(
    private val activity: VehicleDashboardActivity,
    private val kind: Int,
) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        if (kind != 2) return
        // DatePicker months are zero-based.
        activity.showHistory(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth))
    }
}
