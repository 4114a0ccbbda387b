package com.fensavik.vision.ui

import android.app.DatePickerDialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.fensavik.vision.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.BackendRepository
import unnamed.BaseActivity
import unnamed.VehicleActivityCoroutine

/**
 * One day's report of a vehicle (extras extra_vehicle_id, extra_vehicle_name): trip summary,
 * driving score, overspeed events and stoppages, each a section drawn by SummaryRow. The date
 * button picks the day (default today, India time).
 */
class ReportsActivity : BaseActivity() {

    lateinit var backendRepository: BackendRepository
    lateinit var vehicleId: String
    lateinit var progress: View
    lateinit var emptyText: TextView
    private lateinit var sectionsContainer: LinearLayout
    private lateinit var dateButton: TextView
    private var selectedDate = todayDate()
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reports)
        backendRepository = BackendRepository(this)
        val id = intent.getStringExtra("extra_vehicle_id")
        if (id == null) {
            finish()
            return
        }
        vehicleId = id
        val name = intent.getStringExtra("extra_vehicle_name")?.takeIf { it.isNotBlank() } ?: "Vehicle"

        findViewById<ImageButton>(R.id.backButton).setOnClickListener { finish() }
        findViewById<TextView>(R.id.reportsTitleText).text = "$name · reports"
        progress = findViewById(R.id.progress)
        emptyText = findViewById(R.id.emptyText)
        sectionsContainer = findViewById(R.id.sectionsContainer)
        dateButton = findViewById(R.id.dateButton)
        dateButton.setOnClickListener { pickDate() }
        showDay(selectedDate)
    }

    /** Shows day `date` (yyyy-MM-dd): clears the sections and loads that day's report. */
    fun showDay(date: String) {
        selectedDate = date
        dateButton.text = if (date == todayDate()) "Today" else {
            runCatching { SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(dayFormat().parse(date)!!) }.getOrDefault(date)
        }
        sectionsContainer.removeAllViews()
        emptyText.visibility = View.GONE
        progress.visibility = View.VISIBLE
        // A load still running for the previous day is dropped.
        loadJob?.cancel()
        loadJob = lifecycleScope.launch { VehicleActivityCoroutine(this@ReportsActivity, date, "", null, 1).invoke(this) }
    }

    /** Adds a titled section; content fills its body. */
    fun addSection(title: String, content: (LinearLayout) -> Any?) {
        val density = resources.displayMetrics.density
        val heading = TextView(this)
        heading.text = title
        heading.setTextColor(getColor(R.color.d_text_primary))
        heading.setTypeface(heading.typeface, Typeface.BOLD)
        heading.textSize = 16f
        heading.setPadding(0, (16 * density).toInt(), 0, (6 * density).toInt())
        sectionsContainer.addView(heading)
        val body = LinearLayout(this)
        body.orientation = LinearLayout.VERTICAL
        content(body)
        sectionsContainer.addView(body)
    }

    /** One "label ... value" line of a section. */
    fun createRow(label: String, value: String): View {
        val density = resources.displayMetrics.density
        val row = LinearLayout(this)
        row.orientation = LinearLayout.HORIZONTAL
        row.setPadding(0, (4 * density).toInt(), 0, (4 * density).toInt())
        val labelView = TextView(this)
        labelView.text = label
        labelView.setTextColor(getColor(R.color.vision_muted))
        labelView.textSize = 14f
        labelView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        val valueView = TextView(this)
        valueView.text = value
        valueView.setTextColor(getColor(R.color.vision_text))
        valueView.setTypeface(valueView.typeface, Typeface.BOLD)
        valueView.textSize = 14f
        row.addView(labelView)
        row.addView(valueView)
        return row
    }

    private fun pickDate() {
        val calendar = Calendar.getInstance()
        runCatching { calendar.time = dayFormat().parse(selectedDate)!! }
        val dialog = DatePickerDialog(this, { _, year, month, day ->
            showDay(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        dialog.datePicker.maxDate = System.currentTimeMillis()
        dialog.show()
    }

    companion object {
        private fun dayFormat() = SimpleDateFormat("yyyy-MM-dd", Locale.US)

        /** Today's date in India time, as yyyy-MM-dd. */
        fun todayDate(): String {
            val format = dayFormat()
            format.timeZone = TimeZone.getTimeZone("Asia/Kolkata")
            return format.format(java.util.Date())
        }

        /** Minutes as "2 h 05 min", or "45 min" under an hour. */
        @JvmStatic
        fun formatDuration(minutes: Long): String =
            if (minutes < 60) "$minutes min" else String.format(Locale.US, "%d h %02d min", minutes / 60, minutes % 60)

        /** A server time "yyyy-MM-dd HH:mm:ss" as "9:05 AM"; anything else is shown as given. */
        @JvmStatic
        fun formatTime(value: String): String =
            runCatching {
                SimpleDateFormat("h:mm a", Locale.ENGLISH).format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value)!!)
            }.getOrDefault(value)
    }
}
