package unnamed

/**
 * A vehicle's fuel sensor calibration (empty and full tank voltages), its latest reading and the
 * low-fuel and sudden-drop alert settings (GET/POST private/vehicles/{id}/fuel-settings). The
 * constructor takes the parser's names.
 */
class FuelSettings(
    calibrated: Boolean,
    emptyVolts: Double?,
    fullVolts: Double?,
    percent: Double?,
    volts: Double?,
    @JvmField val lastReportedAt: String?,
    lowAlertEnabled: Boolean,
    lowAlertPercent: Int,
    dropAlertEnabled: Boolean,
    dropAlertPercent: Int,
) {
    @JvmField val fuelCalibrated: Boolean = calibrated

    @JvmField val fuelEmptyVolts: Double? = emptyVolts

    @JvmField val fuelFullVolts: Double? = fullVolts

    @JvmField val lastPercent: Double? = percent

    @JvmField val lastVolts: Double? = volts

    @JvmField val fuelLowAlert: Boolean = lowAlertEnabled

    @JvmField val fuelLowThresholdPct: Int = lowAlertPercent

    @JvmField val fuelDropAlert: Boolean = dropAlertEnabled

    @JvmField val dropThresholdPct: Int = dropAlertPercent
}
