package com.fensavik.vision.ui

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.fensavik.vision.R
import kotlinx.coroutines.launch
import unnamed.ActionClickListener
import unnamed.ActivityResultData
import unnamed.AddEditVehicleCoroutine
import unnamed.BackendRepository
import unnamed.BaseActivity
import unnamed.MultiModeCallback
import unnamed.ReportCache
import unnamed.SpeedAlert
import unnamed.VehicleActionContinuation
import unnamed.VehicleActivityCoroutine
import unnamed.VehicleType
import unnamed.VehicleTypes
import unnamed.pairDeviceSuspend
import unnamed.saveSpeedAlertSuspend
import unnamed.setIgnitionAlerts

/**
 * Adds a vehicle (category, nickname, registration) or, with extra_vehicle_id, edits one: its
 * tracker (pair, unpair, device key), ignition and speed alerts, a test alert, its geofences and
 * its removal. A vehicle shared from another account only lets its picture be saved.
 */
class AddEditVehicleActivity : BaseActivity() {

    lateinit var backendRepository: BackendRepository

    /** Null while a new vehicle is being added; the first save sets it. */
    @JvmField
    var vehicleId: String? = null
    lateinit var selectedCategory: VehicleType
    var isShared = false
    /** Protocol of the tracker to pair, chosen in the pairing form. */
    var selectedProtocol = "GT06"

    lateinit var screenTitle: TextView
    lateinit var nicknameInput: EditText
    lateinit var registrationInput: EditText
    lateinit var saveVehicleButton: Button
    lateinit var deleteVehicleButton: View
    lateinit var pairingSection: View
    lateinit var settingsSection: View
    lateinit var ignitionAlertsSwitch: CompoundButton
    lateinit var testAlertButton: Button
    lateinit var geofenceListContainer: ViewGroup
    private lateinit var progress: ProgressBar
    private lateinit var categoryContainer: LinearLayout
    private lateinit var pairingForm: View
    private lateinit var pairedDeviceView: View
    private lateinit var pairedDeviceText: TextView
    private lateinit var imeiInput: EditText
    private lateinit var speedAlertSwitch: CompoundButton
    private lateinit var speedLimitInput: EditText
    private val actionButtons = ArrayList<View>()

    /** The geofence picker; its result saves the zone (MultiModeCallback tag 0). */
    private val geofencePicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        MultiModeCallback(0, this).accept(ActivityResultData(it))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_edit_vehicle)
        backendRepository = BackendRepository(this)

        screenTitle = findViewById(R.id.screenTitle)
        nicknameInput = findViewById(R.id.nicknameInput)
        registrationInput = findViewById(R.id.registrationInput)
        saveVehicleButton = findViewById(R.id.saveVehicleButton)
        deleteVehicleButton = findViewById(R.id.deleteVehicleButton)
        pairingSection = findViewById(R.id.pairingSection)
        settingsSection = findViewById(R.id.settingsSection)
        ignitionAlertsSwitch = findViewById(R.id.ignitionAlertsSwitch)
        testAlertButton = findViewById(R.id.testAlertButton)
        geofenceListContainer = findViewById(R.id.geofenceListContainer)
        progress = findViewById(R.id.progress)
        categoryContainer = findViewById(R.id.categoryContainer)
        pairingForm = findViewById(R.id.pairingForm)
        pairedDeviceView = findViewById(R.id.pairedDeviceView)
        pairedDeviceText = findViewById(R.id.pairedDeviceText)
        imeiInput = findViewById(R.id.imeiInput)
        speedAlertSwitch = findViewById(R.id.speedAlertSwitch)
        speedLimitInput = findViewById(R.id.speedLimitInput)

        findViewById<ImageButton>(R.id.backButton).setOnClickListener { finish() }
        saveVehicleButton.setOnClickListener { saveVehicleDetails() }
        findViewById<RadioGroup>(R.id.protocolGroup).setOnCheckedChangeListener { _, checkedId ->
            selectedProtocol = if (checkedId == R.id.protocolJt808) "JT808" else "GT06"
        }
        val pairButton = findViewById<View>(R.id.pairButton)
        val unpairButton = findViewById<View>(R.id.unpairButton)
        val authKeyButton = findViewById<View>(R.id.authKeyButton)
        actionButtons.addAll(listOf(pairButton, unpairButton, authKeyButton, deleteVehicleButton))
        pairButton.setOnClickListener { pairTracker() }
        unpairButton.setOnClickListener {
            confirm("Unpair this tracker?", "The vehicle stops showing live positions until a tracker is paired again.", "Unpair", 3)
        }
        authKeyButton.setOnClickListener { runAction(2) }
        deleteVehicleButton.setOnClickListener {
            confirm("Remove this vehicle?", "Its tracker, zones and alert settings are removed with it.", "Remove", 0)
        }
        // A click (not a programmatic change) saves the switch; a failed save puts it back.
        ignitionAlertsSwitch.setOnClickListener {
            vehicleId?.let { setIgnitionAlerts(it, ignitionAlertsSwitch.isChecked) }
        }
        findViewById<View>(R.id.saveSpeedAlertButton).setOnClickListener { saveSpeedAlert() }
        testAlertButton.setOnClickListener {
            val id = vehicleId ?: return@setOnClickListener
            testAlertButton.isEnabled = false
            testAlertButton.text = "Sending…"
            lifecycleScope.launch { AddEditVehicleCoroutine(this@AddEditVehicleActivity, id, null, 1).invoke(this) }
        }
        findViewById<View>(R.id.addGeofenceButton).setOnClickListener {
            val id = vehicleId ?: return@setOnClickListener
            geofencePicker.launch(Intent(this, GeofencePickerActivity::class.java).putExtra("extra_vehicle_id", id))
        }

        for (type in VehicleTypes.allTypes) {
            val chip = TextView(this)
            chip.text = "${(type as VehicleType).emoji} ${type.label}"
            chip.tag = type.code
            chip.textSize = 15f
            val density = resources.displayMetrics.density
            chip.setPadding((12 * density).toInt(), (6 * density).toInt(), (12 * density).toInt(), (6 * density).toInt())
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.rightMargin = (6 * density).toInt()
            chip.layoutParams = params
            chip.setOnClickListener(ActionClickListener(1, this, type))
            categoryContainer.addView(chip)
        }
        selectCategory(VehicleTypes.allTypes[0] as VehicleType)

        val id = intent.getStringExtra("extra_vehicle_id")
        vehicleId = id
        if (id == null) {
            screenTitle.text = "Add vehicle"
            return
        }
        screenTitle.text = "Edit vehicle"
        deleteVehicleButton.visibility = View.VISIBLE
        pairingSection.visibility = View.VISIBLE
        settingsSection.visibility = View.VISIBLE
        setBusy(true)
        lifecycleScope.launch { AddEditVehicleCoroutine(this@AddEditVehicleActivity, id, null, 0).invoke(this) }
        loadVehicleDetails()
    }

    /** Marks the category chip of `type` and keeps it for the next save. */
    fun selectCategory(type: VehicleType) {
        selectedCategory = type
        for (i in 0 until categoryContainer.childCount) {
            val chip = categoryContainer.getChildAt(i) as TextView
            val selected = chip.tag == type.code
            chip.setBackgroundColor(getColor(if (selected) R.color.brand_accent else R.color.d_border))
            chip.setTextColor(if (selected) Color.WHITE else getColor(R.color.d_text_primary))
        }
    }

    /** Progress of the vehicle form: the save button waits while a save or the first load runs. */
    fun setBusy(busy: Boolean) {
        progress.visibility = if (busy) View.VISIBLE else View.GONE
        saveVehicleButton.isEnabled = !busy
    }

    /** Progress of the tracker and removal actions: their buttons wait while one runs. */
    fun setLoading(loading: Boolean) {
        progress.visibility = if (loading) View.VISIBLE else View.GONE
        for (button in actionButtons) button.isEnabled = !loading
    }

    /** Reloads what is listed under the form: the geofences and the speed alert. */
    fun loadVehicleDetails() {
        val id = vehicleId ?: return
        lifecycleScope.launch {
            VehicleActionContinuation(this@AddEditVehicleActivity, id, 1).invoke()
            runCatching { backendRepository.fetchSpeedAlert(id) }.getOrNull()?.let { applySpeedSettings(it) }
        }
    }

    fun showPairingForm() {
        pairingForm.visibility = View.VISIBLE
        pairedDeviceView.visibility = View.GONE
    }

    fun showPairedDevice(protocol: String, deviceId: String) {
        pairedDeviceText.text = "$protocol tracker · $deviceId"
        pairingForm.visibility = View.GONE
        pairedDeviceView.visibility = View.VISIBLE
    }

    fun onDeviceUnpaired() {
        imeiInput.setText("")
        showPairingForm()
    }

    fun applySpeedSettings(alert: SpeedAlert) {
        speedAlertSwitch.isChecked = alert.alertEnabled
        speedLimitInput.setText(alert.speedLimitKph.toString())
    }

    private fun saveVehicleDetails() {
        val nickname = nicknameInput.text.toString().trim()
        val registration = registrationInput.text.toString().trim()
        val id = vehicleId
        // A shared vehicle belongs to another account: only its picture is kept, on this phone.
        if (isShared && id != null) {
            ReportCache.invalidate(this, id, selectedCategory.code)
            Toast.makeText(this, "Picture saved.", Toast.LENGTH_SHORT).show()
            return
        }
        if (nickname.isEmpty()) {
            nicknameInput.error = "Enter a nickname."
            return
        }
        setBusy(true)
        lifecycleScope.launch { VehicleActivityCoroutine(this@AddEditVehicleActivity, nickname, registration, null, 0).invoke(this) }
    }

    private fun pairTracker() {
        val id = vehicleId ?: return
        val imei = imeiInput.text.toString().trim()
        if (imei.length < 6 || !imei.all { it.isDigit() }) {
            imeiInput.error = "Enter the tracker's IMEI (digits only)."
            return
        }
        setLoading(true)
        lifecycleScope.launch { pairDeviceSuspend(id, imei) }
    }

    private fun saveSpeedAlert() {
        val id = vehicleId ?: return
        val limit = speedLimitInput.text.toString().trim().toIntOrNull()
        if (limit == null || limit < 1 || limit > 300) {
            speedLimitInput.error = "Enter a speed from 1 to 300 km/h."
            return
        }
        lifecycleScope.launch { saveSpeedAlertSuspend(id, speedAlertSwitch.isChecked, limit) }
    }

    /** Runs VehicleActionContinuation `action` (0 remove, 2 device key, 3 unpair) for this vehicle. */
    private fun runAction(action: Int) {
        val id = vehicleId ?: return
        if (action != 2) setLoading(true)
        lifecycleScope.launch { VehicleActionContinuation(this@AddEditVehicleActivity, id, action).invoke() }
    }

    private fun confirm(title: String, message: String, button: String, action: Int) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(button) { _, _ -> runAction(action) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    companion object {
        /** Shows the tracker's device key, with a button that copies it. */
        @JvmStatic
        fun showDeviceAuthKey(activity: AddEditVehicleActivity, key: String) {
            AlertDialog.Builder(activity)
                .setTitle("Device key")
                .setMessage("$key\n\nEnter this key in the tracker's settings so the server accepts its positions.")
                .setPositiveButton("Copy") { _, _ ->
                    val clipboard = activity.getSystemService(ClipboardManager::class.java)
                    clipboard.setPrimaryClip(ClipData.newPlainText("Device key", key))
                    Toast.makeText(activity, "Device key copied.", Toast.LENGTH_SHORT).show()
                }
                .setNegativeButton("Close", null)
                .show()
        }
    }
}
