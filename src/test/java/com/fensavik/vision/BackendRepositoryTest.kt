/*
 * Checks that BackendRepository turns the backend's JSON into the values the app reads and keeps
 * the server's account, error and session rules. Most tests set up state through the repository
 * and helpers on the shared server, then compare the typed result with a raw call() to the same
 * endpoint, so parsing is checked against what was really sent. One test stops that server and
 * binds a local HttpServer on the same port to return hand-written replies: error codes, empty
 * bodies and shapes the shared server never produces. The last test covers push-token
 * registration, the blocked-account redirect throttle and the logout wipe.
 */
package com.fensavik.vision

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.fensavik.vision.ui.LoginActivity
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import unnamed.BackendRepository
import unnamed.FuelSettings
import unnamed.ParkingState
import unnamed.RouteSnapResult
import unnamed.SignUpRequiredException
import unnamed.VehicleAlertManager
import unnamed.VehicleStatus
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** BackendRepository's reading of the server's JSON and its error and session rules. */
class BackendRepositoryTest : AppTestBase() {

    @Test
    fun accountStatusFollowsApprovalAndSubscription() = runBlocking<Unit> {
        // Later tests sign in through the base helper before building a repository and still act
        // as that account, so the session lives in storage reached through context, not in this
        // object.
        val repo = BackendRepository(context)
        // With the sign-up flag false, an email the server does not know is refused with
        // SignUpRequiredException rather than creating an account.
        val unknown = runCatching { repo.signInWithGoogle(idToken(EMAIL, NAME), false, null, null, null) }
        assertTrue(unknown.exceptionOrNull() is SignUpRequiredException) // SIGNUP_REQUIRED

        val signedUp = repo.signInWithGoogle(idToken(EMAIL, NAME), true, "Dee Driver", "5550100", "1")!!
        assertEquals(listOf("Dee Driver", EMAIL, "5550100", "PRIVATE_OWNER", "PENDING", false, null, true),
            with(signedUp) { listOf(name, email, mobile, role, accessStatus, active, subscriptionExpiresAt, pushNotificationsEnabled) })
        assertEquals(signedUp.uid, repo.fetchCurrentAccount().uid)
        // A refused call fails with the server's own message.
        assertEquals("This account is not active (PENDING).", runCatching { repo.fetchVehicles() }.exceptionOrNull()?.message)

        suspend fun status() = repo.fetchCurrentAccount().let { it.accessStatus to it.active }
        // Admin approval alone leaves the account PENDING and inactive; the next step, an ACTIVE
        // subscription, is what makes it ACTIVE.
        server.approveAccount(EMAIL)
        assertEquals("PENDING" to false, status()) // approved, but no subscription yet
        server.setSubscription(EMAIL, "ACTIVE", "2099-12-31")
        assertEquals("ACTIVE" to true, status())
        assertEquals("2099-12-31", repo.fetchCurrentAccount().subscriptionExpiresAt)
        server.setSubscription(EMAIL, "SUSPENDED", null)
        assertEquals("SUSPENDED" to false, status())
        server.setSubscription(EMAIL, "EXPIRED", null)
        assertEquals("EXPIRED" to false, status())
        // A past expiry date turns an ACTIVE subscription into EXPIRED, so the date is checked,
        // not only the status.
        server.setSubscription(EMAIL, "ACTIVE", "2020-01-01")
        assertEquals("EXPIRED" to false, status())
        // With the subscription ACTIVE and no expiry, the admin's REJECTED alone decides the
        // result.
        server.setSubscription(EMAIL, "ACTIVE", null)
        server.setAdminApproval(EMAIL, "REJECTED")
        assertEquals("REJECTED" to false, status())
    }

    @Test
    fun vehicleListAndLiveStatusReadWhatTheServerSends() = runBlocking<Unit> {
        val token = signedInActiveAccount()
        val repo = BackendRepository(context)
        val car = repo.addVehicle("CAR", "Red", "KA01AB1234")
        repo.pairDevice(car, "GT06", "351234567890123")
        val bike = repo.addVehicle("BIKE", "Blue", null)
        // The bike's ignition alerts are switched off through the repository's generic request, so
        // its row below shows ignitionAlerts false.
        repo.request("private/vehicles/$bike/ignition-alerts", "POST", JSONObject().put("enabled", false))
        // A second account is made active, adds a van and shares it with EMAIL, so the van shows
        // in this list as shared, with its owner's name.
        val other = call("POST", "mobile/auth/google", null, JSONObject().put("idToken", idToken("olga@example.com", "Olga Owner"))
            .put("signup", JSONObject().put("fullName", "Olga Owner"))).getString("token")
        server.approveAccount("olga@example.com")
        server.setSubscription("olga@example.com", "ACTIVE", null)
        val van = addVehicle(other, "Van", null)
        server.shareVehicle(van, EMAIL)

        // A position at 50 km/h with ignition on makes the car count as moving, so the first
        // engine cut-off is held with reason "moving" and a limit of 20, and asking again while it
        // is held reports repeat true.
        server.addFix(car, 12.9716, 77.5946, 50.0, 90.0, true, null)
        val cut = repo.sendVehicleCommand(car, "engine-cutoff")
        assertEquals(listOf("moving", 20, false), listOf(cut.status, cut.speedLimit, cut.repeat)) // held while moving
        assertTrue(repo.sendVehicleCommand(car, "engine-cutoff").repeat)

        assertEquals(
            listOf(
                listOf(car, "CAR", "Red", "KA01AB1234", "GT06", "351234567890123", true, true, true, false, null),
                listOf(bike, "BIKE", "Blue", null, null, null, false, false, false, false, null),
                listOf(van, "CAR", "Van", "KA013", null, null, false, true, false, true, "Olga Owner")),
            repo.fetchVehicles().map {
                listOf(it.id, it.vehicleType, it.name, it.registrationNumber, it.protocol, it.deviceId, it.isPaired,
                    it.ignitionAlerts, it.engineCut, it.shared, it.ownerName)
            })

        // Calibration of 10 V empty and 14 V full with both alerts on; the returned settings must
        // equal a direct GET of fuel-settings.
        val fuel = repo.updateFuelSettings(car, 10.0, 14.0, true, 20, true, 10)
        assertEquals(fuelFields(call("GET", "private/vehicles/$car/fuel-settings", token, null)), fuelFields(fuel))
        server.addFuelReading(car, 12.0, null)
        // A 12 V reading gives (12 − 10) / (14 − 10) = 50 %.
        assertEquals(50.0, repo.fetchFuelSettings(car).lastPercent)
        val armed = repo.setParkingArmed(car, true)
        assertTrue(armed.armed && armed.armedAt != null)

        // Moving with a held cut-off, then standing still a minute later with the cut-off done and parking tripped.
        var status = repo.fetchVehicleStatus(car)
        // assertStatus checks every field against a raw GET of location made right after, so both
        // reads see the same server state apart from the seconds counters.
        assertStatus(call("GET", "private/vehicles/$car/location", token, null), status)
        assertEquals(listOf("moving", null, null, 50.0, null), listOf(status.cutoff!!.holdReason, status.cutoff!!.cutOff,
            status.location!!.stoppedSince, status.fuel!!.lastPercent, status.parking!!.triggeredAt))
        // Built one minute ahead in the Asia/Kolkata zone and the same text form the status fields
        // use, so it can be compared as a string with stoppedSince and triggeredAt.
        val later = LocalDateTime.now(java.time.ZoneId.of("Asia/Kolkata")).plusMinutes(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        // Speed 0 with ignition off, 0.0014° of latitude (about 155 m) from the armed spot: the
        // held cut-off goes out as a SENT command, the car counts as stopped since this time, and
        // parking trips with reason "moved".
        server.addFix(car, 12.9730, 77.5946, 0.0, 90.0, false, later)
        status = repo.fetchVehicleStatus(car)
        assertStatus(call("GET", "private/vehicles/$car/location", token, null), status)
        assertEquals(listOf(null, true, later, "SENT", later, "moved"), listOf(status.cutoff!!.holdReason, status.cutoff!!.cutOff,
            status.location!!.stoppedSince, status.cutoff!!.pendingCommand!!.status, status.parking!!.triggeredAt, status.parking!!.triggeredReason))
    }

    @Test
    fun historyRouteAndFuelHistoryReadWhatTheServerSends() = runBlocking<Unit> {
        val token = signedInActiveAccount()
        val repo = BackendRepository(context)
        val car = repo.addVehicle("CAR", "Red", null)
        repo.pairDevice(car, "GT06", "351234567890123")
        val day = "2025-03-10"
        // Six positions on one day: standing with ignition on at 08:00 and 08:05, moving at 40 and
        // 30 km/h at 08:10 and 08:20, then standing with ignition off at 08:30 and 08:40.
        for ((time, fix) in listOf("08:00" to doubleArrayOf(12.9716, 0.0, 1.0), "08:05" to doubleArrayOf(12.9716, 0.0, 1.0),
                "08:10" to doubleArrayOf(12.9816, 40.0, 1.0), "08:20" to doubleArrayOf(12.9916, 30.0, 1.0),
                "08:30" to doubleArrayOf(12.9916, 0.0, 0.0), "08:40" to doubleArrayOf(12.9916, 0.0, 0.0))) {
            // Each array holds latitude, speed and an ignition flag, 1.0 meaning on; longitude and
            // bearing stay fixed.
            server.addFix(car, fix[0], 77.5946, fix[1], 45.0, fix[2] == 1.0, "$day $time:00")
        }

        val trip = repo.fetchVehicleHistory(car, day, null)
        assertEquals(6, trip.points.size)
        // The 40 km/h sent with the 08:10 position reads back as 11.11 m/s, that is 40 / 3.6.
        assertEquals(listOf(12.9816, 77.5946, 11.11, 45.0, "$day 08:10:00"),
            trip.points[2].let { listOf(it.latitude, it.longitude, it.speedMetersPerSecond, it.bearing, it.recordedAt) })
        // Latitude rises 0.02° in all, about 0.02 × 111.2 km ≈ 2.22 km; the standing positions add
        // no distance.
        assertEquals(2.22, trip.distanceKm, 0.01)
        // The 10 minutes match the first stop, the one with ignition on; the ignition-off stop at
        // 08:30 does not add to it.
        assertEquals(10, trip.idleTime)
        // Each stop runs from its first standing position to the next position that moves or the
        // day's last one: 08:00–08:10 and 08:30–08:40.
        assertEquals(
            listOf(listOf(12.9716, 77.5946, 10, "$day 08:00:00", "$day 08:10:00", true, false),
                listOf(12.9916, 77.5946, 10, "$day 08:30:00", "$day 08:40:00", false, false)),
            trip.stops!!.map { listOf(it.latitude, it.longitude, it.duration, it.startTime, it.endTime, it.parkedOvernight, it.ongoing) })
        // With "08:10:00" only the positions after that time come back; the 08:10 one itself is
        // left out.
        assertEquals(listOf("$day 08:20:00", "$day 08:30:00", "$day 08:40:00"),
            repo.fetchVehicleHistory(car, day, "08:10:00").points.map { it.recordedAt })

        val snapped = repo.fetchSnappedRoute(car, day) as RouteSnapResult.Snapped
        assertEquals(listOf("$day 08:40:00", false, emptyList<Int>()),
            listOf(snapped.road.snappedUntil, snapped.road.incomplete, snapped.road.snappedIndices))
        assertEquals(call("GET", "private/vehicles/$car/route?date=$day", token, null).getString("polyline"), snapped.road.encodedPolyline)
        assertEquals(RouteSnapResult.Pending, repo.fetchSnappedRoute(car, "2025-03-11"))

        repo.updateFuelSettings(car, 10.0, 14.0, false, 15, false, 15)
        server.addFuelReading(car, 12.0, "$day 08:00:00")
        server.addFuelReading(car, 11.0, "$day 09:00:00")
        val fuel = repo.fetchFuelHistory(car, day)
        assertEquals(day, fuel.date)
        // With 10 V empty and 14 V full, 12 V gives 50 % and 11 V gives (11 − 10) / 4 = 25 %.
        assertEquals(listOf(listOf(50.0, 12.0, "$day 08:00:00"), listOf(25.0, 11.0, "$day 09:00:00")),
            fuel.points.map { listOf(it.percent, it.volts, it.recordedAt) })
    }

    @Test
    fun repliesTheStandInDoesNotGive() = runBlocking<Unit> {
        // Replies keyed by path under /api.php/; any path without an entry gets 404 with an error
        // body.
        val replies = HashMap<String, Pair<Int, String>>()
        // The shared server is stopped so the local one can bind the port in baseUrl, which the
        // repository still calls.
        server.stop()
        val local = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), Uri.parse(baseUrl).port), 0)
        local.createContext("/api.php") { ex ->
            val (code, body) = replies[ex.requestURI.path.removePrefix("/api.php/")] ?: (404 to """{"error":"endpoint not found"}""")
            val bytes = body.toByteArray()
            // HttpServer reads -1 as no body and 0 as a chunked body of unknown length, so an
            // empty reply must send -1.
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1L else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        local.start()
        try {
            val repo = BackendRepository(context)
            suspend fun failure(block: suspend () -> Any?) = try { block(); null } catch (e: Exception) { e.message }

            // Navigation on a server without those endpoints asks for the server update; other calls keep the message.
            assertTrue(failure { repo.fetchNavigationRoute(1.0, 2.0, 3.0, 4.0) }!!.contains("latest server update"))
            assertTrue(failure { repo.searchPlaces("depot", null, null) }!!.contains("latest server update"))
            assertEquals("endpoint not found", failure { repo.fetchGeofences("1") })
            // On a 502 the body's message field is not used; the error reads as the status code,
            // and a 503 with no body reads the same way.
            replies["private/vehicles"] = 502 to """{"message":"Bad gateway"}"""
            assertEquals("HTTP 502", failure { repo.fetchVehicles() })
            replies["private/vehicles"] = 503 to ""
            assertEquals("HTTP 503", failure { repo.fetchVehicles() })
            // An empty body reads as {}.
            replies["private/vehicles"] = 200 to ""
            assertEquals(0, repo.fetchVehicles().size)
            replies["private/vehicles/1/speed-alert"] = 200 to ""
            // An empty speed-alert reply falls back to a 60 km/h limit with the alert off.
            assertEquals(listOf(60, false), repo.fetchSpeedAlert("1").let { listOf(it.speedLimitKph, it.alertEnabled) })
            replies["me"] = 200 to ""
            // An empty /me reply fails, since the account object is required.
            assertEquals("Server did not return an account.", failure { repo.fetchCurrentAccount() })

            // REJECTED by the owner wins over a pending admin approval; an unknown subscription reads as PENDING.
            replies["me"] = 200 to """{"account":{"id":"7","full_name":null,"email":"Dee@Example.COM","owner_approval":"REJECTED",
                "admin_approval":"PENDING","subscription_status":"ACTIVE","subscription_expires_at":null,"push_notifications_enabled":false}}"""
            // The email is lower-cased, a null full_name and a missing mobile read as empty
            // strings, and the role defaults to PRIVATE_OWNER.
            assertEquals(listOf("7", "", "dee@example.com", "", "PRIVATE_OWNER", "REJECTED", false, null, false),
                repo.fetchCurrentAccount().let { listOf(it.uid, it.name, it.email, it.mobile, it.role, it.accessStatus, it.active, it.subscriptionExpiresAt, it.pushNotificationsEnabled) })
            replies["me"] = 200 to """{"account":{"id":"7","admin_approval":"APPROVED","subscription_status":"TRIAL"}}"""
            assertEquals("PENDING", repo.fetchCurrentAccount().accessStatus)

            // Snapped-route states the stand-in never reaches.
            replies["private/vehicles/1/route"] = 200 to """{"snapped":false,"reason":"service_unavailable"}"""
            // service_unavailable reads as Pending; no_fixes, and a snapped reply with an empty
            // polyline, read as Unavailable.
            assertEquals(RouteSnapResult.Pending, repo.fetchSnappedRoute("1", "2025-03-10"))
            replies["private/vehicles/1/route"] = 200 to """{"snapped":false,"reason":"no_fixes"}"""
            assertEquals(RouteSnapResult.Unavailable, repo.fetchSnappedRoute("1", "2025-03-10"))
            replies["private/vehicles/1/route"] = 200 to """{"snapped":true,"polyline":"","through":"x"}"""
            assertEquals(RouteSnapResult.Unavailable, repo.fetchSnappedRoute("1", "2025-03-10"))
            // From breaks [0, 3, -1, 5] only 3 and 5 are kept; through becomes snappedUntil and
            // pending becomes incomplete.
            replies["private/vehicles/1/route"] = 200 to """{"snapped":true,"polyline":"_ibE_seK","through":"t","pending":true,"breaks":[0,3,-1,5]}"""
            val road = (repo.fetchSnappedRoute("1", "2025-03-10") as RouteSnapResult.Snapped).road
            assertEquals(listOf("_ibE_seK", "t", true, listOf(3, 5)), listOf(road.encodedPolyline, road.snappedUntil, road.incomplete, road.snappedIndices))

            // Ignition: the engine block's reading first, else the position row's bit; unknown when the engine block has none.
            replies["private/vehicles/1/location"] = 200 to """{"location":{"latitude":1.5,"longitude":2.5,"ignition_on":1,"updated_at":"u"}}"""
            assertEquals(listOf(true, true), repo.fetchVehicleStatus("1").location!!.let { listOf(it.ignitionOn, it.ignitionKnown) })
            replies["private/vehicles/1/location"] = 200 to """{"location":{"latitude":1.5,"longitude":2.5,"ignition_on":1,"updated_at":"u"},
                "engine":{"ignitionOn":null,"deviceCut":false,"holdReason":"","command":{"kind":"RESTORE","status":"FAILED","message":null}}}"""
            // An engine ignitionOn of null keeps the position row's on but marks it unknown; an
            // empty holdReason reads as null, a null message as "", a missing maxKmh as 20, and
            // missing sinceSeconds, engineCutoffRequested, fuel and parking as null.
            val status = repo.fetchVehicleStatus("1")
            assertEquals(listOf(true, false, false, null, 20, "RESTORE", "", null, null, null, null),
                listOf(status.location!!.ignitionOn, status.location!!.ignitionKnown, status.cutoff!!.cutOff, status.cutoff!!.holdReason,
                    status.cutoff!!.holdSpeedKmh, status.cutoff!!.pendingCommand!!.type, status.cutoff!!.pendingCommand!!.message,
                    status.cutoff!!.pendingCommand!!.sinceSeconds, status.engineCutoffActive, status.fuel, status.parking))
        } finally {
            local.stop(0)
        }
    }

    @Test
    fun sessionRules() = runBlocking<Unit> {
        val repo = BackendRepository(context)
        repo.signInWithGoogle(idToken(EMAIL, NAME), true, NAME, "5550100", null)
        // private/push-token refuses an account still waiting for approval: parent/push-token takes the token.
        repo.registerPushToken("fcm-token-1", true)
        // The token's registration is checked after approval, by the test alert's third check.
        server.approveAccount(EMAIL)
        server.setSubscription(EMAIL, "ACTIVE", null)
        val car = repo.addVehicle("CAR", "Red", null)
        repo.pairDevice(car, "GT06", "351234567890123")
        server.addFix(car, 12.9716, 77.5946, 0.0, 0.0, false, null)
        val test = repo.sendTestAlert(car)
        assertEquals(listOf(true, "Test alert sent."), listOf(test.sent, test.summary))
        assertEquals(listOf("Tracker paired" to true, "Tracker online" to true, "Phone registered for alerts" to true),
            test.checks.map { it.name to it.passed })
        assertEquals("GT06 tracker 351234567890123", test.checks[0].detail)

        // A blocked account opens the login screen once; repeats within 4 s of that redirect are ignored.
        val app = shadowOf(context as Application)
        // The shadow application records each started activity; nextStartedActivity takes them off
        // one by one and gives null when none is left.
        repo.openLoginForBlockedAccount("SUSPENDED")
        val login = app.nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("SUSPENDED", login.getStringExtra("account_blocked_status"))
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            login.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        // 3.9 s after the redirect, inside the 4 s window: the repeat starts nothing.
        idleFor(3900)
        repo.openLoginForBlockedAccount("SUSPENDED")
        assertNull(app.nextStartedActivity)
        // At 4.1 s the window has passed, so a new redirect starts, carrying the new status.
        idleFor(200)
        repo.openLoginForBlockedAccount("EXPIRED")
        assertEquals("EXPIRED", app.nextStartedActivity.getStringExtra("account_blocked_status"))

        // Logging out wipes the session, the app lock, the alert inbox and the notifications.
        val lock = context.getSharedPreferences("eagle_vision_app_lock", Context.MODE_PRIVATE)
        val alerts = context.getSharedPreferences("eagle_vision_alerts", Context.MODE_PRIVATE)
        lock.edit().putString("pin_hash", "x").commit()
        alerts.edit().putString("items", """[{"title":"Ignition on"}]""").commit()
        val notifications = context.getSystemService(NotificationManager::class.java)
        notifications.notify(1, Notification.Builder(context, "alerts").setContentTitle("Ignition on").build())
        assertTrue(repo.hasApiToken())
        repo.clearSessionAndData()
        assertFalse(repo.hasApiToken())
        assertEquals(emptyMap<String, Any>(), lock.all)
        assertFalse(alerts.contains("items"))
        assertEquals(0, shadowOf(notifications).allNotifications.size)
    }

    /**
     * Turns JSONObject.NULL into null; a missing key still throws from get, so each field named
     * must be present.
     */
    private fun JSONObject.value(key: String): Any? = get(key).takeUnless { it == JSONObject.NULL }

    /**
     * Widens any number to Double, so an int in the JSON compares equal to the parsed Double.
     */
    private fun JSONObject.num(key: String): Double? = (value(key) as Number?)?.toDouble()

    /**
     * Both fuelFields overloads list the same ten values in the same order, so raw JSON and parsed
     * FuelSettings compare as plain lists.
     */
    private fun fuelFields(raw: JSONObject) = with(raw) {
        listOf(getBoolean("calibrated"), num("emptyVolts"), num("fullVolts"), num("percent"), num("volts"), value("lastReportedAt"),
            getBoolean("lowAlertEnabled"), getInt("lowAlertPercent"), getBoolean("dropAlertEnabled"), getInt("dropAlertPercent"))
    }

    private fun fuelFields(fuel: FuelSettings) = with(fuel) {
        listOf(fuelCalibrated, fuelEmptyVolts, fuelFullVolts, lastPercent, lastVolts, lastReportedAt, fuelLowAlert,
            fuelLowThresholdPct, fuelDropAlert, dropThresholdPct)
    }

    private fun parkingFields(p: ParkingState) = listOf(p.armed, p.armedAt, p.triggeredAt, p.triggeredReason)

    /** Every field of the live status holds what GET location sent (the second counts may move on by a second). */
    private fun assertStatus(raw: JSONObject, status: VehicleStatus) {
        val loc = raw.getJSONObject("location")
        val engine = raw.getJSONObject("engine")
        val command = engine.getJSONObject("command")
        val parking = raw.getJSONObject("parking")
        val l = status.location!!
        val c = status.cutoff!!
        val p = c.pendingCommand!!
        // ignitionKnown is expected true, since getBoolean on the engine's ignitionOn has to
        // succeed for this check to run at all.
        assertEquals(
            listOf(loc.getDouble("latitude"), loc.getDouble("longitude"), loc.getDouble("speed"), loc.getDouble("bearing"),
                engine.getBoolean("ignitionOn"), loc.getString("updated_at"), raw.value("stoppedSince"), true,
                engine.value("deviceCut"), engine.value("holdReason"), engine.getInt("maxKmh"),
                command.getString("kind"), command.getString("status"), command.getString("message"), raw.getBoolean("engineCutoffRequested"))
                + fuelFields(raw.getJSONObject("fuel"))
                + listOf(parking.getBoolean("armed"), parking.value("armedAt"), parking.value("triggeredAt"), parking.value("triggeredReason")),
            listOf(l.latitude, l.longitude, l.speedMetersPerSecond, l.bearing, l.ignitionOn, l.updatedAt, l.stoppedSince, l.ignitionKnown,
                c.cutOff, c.holdReason, c.holdSpeedKmh, p.type, p.status, p.message, status.engineCutoffActive)
                + fuelFields(status.fuel!!) + parkingFields(status.parking!!))
        assertEquals(engine.getLong("lastSeenSeconds").toDouble(), c.lastSeenSeconds!!.toDouble(), 2.0)
        assertEquals(command.getLong("sinceSeconds").toDouble(), p.sinceSeconds!!.toDouble(), 2.0)
    }
}
