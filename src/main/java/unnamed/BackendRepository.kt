/*
 * Talks to a JSON-over-HTTP backend for the app: account sign-in and profile, vehicles and their
 * trackers, live status, trip and fuel history, alarms, geofences, navigation, terms and push
 * registration. Every network call goes through request, which builds the URL from the base-URL
 * resource, adds the bearer token kept in the private session preferences, writes an optional JSON
 * body on the IO dispatcher and turns any non-2xx reply into an IllegalStateException. The public
 * methods only shape queries or bodies and map replies into model objects, using org.json opt
 * readers so missing fields become defaults or null. Session state lives in one preferences file:
 * signInWithGoogle stores the token that later authenticated calls read, and clearSessionAndData
 * removes it, so private endpoints go out without an Authorization header until a sign-in has
 * succeeded.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import com.fensavik.vision.R
import com.fensavik.vision.ui.LoginActivity
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

class BackendRepository(
    context: Context
) {

    /**
     * Only the application context is kept, so a repository built from an Activity does not hold
     * on to that Activity; every preference, resource and startActivity call below uses it.
     */
    private val appContext =
        context.applicationContext

    private val feature =
        appContext.resources.getBoolean(
            R.bool.eagletrace_backend_enabled
        )

    /**
     * The base URL may end with or without a slash; request and fetchTermsFromNetwork both strip
     * trailing slashes before adding a path, so either form yields a single separator.
     */
    private val baseUrl =
        appContext.getString(
            R.string.eagletrace_backend_base_url
        )

    /**
     * One private file holds the session token under api_token, the per-install device id under
     * installation_device_id and one cached terms reply per language under terms_cache_<code>.
     */
    private val sessionPrefs =
        appContext.getSharedPreferences(
            "eagle_vision_backend_session",
            Context.MODE_PRIVATE
        )

    /**
     * Kept apart from autoInitEnabled because null is a real result of metadataAutoInitValue,
     * meaning neither a stored nor a manifest setting exists; this flag records that the read
     * already happened.
     */
    private var autoInitChecked =
        false

    private var autoInitEnabled: Boolean? =
        null


    /**
     * A stored but blank token counts as absent, the same test request applies before adding the
     * Authorization header, so a true result here means authenticated calls will carry a token.
     */
    fun hasApiToken(): Boolean =
        !sessionPrefs
            .getString(
                "api_token",
                null
            )
            .isNullOrBlank()

    /**
     * Authenticated GET on the account endpoint; HTTP failures arrive as the IllegalStateException
     * from request, and a 2xx reply without an account object fails here instead of yielding an
     * empty profile.
     */
    suspend fun fetchCurrentAccount(): UserProfile {
        val response =
            request(
                path = "me",
                method = "GET"
            )

        val accountJson =
            response.optJSONObject(
                "account"
            )

        if (accountJson == null) {
            error(
                "Server did not return an account."
            )
        }

        return parseAccount(
            accountJson
        )
    }


    /**
     * Goes through requestJson rather than request, so a server reply reporting an unknown
     * endpoint is replaced by the dedicated upgrade message before reaching the caller.
     */
    suspend fun fetchNavigationRoute(
        fromLatitude: Double,
        fromLongitude: Double,
        toLatitude: Double,
        toLongitude: Double
    ): NavigationRoute {
        // All four coordinates are sent with six decimals and a dot separator, for example 10.5
        // becomes "10.500000" whatever the device locale.
        val response =
            requestJson(
                path =
                    "private/navigation/route",
                query =
                    mapOf(
                        "fromLat" to
                            formatCoordinate(
                                fromLatitude
                            ),

                        "fromLng" to
                            formatCoordinate(
                                fromLongitude
                            ),

                        "toLat" to
                            formatCoordinate(
                                toLatitude
                            ),

                        "toLng" to
                            formatCoordinate(
                                toLongitude
                            )
                    )
            )

        // A reply without ok, or with ok false, is treated as a failure even though request
        // already accepted its 2xx status; the server message is used when present.
        return if (
            response.optBoolean(
                "ok",
                false
            )
        ) {
            val polyline =
                response.optString(
                    "polyline"
                )

            // Even an ok reply fails when the polyline is missing or blank, with the same default
            // message as the not-ok branch, so callers never receive a route with nothing to draw.
            if (
                polyline.isBlank()
            ) {
                error("No route could be made.")
            } else {
                // Missing fields fall back to precision 6, distance 0 and duration 0; via becomes
                // an empty string when absent.
                NavigationRoute(
                    polyline =
                        polyline,

                    polylinePrecision =
                        response.optInt(
                            "precision",
                            6
                        ),

                    distanceMeters =
                        response.optInt(
                            "distanceMeters",
                            0
                        ),

                    durationSeconds =
                        response.optInt(
                            "durationSeconds",
                            0
                        ),

                    trafficSeconds =
                        if (
                            response.isNull(
                                "trafficSeconds"
                            )
                        ) {
                            null
                        } else {
                            // Traffic time is null when the key is missing or JSON null, and also
                            // when it reads zero or less: 240 stays 240, 0 becomes null.
                            response.optInt(
                                "trafficSeconds"
                            ).takeIf {
                                it > 0
                            }
                        },

                    via =
                        response.optString(
                            "via"
                        )
                )
            }
        } else {
            error(
                response.optString(
                    "message"
                ).ifBlank {
                    "No route could be made."
                }
            )
        }
    }


    /**
     * Returns an empty list when the server reports no results; fails only when the server says ok
     * is false or the request itself fails.
     */
    suspend fun searchPlaces(
        query: String,
        latitude: Double?,
        longitude: Double?
    ): List<Place> {
        // A LinkedHashMap keeps insertion order, so q is always first in the query string followed
        // by lat and lng; the text is trimmed but an empty query is still sent.
        val queryParameters =
            linkedMapOf(
                "q" to query.trim()
            )

        // Both coordinates must be present; a latitude with a null longitude sends neither, and
        // the search runs without a location bias.
        if (
            latitude != null &&
            longitude != null
        ) {
            // Locale.US forces a dot decimal separator; in a locale using commas, 59.91 would
            // otherwise format as "59,910000" and no longer read as a number.
            queryParameters["lat"] =
                String.format(
                    Locale.US,
                    "%.6f",
                    latitude
                )

            queryParameters["lng"] =
                String.format(
                    Locale.US,
                    "%.6f",
                    longitude
                )
        }

        val response =
            requestJson(
                path =
                    "private/navigation/search",
                query =
                    queryParameters
            )

        if (
            !response.optBoolean(
                "ok",
                false
            )
        ) {
            // Uses the server message when the reply is not ok, otherwise a generic unavailability
            // text.
            error(
                response.optString(
                    "message"
                ).ifBlank {
                    "Place search is not available right now."
                }
            )
        }

        // A missing results array is read as empty, so a valid reply with no hits returns an empty
        // list instead of failing.
        val results =
            response.optJSONArray(
                "results"
            ) ?: JSONArray()

        return buildList {
            for (
                index in
                0 until results.length()
            ) {
                val place =
                    results.getJSONObject(
                        index
                    )

                // optDouble returns NaN when the key is missing or not numeric; the check below
                // drops such entries instead of letting one bad result fail the whole search.
                val latitude =
                    place.optDouble(
                        "lat"
                    )

                val longitude =
                    place.optDouble(
                        "lng"
                    )

                if (
                    !latitude.isNaN() &&
                    !longitude.isNaN()
                ) {
                    // The name falls back to the address when blank, so a result with only an
                    // address still shows a label; with both blank the name is an empty string.
                    add(
                        Place(
                            name =
                                place.optString(
                                    "name"
                                ).ifBlank {
                                    place.optString(
                                        "address"
                                    )
                                },

                            address =
                                place.optString(
                                    "address"
                                ),

                            latitude =
                                latitude,

                            longitude =
                                longitude
                        )
                    )
                }
            }
        }
    }


    /**
     * Same six-decimal, dot-separated format as the inline coordinates in searchPlaces, used for
     * the four route parameters.
     */
    private fun formatCoordinate(
        value: Double
    ): String {
        return String.format(
            Locale.US,
            "%.6f",
            value
        )
    }


    /**
     * Form-style encoding: a space becomes "+" and "/" becomes "%2F", so "car 1/a" turns into
     * "car+1%2Fa"; because vehicle and geofence ids pass through here, an id cannot add extra path
     * segments.
     */
    fun urlEncode(
        value: String
    ): String =
        URLEncoder.encode(
            value,
            Charsets.UTF_8.name()
        )


    /**
     * Runs the whole exchange on the IO dispatcher and returns the parsed reply for a 2xx status;
     * non-2xx replies throw IllegalStateException, while network errors and unparseable bodies
     * surface as the exceptions thrown by the underlying calls.
     */
    suspend fun request(
        path: String,
        method: String,
        body: JSONObject? = null,
        requiresAuthentication: Boolean = true,
        query: Map<String, String> =
            emptyMap()
    ): JSONObject =
        withContext(Dispatchers.IO) {
            // Each key and value is encoded separately and joined with "&": {"q" to "a b", "lat"
            // to "1.000000"} becomes "q=a+b&lat=1.000000"; an empty map yields an empty string and
            // no "?" is added.
            val queryString =
                query.entries.joinToString("&") {
                    urlEncode(it.key) + "=" + urlEncode(it.value)
                }

            // trimEnd('/') removes any trailing slashes so exactly one slash joins base and path:
            // a base ending in "/" plus "me" gives ".../me", not "...//me".
            val connection =
                URL(
                    baseUrl.trimEnd('/') + "/" + path +
                        if (queryString.isEmpty()) "" else "?$queryString"
                ).openConnection() as HttpURLConnection

            try {
                // The method and headers are set before anything touches the connection, since
                // HttpURLConnection rejects request properties once it has connected.
                connection.requestMethod = method
                connection.setRequestProperty(
                    "Accept",
                    "application/json"
                )

                // The token is read fresh on every call, so a sign-in or logout takes effect on
                // the next request; with no stored token the call still goes out, just without
                // Authorization.
                if (requiresAuthentication) {
                    val token =
                        sessionPrefs.getString(
                            "api_token",
                            null
                        )

                    if (!token.isNullOrBlank()) {
                        connection.setRequestProperty(
                            "Authorization",
                            "Bearer $token"
                        )
                    }
                }

                // Only a non-null body switches the connection to output mode; callers that need a
                // body on an otherwise empty POST pass JSONObject(), which is written as "{}".
                if (body != null) {
                    connection.doOutput = true
                    // Content-Type must be set before outputStream is opened, because opening the
                    // stream connects and headers can no longer be changed afterwards.
                    connection.setRequestProperty(
                        "Content-Type",
                        "application/json; charset=utf-8"
                    )
                    connection.outputStream.use {
                        it.write(
                            body.toString().toByteArray(Charsets.UTF_8)
                        )
                    }
                }

                // Reading responseCode sends the request if no body forced it earlier and waits
                // for the status; connection failures throw IOException here and skip the JSON
                // handling below.
                val code =
                    connection.responseCode

                // Error statuses are read from errorStream, which can be null when the server sent
                // no body; the null chain then yields an empty string instead of throwing, and use
                // closes the reader either way.
                val text =
                    (if (code in 200..299) connection.inputStream else connection.errorStream)
                        ?.bufferedReader(Charsets.UTF_8)
                        ?.use { it.readText() }
                        .orEmpty()

                // A blank body becomes an empty object; a non-blank body that is not JSON throws
                // JSONException here, before the status check, so such a failure does not produce
                // the "HTTP <code>" message.
                val json =
                    if (text.isBlank()) JSONObject() else JSONObject(text)

                // Failures surface the server's message so callers can match on it.
                if (code !in 200..299) {
                    // The message is the server's error field, or "HTTP 503" style text when that
                    // field is missing or blank; callers such as signInWithGoogle and requestJson
                    // compare against it.
                    error(
                        json.optString("error").ifBlank {
                            "HTTP $code"
                        }
                    )
                }

                json
            } finally {
                // Runs on success and on every exception path, so no connection is left open
                // whichever step failed.
                connection.disconnect()
            }
        }


    /**
     * Always a GET with no body and the default authentication, used by the navigation and place
     * search calls.
     */
    private suspend fun requestJson(
        path: String,
        query: Map<String, String>
    ): JSONObject {
        return try {
            request(
                path = path,
                method = "GET",
                query = query
            )
        } catch (
            exception:
            IllegalStateException
        ) {
            // The check is a case-insensitive substring match, so "Endpoint not found" or
            // "endpoint not found: route" both trigger the replacement message; any other
            // IllegalStateException is rethrown unchanged, and exceptions of other types are never
            // caught here.
            if (
                exception
                    .message
                    ?.contains(
                        "endpoint not found",
                        ignoreCase = true
                    ) == true
            ) {
                error(
                    "Routes need the latest server update (api.php) on service.example."
                )
            } else {
                throw exception
            }
        }
    }


    /**
     * Tries two online reads, refreshes a per-language cache on success and falls back to that
     * cache offline; it throws only when neither the network nor the cache yields valid JSON.
     */
    suspend fun fetchTerms(
        languageCode: String
    ): TermsDocument? {
        // One cache entry per language code, for example "terms_cache_de", so switching language
        // never shows another language's cached text.
        val cacheKey =
            "terms_cache_$languageCode"

        // Terms are public, so no token is sent; any failure, including an HTTP error or
        // unparseable body, becomes null and moves on to the next source.
        val onlineTerms =
            try {
                request(
                    path = "public/terms",
                    method = "GET",
                    query = mapOf(
                        "lang" to languageCode
                    ),
                    requiresAuthentication =
                        false
                )
            } catch (_: Throwable) {
                null
            }

        // The second online attempt runs only when the first returned null, using a plain URL read
        // without the headers request adds.
        val onlineFallbackTerms =
            onlineTerms
                ?: try {
                    fetchTermsFromNetwork(
                        languageCode
                    )
                } catch (_: Throwable) {
                    null
                }

        // Only a fresh online copy is cached, replacing any older entry for the language; the
        // cache is never rewritten from itself.
        if (
            onlineFallbackTerms != null
        ) {
            sessionPrefs.edit()
                .putString(
                    cacheKey,
                    onlineFallbackTerms
                        .toString()
                )
                .apply()
        }

        // With both online reads failed the cached string is parsed; a corrupt entry is treated
        // like a missing one rather than throwing JSONException.
        val termsJson =
            onlineFallbackTerms
                ?: sessionPrefs
                    .getString(
                        cacheKey,
                        null
                    )
                    ?.let {
                        try {
                            JSONObject(it)
                        } catch (_: Throwable) {
                            null
                        }
                    }

        // Reached only when both online reads failed and there is no usable cache.
        if (termsJson == null) {
            error(
                "Could not reach service.example. Check your internet connection and try again."
            )
        }

        // A reply without blocks gives a document with an empty block list rather than failing.
        val blocks =
            termsJson.optJSONArray(
                "blocks"
            ) ?: JSONArray()

        // usedOfflineCopy is true exactly when the cached copy was used, letting the caller tell
        // the user the text may be outdated.
        return TermsDocument(
            version =
                termsJson.optString(
                    "version"
                ),

            effective =
                termsJson.optString(
                    "effective"
                ),

            blocks =
                List(blocks.length()) {
                    // A block without a type is treated as "p"; a missing text becomes an empty
                    // string.
                    blocks.getJSONObject(it).let { block ->
                        TermsBlock(
                            type =
                                block.optString(
                                    "type",
                                    "p"
                                ),

                            text =
                                block.optString(
                                    "text"
                                )
                        )
                    }
                },

            usedOfflineCopy =
                onlineFallbackTerms == null
        )
    }

    /**
     * Reads the entire body with URL.readText on the IO dispatcher and parses it; HTTP and parse
     * errors propagate to fetchTerms, which catches them.
     */
    private suspend fun fetchTermsFromNetwork(
        languageCode: String
    ): JSONObject =
        withContext(Dispatchers.IO) {
            JSONObject(
                URL(
                    baseUrl.trimEnd('/') + "/public/terms?lang=" +
                        urlEncode(languageCode)
                ).readText()
            )
        }

    /**
     * Exchanges an ID token for a backend session token without sending any existing token; on
     * success the new token is stored and the returned account parsed.
     */
    suspend fun signInWithGoogle(
        googleIdToken: String,
        signup: Boolean,
        fullName: String?,
        mobile: String?,
        termsVersion: String?
    ): UserProfile? {
        // The device id is created once and reused for every later sign-in; a missing or blank
        // value is replaced by a random UUID that is saved immediately. clearSessionAndData
        // removes only the token, so the id survives logout.
        val installationId =
            sessionPrefs.getString(
                "installation_device_id",
                null
            )?.takeIf {
                it.isNotBlank()
            } ?: UUID.randomUUID().toString().also {
                sessionPrefs.edit()
                    .putString(
                        "installation_device_id",
                        it
                    )
                    .apply()
            }

        // The label is manufacturer and model joined by a space; trim removes the stray space when
        // either value is empty.
        val body =
            JSONObject()
                .put("idToken", googleIdToken)
                .put("app", "VISION")
                .put("deviceId", installationId)
                .put(
                    "deviceLabel",
                    "${Build.MANUFACTURER} ${Build.MODEL}"
                        .trim()
                )

        // The signup object and the terms version are sent only for a new registration; a plain
        // sign-in sends just the token, app and device fields.
        if (signup) {
            // A blank or null terms version is left out instead of being sent as an empty string.
            if (
                !termsVersion.isNullOrBlank()
            ) {
                body.put(
                    "termsVersion",
                    termsVersion
                )
            }

            // Null name or mobile are sent as empty strings, so the signup object always has both
            // keys.
            body.put(
                "signup",
                JSONObject()
                    .put("role", "PRIVATE_OWNER")
                    .put("fullName", fullName.orEmpty())
                    .put("mobile", mobile.orEmpty())
            )
        }

        val response =
            try {
                request(
                    path = "mobile/auth/google",
                    method = "POST",
                    body = body,
                    requiresAuthentication = false
                )
            } catch (exception: IllegalStateException) {
                // An exact match on the server's error text, which request copies into the
                // exception message; only that case becomes SignUpRequiredException, every other
                // failure is rethrown unchanged.
                if (exception.message == "SIGNUP_REQUIRED") {
                    throw SignUpRequiredException(
                        "This Google account is new. Enter your details to sign up."
                    )
                }

                throw exception
            }

        val token = response.optString("token")
        if (token.isBlank()) {
            // A reply without a token is passed to Failures.raise and the method returns null,
            // leaving any previously stored token untouched.
            Failures.raise(
                "Server login did not return an access token."
            )

            return null
        }

        // The token is saved before the account is checked, so a reply that carries a token but no
        // account still leaves the token stored when the exception below is thrown.
        sessionPrefs.edit()
            .putString("api_token", token)
            .apply()

        val accountJson =
            response.optJSONObject(
                "account"
            )

        if (accountJson == null) {
            error(
                "Server login did not return an account."
            )
        }

        return parseAccount(
            accountJson
        )
    }

    /**
     * Sends both fields as given, without trimming, and returns the account as the server now
     * stores it.
     */
    suspend fun updateProfile(
        fullName: String,
        mobile: String
    ): UserProfile? {
        val body =
            JSONObject()
                .put("fullName", fullName)
                .put("mobile", mobile)

        val response =
            request(
                path = "private/profile/update",
                method = "POST",
                body = body
            )

        val accountJson =
            response.optJSONObject(
                "account"
            )

        if (accountJson == null) {
            error(
                "Server did not return an account."
            )
        }

        return parseAccount(
            accountJson
        )
    }

    suspend fun fetchVehicles():
        List<DeviceRecord> {
        val response =
            request(
                path = "private/vehicles",
                method = "GET"
            )

        // A reply without a vehicles array gives an empty list instead of failing.
        val vehicles =
            response.optJSONArray(
                "vehicles"
            ) ?: JSONArray()

        return buildList {
            for (i in 0 until vehicles.length()) {
                // Missing fields take defaults: type "CAR", not blocked, ignition alerts on
                // (absent reads as 1), not shared; blank or JSON-null strings become null through
                // optStringOrNull. engine_cutoff_requested counts as blocked only when it is
                // exactly 1.
                vehicles.getJSONObject(i).let {
                    add(
                        DeviceRecord(
                            vehicleId =
                                it.optString("id"),

                            vehicleMode =
                                it.optString(
                                    "vehicle_type",
                                    "CAR"
                                ),

                            vehicleName =
                                it.optString(
                                    "nickname"
                                ),

                            registrationNumber =
                                it.optStringOrNull(
                                    "registration_number"
                                ),

                            protocol =
                                it.optStringOrNull(
                                    "device_protocol"
                                ),

                            imei =
                                it.optStringOrNull(
                                    "device_imei"
                                ),

                            engineBlocked =
                                it.optInt(
                                    "engine_cutoff_requested",
                                    0
                                ) == 1,

                            ignitionAlertsEnabled =
                                it.optInt(
                                    "ignition_alerts_enabled",
                                    1
                                ) == 1,

                            isShared =
                                it.optBoolean(
                                    "shared",
                                    false
                                ),

                            sharedBy =
                                it.optStringOrNull(
                                    "shared_by"
                                )
                        )
                    )
                }
            }
        }
    }

    /**
     * Creates a vehicle on the backend and returns its id.
     *
     * The registration number is only sent when it is not blank.
     */
    suspend fun addVehicle(
        vehicleType: String,
        nickname: String,
        registrationNumber: String?
    ): String {
        val body =
            JSONObject()
                .put(
                    "vehicleType",
                    vehicleType
                )
                .put(
                    "nickname",
                    nickname
                )

        if (!registrationNumber.isNullOrBlank()) {
            body.put(
                "registrationNumber",
                registrationNumber
            )
        }

        // Only a non-blank id in the reply counts as success; a 2xx reply without one throws, so
        // callers never continue with an empty vehicle id.
        val response =
            request(
                path = "private/vehicles",
                method = "POST",
                body = body
            )

        val vehicleId =
            response.optString("id")

        if (vehicleId.isBlank()) {
            error(
                "Server did not return the vehicle id."
            )
        }

        return vehicleId
    }

    /**
     * Updates the public vehicle details already stored on the backend.
     *
     * A missing registration number is sent as an empty string.
     */
    suspend fun updateVehicle(
        vehicleId: String,
        vehicleType: String,
        nickname: String,
        registrationNumber: String?
    ) {
        val body =
            JSONObject()
                .put(
                    "vehicleType",
                    vehicleType
                )
                .put(
                    "nickname",
                    nickname
                )
                .put(
                    "registrationNumber",
                    registrationNumber.orEmpty()
                )

        // The reply is ignored; success is the absence of an exception from request.
        request(
            path =
                "private/vehicles/${
                    urlEncode(
                        vehicleId
                    )
                }/update",
            method = "POST",
            body = body
        )
    }

    /**
     * Pairs a tracking device with the vehicle; missing values are sent as
     * empty strings.
     */
    suspend fun pairDevice(
        vehicleId: String,
        deviceProtocol: String?,
        deviceImei: String?
    ) {
        val body =
            JSONObject()
                .put(
                    "deviceProtocol",
                    deviceProtocol.orEmpty()
                )
                .put(
                    "deviceImei",
                    deviceImei.orEmpty()
                )

        // As with updateVehicle, the reply is discarded and failures reach the caller only as
        // exceptions.
        request(
            path =
                "private/vehicles/${
                    urlEncode(
                        vehicleId
                    )
                }/pair-device",
            method = "POST",
            body = body
        )
    }

    /**
     * Creates a new authentication key for the vehicle's tracker and returns
     * it; the server keeps only the newest key.
     */
    suspend fun createDeviceAuthKey(
        vehicleId: String
    ): String {
        // An empty JSONObject is passed so the POST carries "{}" with a JSON content type; passing
        // null would send the POST without a body.
        val response =
            request(
                path =
                    "private/vehicles/${
                        urlEncode(
                            vehicleId
                        )
                    }/auth-key",
                method = "POST",
                body = JSONObject()
            )

        val key =
            response.optString("key")

        // A blank key is treated as failure even when the status was 2xx.
        if (key.isBlank()) {
            error(
                "Server did not return a device key."
            )
        }

        return key
    }

    /**
     * Reads the recorded trip for one day. `since` is only sent when it is
     * not blank.
     */
    suspend fun fetchVehicleHistory(
        vehicleId: String,
        date: String,
        since: String?
    ): TripReport {
        // A null or blank since is left out entirely, so the server receives only the date and
        // returns the full day.
        val query =
            if (
                since.isNullOrBlank()
            ) {
                mapOf(
                    "date" to date
                )
            } else {
                mapOf(
                    "date" to date,
                    "since" to since
                )
            }

        val response =
            request(
                path =
                    "private/vehicles/${
                        urlEncode(
                            vehicleId
                        )
                    }/history",
                method = "GET",
                query = query
            )

        // A reply without points is read as an empty trail.
        val points =
            response.optJSONArray(
                "points"
            ) ?: JSONArray()

        val parsedPoints =
            List(points.length()) {
                // Missing latitude or longitude become NaN, not zero, while speed and bearing
                // default to 0.0 and a missing timestamp to an empty string.
                points.getJSONObject(
                    it
                ).let { point ->
                    HistoryPoint(
                            point.optDouble(
                                "latitude"
                            ),

                            point.optDouble(
                                "longitude"
                            ),

                            point.optDouble(
                                "speed",
                                0.0
                            ),

                            point.optDouble(
                                "bearing",
                                0.0
                            ),

                            point.optString(
                                "recorded_at"
                            )
                    )
                }
            }

        // Stops stay null when the reply has no stops array, and become an empty list when the
        // array is present but empty, so callers can tell the two apart.
        val stops =
            response.optJSONArray(
                "stops"
            )?.let { entries ->
                List(entries.length()) {
                    val entry =
                        entries.getJSONObject(
                            it
                        )

                    // Missing coordinates become NaN, minutes 0, the time strings empty, and both
                    // flags false.
                    StopEntry(
                        latitude =
                            entry.optDouble(
                                "lat"
                            ),

                        longitude =
                            entry.optDouble(
                                "lng"
                            ),

                        minutes =
                            entry.optInt(
                                "minutes",
                                0
                            ),

                        from =
                            entry.optString(
                                "from"
                            ),

                        to =
                            entry.optString(
                                "to"
                            ),

                        isFirst =
                            entry.optBoolean(
                                "first",
                                false
                            ),

                        isOngoing =
                            entry.optBoolean(
                                "ongoing",
                                false
                            )
                    )
                }
            }

        // Distance and idle time default to zero when the server omits them.
        return TripReport(
            trail =
                parsedPoints,

            distanceKm =
                response.optDouble(
                    "distanceKm",
                    0.0
                ),

            idleMinutes =
                response.optInt(
                    "idleMinutes",
                    0
                ),

            stops =
                stops
        )
    }

    /**
     * Makes the full status call and keeps only the position; returns null whenever the reply has
     * no location object, even if engine data came back.
     */
    suspend fun fetchVehicleLocation(
        vehicleId: String
    ): VehicleLiveLocation? =
        fetchVehicleStatus(
            vehicleId
        ).location

    /**
     * Fetches the vehicle's current position together with its engine,
     * fuel and parking state in a single call.
     */
    suspend fun fetchVehicleStatus(
        vehicleId: String
    ): VehicleStatus {
        // One authenticated GET returns position, engine, fuel and parking data; each part below
        // is parsed only when its object is present.
        val response =
            request(
                path =
                    "private/vehicles/${
                        urlEncode(
                            vehicleId
                        )
                    }/location",
                method = "GET"
            )

        val location =
            response.optJSONObject(
                "location"
            )

        val engine =
            response.optJSONObject(
                "engine"
            )

        // No engine object gives a null cut-off state. Inside it, each nullable field is null when
        // its key is missing or JSON null, so an unknown reading stays distinct from an explicit
        // false.
        val cutoffState =
            engine?.let {
                // A missing maxKmh reads as 20, the same default sendVehicleCommand uses for its
                // resume limit.
                CutOffState(
                    deviceCutOff =
                        if (
                            it.isNull(
                                "deviceCut"
                            )
                        ) {
                            null
                        } else {
                            it.optBoolean(
                                "deviceCut",
                                false
                            )
                        },

                    ignitionOn =
                        if (
                            it.isNull(
                                "ignitionOn"
                            )
                        ) {
                            null
                        } else {
                            it.optBoolean(
                                "ignitionOn",
                                false
                            )
                        },

                    holdReason =
                        if (
                            it.isNull(
                                "holdReason"
                            )
                        ) {
                            null
                        } else {
                            // A blank hold reason is normalised to null, so callers only need to
                            // check for null.
                            it.optString(
                                "holdReason"
                            ).ifBlank {
                                null
                            }
                        },

                    resumeLimitKmh =
                        it.optInt(
                            "maxKmh",
                            20
                        ),

                    lastSeenSeconds =
                        if (
                            it.isNull(
                                "lastSeenSeconds"
                            )
                        ) {
                            null
                        } else {
                            // Seconds are read as Long; missing or JSON null stays null rather
                            // than becoming zero.
                            it.optLong(
                                "lastSeenSeconds"
                            )
                        },

                    pendingCommand =
                        it.optJSONObject(
                            "command"
                        )?.let { command ->
                            CutOffCommand(
                                kind =
                                    command.optString(
                                        "kind"
                                    ),

                                status =
                                    command.optString(
                                        "status"
                                    ),

                                message =
                                    if (
                                        command.isNull(
                                            "message"
                                        )
                                    ) {
                                        ""
                                    } else {
                                        // A JSON-null message and a missing one both end up as an
                                        // empty string, since optString also returns "" for an
                                        // absent key.
                                        command.optString(
                                            "message"
                                        )
                                    },

                                sinceSeconds =
                                    if (
                                        command.isNull(
                                            "sinceSeconds"
                                        )
                                    ) {
                                        null
                                    } else {
                                        command.optLong(
                                            "sinceSeconds"
                                        )
                                    }
                            )
                        }
                )
            }

        // The position depends on cutoffState, so the engine object is parsed first.
        val vehicleLocation =
            location?.let {
                // Example: an engine object with ignitionOn null and a position row with
                // ignition_on 1 gives ignition on but not known; with no engine object and
                // ignition_on 0 the reading is off and counts as known.
                VehicleLiveLocation(
                        it.optDouble(
                            "latitude"
                        ),

                        it.optDouble(
                            "longitude"
                        ),

                        it.optDouble(
                            "speed",
                            0.0
                        ),

                        it.optDouble(
                            "bearing",
                            0.0
                        ),

                        // Prefer the engine payload's ignition reading; fall
                        // back to the position row's bit when it is absent.
                        cutoffState?.ignitionOn ?:
                            (
                                it.optInt(
                                    "ignition_on",
                                    0
                                ) == 1
                            ),

                        it.optString(
                            "updated_at"
                        ),

                        if (
                            response.isNull(
                                "stoppedSince"
                            )
                        ) {
                            null
                        } else {
                            // stoppedSince is read from the top-level reply, not from the location
                            // object; a blank value becomes null.
                            response.optString(
                                "stoppedSince"
                            ).ifBlank {
                                null
                            }
                        },

                    // Without an engine payload ignition counts as known;
                    // with one, only when it reports an ignition reading.
                        cutoffState == null ||
                            cutoffState.ignitionOn != null
                )
            }

        // engineCutoffActive is null when the key is missing or JSON null; fuel and parking are
        // null when their objects are absent and otherwise parsed with the same helpers as their
        // dedicated endpoints.
        return VehicleStatus(
            location = vehicleLocation,

            cutoff = cutoffState,

            engineCutoffActive =
                if (
                    response.isNull(
                        "engineCutoffRequested"
                    )
                ) {
                    null
                } else {
                    response.optBoolean(
                        "engineCutoffRequested",
                        false
                    )
                },

            fuel =
                response.optJSONObject(
                    "fuel"
                )?.let(
                    ::parseFuelSettings
                ),

            parking =
                response.optJSONObject(
                    "parking"
                )?.let(
                    ::parseParkingState
                )
        )
    }

    /**
     * Reads the road-snapped route for one day.
     *
     * A route that is not snapped yet, or whose snapping service is
     * unavailable, reads as pending; any other missing or empty route reads
     * as unavailable.
     */
    suspend fun fetchSnappedRoute(
        vehicleId: String,
        date: String
    ): RouteSnapResult {
        val response =
            request(
                path =
                    "private/vehicles/${
                        urlEncode(
                            vehicleId
                        )
                    }/route",
                method = "GET",
                query = mapOf("date" to date)
            )

        // A reply without snapped counts as not snapped.
        if (
            !response.optBoolean(
                "snapped",
                false
            )
        ) {
            val reason =
                response.optString(
                    "reason"
                )

            // Only these two exact reasons give Pending; any other or missing reason falls through
            // to Unavailable at the end.
            if (
                reason == "pending" ||
                reason == "service_unavailable"
            ) {
                return RouteSnapResult.Pending
            }
        } else {
            val polyline =
                response.optString(
                    "polyline"
                )

            val through =
                response.optString(
                    "through"
                )

            // A snapped reply still needs both a polyline and a through value; if either is blank
            // it is reported as Unavailable.
            if (
                polyline.isNotBlank() &&
                through.isNotBlank()
            ) {
                // Breaks keep only positive integers: non-numeric entries read as -1 and are
                // dropped together with zero and negatives, so [0, 5, "x", 12] becomes [5, 12]; a
                // missing array gives an empty list.
                val breaks =
                    response.optJSONArray(
                        "breaks"
                    )?.let { array ->
                        (0 until array.length())
                            .map {
                                array.optInt(
                                    it,
                                    -1
                                )
                            }
                            .filter {
                                it > 0
                            }
                    } ?: emptyList()

                return RouteSnapResult.Snapped(
                    SnappedRoute(
                        polyline,
                        through,
                        response.optBoolean(
                            "pending",
                            false
                        ),
                        breaks
                    )
                )
            }
        }

        // Reached when the route is not snapped for another reason, or snapped but incomplete.
        return RouteSnapResult.Unavailable
    }

    /**
     * Reads the saved fuel calibration and the latest fuel reading for the
     * vehicle.
     */
    suspend fun fetchFuelSettings(
        vehicleId: String
    ): FuelSettings =
        request(
            path =
                "private/vehicles/${
                    urlEncode(
                        vehicleId
                    )
                }/fuel-settings",
            method = "GET"
        ).let(
            ::parseFuelSettings
        )

    /**
     * Saves the fuel calibration and alert settings. The voltages are only
     * sent when given.
     */
    suspend fun updateFuelSettings(
        vehicleId: String,
        emptyVolts: Double?,
        fullVolts: Double?,
        lowAlertEnabled: Boolean,
        lowAlertPercent: Int,
        dropAlertEnabled: Boolean,
        dropAlertPercent: Int
    ): FuelSettings {
        // The alert switches and percentages are always sent; only the calibration voltages are
        // optional.
        val body =
            JSONObject()
                .put(
                    "lowAlertEnabled",
                    lowAlertEnabled
                )
                .put(
                    "lowAlertPercent",
                    lowAlertPercent
                )
                .put(
                    "dropAlertEnabled",
                    dropAlertEnabled
                )
                .put(
                    "dropAlertPercent",
                    dropAlertPercent
                )

        if (emptyVolts != null) body.put("emptyVolts", emptyVolts)
        if (fullVolts != null) body.put("fullVolts", fullVolts)

        // Returns the settings parsed from the reply, so the caller sees what the server stored
        // rather than what was sent.
        return request(
            path =
                "private/vehicles/${
                    urlEncode(
                        vehicleId
                    )
                }/fuel-settings",
            method = "POST",
            body = body
        ).let(
            ::parseFuelSettings
        )
    }

    /**
     * Shared by fetchFuelSettings, updateFuelSettings and fetchVehicleStatus. Readings missing or
     * JSON null stay null, alert switches default to off and both alert percentages default to 15.
     */
    private fun parseFuelSettings(
        response: JSONObject
    ): FuelSettings {
        return FuelSettings(
            calibrated =
                response.optBoolean(
                    "calibrated",
                    false
                ),

            emptyVolts =
                if (response.isNull("emptyVolts")) null else response.optDouble("emptyVolts"),

            fullVolts =
                if (response.isNull("fullVolts")) null else response.optDouble("fullVolts"),

            percent =
                if (response.isNull("percent")) null else response.optDouble("percent"),

            volts =
                if (response.isNull("volts")) null else response.optDouble("volts"),

            lastReportedAt =
                if (response.isNull("lastReportedAt")) null
                else response.optString("lastReportedAt").ifBlank { null },

            lowAlertEnabled =
                response.optBoolean(
                    "lowAlertEnabled",
                    false
                ),

            lowAlertPercent =
                response.optInt(
                    "lowAlertPercent",
                    15
                ),

            dropAlertEnabled =
                response.optBoolean(
                    "dropAlertEnabled",
                    false
                ),

            dropAlertPercent =
                response.optInt(
                    "dropAlertPercent",
                    15
                )
        )
    }

    /** The stored fuel readings for one date. */
    suspend fun fetchFuelHistory(
        vehicleId: String,
        date: String
    ): FuelHistory {
        // The date goes as a query value, encoded by request.
        val response =
            request(
                path =
                    "private/vehicles/${
                        urlEncode(
                            vehicleId
                        )
                    }/fuel-history",
                method = "GET",
                query = mapOf("date" to date)
            )

        val points =
            response.optJSONArray(
                "points"
            ) ?: JSONArray()

        // The reply's date is used when present, otherwise the requested date, so the result is
        // never left without one.
        return FuelHistory(
            date =
                response.optString(
                    "date",
                    date
                ),

            points =
                List(points.length()) {
                    // Missing percent or volts become 0.0 and a missing timestamp an empty string.
                    points.getJSONObject(it).let { point ->
                        FuelHistoryPoint(
                                point.optDouble("percent", 0.0),

                                point.optDouble("volts", 0.0),

                                point.optString("recordedAt")
                        )
                    }
                }
        )
    }

    /**
     * Engages or releases the parking alarm and returns the resulting
     * parking state.
     */
    suspend fun setParkingArmed(
        vehicleId: String,
        armed: Boolean
    ): ParkingState =
        request(
            path =
                "private/vehicles/${
                    urlEncode(
                        vehicleId
                    )
                }/parking",
            method = "POST",
            body =
                JSONObject()
                    .put("armed", armed)
        ).let(
            ::parseParkingState
        )

    /**
     * Shared by setParkingArmed and fetchVehicleStatus. Missing armed reads as false, and each
     * timestamp or reason that is missing, JSON null or blank becomes null.
     */
    internal fun parseParkingState(
        response: JSONObject
    ): ParkingState =
        ParkingState(
            armed =
                response.optBoolean(
                    "armed",
                    false
                ),

            armedAt =
                if (response.isNull("armedAt")) null
                else response.optString("armedAt").ifBlank {
                    null
                },

            triggeredAt =
                if (response.isNull("triggeredAt")) null
                else response.optString("triggeredAt").ifBlank {
                    null
                },

            triggeredReason =
                if (response.isNull("triggeredReason")) null
                else response.optString(
                    "triggeredReason"
                ).ifBlank {
                    null
                }
        )

    /**
     * Reads the vehicle's speed alarm setting.
     *
     * A missing limit reads as 60 km/h.
     */
    suspend fun fetchSpeedAlert(
        vehicleId: String
    ): SpeedAlert {
        val response =
            request(
                path =
                    "private/vehicles/${
                        urlEncode(
                            vehicleId
                        )
                    }/speed-alert",
                method = "GET"
            )

        // Missing enabled reads as false.
        return SpeedAlert(
            limitKmh =
                response.optInt(
                    "limitKmh",
                    60
                ),

            enabled =
                response.optBoolean(
                    "enabled",
                    false
                )
        )
    }

    /**
     * Saves the speed alarm setting and returns the setting the server
     * stored.
     */
    suspend fun updateSpeedAlert(
        vehicleId: String,
        enabled: Boolean,
        limitKmh: Int
    ): SpeedAlert {
        val response =
            request(
                path =
                    "private/vehicles/${
                        urlEncode(
                            vehicleId
                        )
                    }/speed-alert",
                method = "POST",
                body =
                    JSONObject()
                        .put(
                            "enabled",
                            enabled
                        )
                        .put(
                            "limitKmh",
                            limitKmh
                        )
            )

        // Parsed with the same defaults as fetchSpeedAlert, so a sparse reply still gives a limit
        // of 60 and a disabled alarm.
        return SpeedAlert(
            limitKmh =
                response.optInt(
                    "limitKmh",
                    60
                ),

            enabled =
                response.optBoolean(
                    "enabled",
                    false
                )
        )
    }

    suspend fun fetchGeofences(
        vehicleId: String
    ): List<Geofence> {
        val response =
            request(
                path =
                    "private/vehicles/${
                        urlEncode(
                            vehicleId
                        )
                    }/geofences",
                method = "GET"
            )

        // A reply without geofences gives an empty list.
        val geofences =
            response.optJSONArray(
                "geofences"
            ) ?: JSONArray()

        return buildList {
            for (i in 0 until geofences.length()) {
                // Missing centre coordinates become NaN and a missing radius 0; both alert flags
                // default to on and count as on only when exactly 1.
                geofences.getJSONObject(i).let {
                    add(
                        Geofence(
                            latitude =
                                it.optDouble(
                                    "center_lat"
                                ),

                            longitude =
                                it.optDouble(
                                    "center_lng"
                                ),

                            radius =
                                it.optInt(
                                    "radius_meters"
                                ),

                            id =
                                it.optString(
                                    "id"
                                ),

                            name =
                                it.optString(
                                    "name"
                                ),

                            alertOnEnter =
                                it.optInt(
                                    "alert_on_enter",
                                    1
                                ) == 1,

                            alertOnExit =
                                it.optInt(
                                    "alert_on_exit",
                                    1
                                ) == 1
                        )
                    )
                }
            }
        }
    }

    /**
     * Returns the id from the reply, or an empty string when the server sends none.
     */
    suspend fun createGeofence(
        vehicleId: String,
        name: String,
        latitude: Double,
        longitude: Double,
        radiusMeters: Int
    ): String? {
        val body =
            JSONObject()
                .put("name", name)
                .put(
                    "centerLat",
                    latitude
                )
                .put(
                    "centerLng",
                    longitude
                )
                .put(
                    "radiusMeters",
                    radiusMeters
                )

        val response =
            request(
                path =
                    "private/vehicles/${
                        urlEncode(
                            vehicleId
                        )
                    }/geofences",
                method = "POST",
                body = body
            )

        return response.optString(
            "id"
        )
    }

    suspend fun deleteGeofence(
        vehicleId: String,
        geofenceId: String
    ) {
        // Both ids are encoded; an empty JSON body makes this a POST with "{}".
        request(
            path =
                "private/vehicles/${
                    urlEncode(
                        vehicleId
                    )
                }/geofences/${
                    urlEncode(
                        geofenceId
                    )
                }/delete",
            method = "POST",
            body = JSONObject()
        )
    }

    /**
     * Sends a remote vehicle command.
     *
     * [command] is appended as the last path segment after the vehicle id.
     * The returned [VehicleCommandResult] carries the hold reason, the
     * resume speed cap and whether the command repeated a pending one.
     */
    suspend fun sendVehicleCommand(
        vehicleId: String,
        command: String
    ): VehicleCommandResult {
        // Unlike the vehicle id, command is inserted as given, so it must already be a valid path
        // segment.
        val response =
            request(
                path =
                    "private/vehicles/${
                        urlEncode(
                            vehicleId
                        )
                    }/$command",
                method = "POST",
                body = JSONObject()
            )

        // A blank or JSON-null hold reason becomes null, the resume limit defaults to 20 km/h and
        // repeat to false.
        return VehicleCommandResult(
            holdReason =
                if (response.isNull("holdReason")) {
                    null
                } else {
                    response.optString("holdReason").ifBlank { null }
                },

            resumeLimitKmh =
                response.optInt(
                    "maxKmh",
                    20
                ),

            repeat =
                response.optBoolean(
                    "repeat",
                    false
                )
        )
    }

    suspend fun sendTestAlert(
        vehicleId: String
    ): TestAlertResult {
        val response =
            request(
                path =
                    "private/vehicles/${
                        urlEncode(
                            vehicleId
                        )
                    }/test-alert",
                method = "POST",
                body = JSONObject()
            )

        // A reply without checks gives an empty list.
        val rawChecks =
            response.optJSONArray(
                "checks"
            ) ?: JSONArray()

        // The checks are copied into an ArrayList; each check's ok is null when missing or JSON
        // null, so an unrun check stays distinct from a failed one.
        return TestAlertResult(
                response.optBoolean(
                    "sent",
                    false
                ),

                response.optString(
                    "summary"
                ),

            ArrayList(
                List(rawChecks.length()) {
                    rawChecks.getJSONObject(it).let { check ->
                        AlertCheck(
                            name =
                                check.optString("name"),

                            ok =
                                if (check.isNull("ok")) {
                                    null
                                } else {
                                    check.optBoolean("ok", false)
                                },

                            detail =
                                check.optString("detail")
                        )
                    }
                })
        )
    }

    /**
     * Registers the push token on the private endpoint, falling back to the parent endpoint when
     * the first attempt fails.
     */
    suspend fun registerPushToken(
        token: String,
        pushEnabled: Boolean
    ) {
        val body =
            JSONObject()
                .put("token", token)
                .put("enabled", pushEnabled)

        try {
            request(
                path = "private/push-token",
                method = "POST",
                body = body
            )
        } catch (exception: FatalRequestException) {
            // A FatalRequestException is rethrown without trying the second endpoint; any other
            // Exception, including the IllegalStateException request raises for a non-2xx status,
            // falls through to the fallback.
            throw exception
        } catch (_: Exception) {
            // The same body is sent to the second endpoint; if this also fails, its exception
            // reaches the caller.
            request(
                path = "parent/push-token",
                method = "POST",
                body = body
            )
        }
    }

    /**
     * Opens the login screen with the blocked account status, ignoring
     * repeated calls within four seconds of the last one.
     */
    fun openLoginForBlockedAccount(
        status: String
    ) {
        // The lock and timestamp belong to VehicleAlertManager, so every caller checks and updates
        // one shared value; only the check-and-set is locked, and the activity starts outside it.
        synchronized(VehicleAlertManager.loginRedirectLock) {
            val now =
                SystemClock.elapsedRealtime()

            val lastRedirect =
                VehicleAlertManager.lastLoginRedirectAt

            // 0 means no redirect yet. Example: last redirect at 10000 ms and now 13000 ms differ
            // by 3000, under 4000, so the call returns; at 14500 it proceeds. elapsedRealtime is
            // not moved by wall-clock changes.
            if (
                lastRedirect != 0L &&
                now - lastRedirect < 4000L
            ) {
                return
            }

            VehicleAlertManager.lastLoginRedirectAt =
                now
        }

        // NEW_TASK is required when starting from an application context, and CLEAR_TASK removes
        // the existing back stack so the user cannot navigate back past the login screen.
        appContext.startActivity(
            Intent(
                appContext,
                LoginActivity::class.java
            )
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
                .putExtra(
                    "account_blocked_status",
                    status
                )
        )
    }

    /**
     * The local cleanup runs only after the server accepts the deletion; if request throws, the
     * session and local data stay as they were.
     */
    suspend fun deleteAccount() {
        request(
            path = "private/account/delete",
            method = "POST",
            body =
                JSONObject()
                    .put("confirmation", "DELETE")
        )

        clearSessionAndData()
    }

    /**
     * The token is removed first, so requests made while the rest of the cleanup runs already go
     * out without Authorization.
     */
    suspend fun clearSessionAndData() {
        sessionPrefs.edit()
            .remove("api_token")
            .apply()

        VehicleAlertManager.destroyAllVehicleAlerts(
            appContext
        )

        // The app-lock preference file is wiped completely, not key by key.
        appContext.getSharedPreferences(
            "eagle_vision_app_lock",
            Context.MODE_PRIVATE
        ).edit().clear().apply()

        // isLoggedOut is set before the credential call, so it is already true if that call fails.
        isLoggedOut =
            true

        try {
            androidx.credentials.CredentialManager
                .create(appContext)
                .clearCredentialState(
                    androidx.credentials
                        .ClearCredentialStateRequest()
                )
        } catch (_: Throwable) {
            // The session is already cleared on this device; a
            // Credential Manager failure is not a logout failure.
        }
    }

    /**
     * Whether Firebase Messaging auto-init is enabled: the stored or
     * manifest setting when present, else the app's data collection default.
     */
    fun isPushEnabled(): Boolean {
        // Locking on this instance makes the first read and its two fields update together; the
        // result is cached for the instance's lifetime, so later preference changes are not picked
        // up.
        synchronized(this) {
            if (!autoInitChecked) {
                autoInitEnabled =
                    metadataAutoInitValue()

                autoInitChecked =
                    true
            }

            // With no stored or manifest setting, Firebase's data collection default decides.
            return autoInitEnabled
                ?: FirebaseApp.getInstance().isDataCollectionDefaultEnabled
        }
    }

    /**
     * A value stored in Firebase Messaging's preferences takes precedence over the manifest
     * metadata; null means neither exists.
     */
    fun metadataAutoInitValue(): Boolean? {
        val firebase =
            FirebaseApp.getInstance()

        val preferences =
            firebase.applicationContext
                .getSharedPreferences(
                    "com.google.firebase.messaging",
                    Context.MODE_PRIVATE
                )

        if (preferences.contains("auto_init")) {
            return preferences.getBoolean(
                "auto_init",
                false
            )
        }

        // Reads the manifest meta-data; a null package manager, no meta-data or no matching key
        // all give null, as does a missing package.
        return try {
            firebase.applicationContext
                .packageManager
                ?.getApplicationInfo(
                    firebase.applicationContext.packageName,
                    PackageManager.GET_META_DATA
                )
                ?.metaData
                ?.takeIf {
                    it.containsKey(
                        "firebase_messaging_auto_init_enabled"
                    )
                }
                ?.getBoolean(
                    "firebase_messaging_auto_init_enabled"
                )
        } catch (_: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * Maps the raw account fields into a profile and derives a single status from the approval and
     * subscription fields.
     */
    private fun parseAccount(
        json: JSONObject
    ): UserProfile {
        val ownerApproval =
            json.optString(
                "owner_approval",
                "NOT_REQUIRED"
            )

        val adminApproval =
            json.optString(
                "admin_approval",
                "PENDING"
            )

        val subscriptionStatus =
            json.optString(
                "subscription_status",
                "PENDING"
            )

        // opt returns null for a missing key and JSONObject.NULL for a JSON null; both are
        // dropped, and any other value, a number included, is turned into a string.
        val subscriptionExpiresAt =
            json.opt(
                "subscription_expires_at"
            )
                ?.takeIf {
                    it != JSONObject.NULL
                }
                ?.toString()

        // The first match wins: rejection by either party beats everything, then pending admin
        // approval, then subscription state. admin APPROVED with subscription ACTIVE gives ACTIVE;
        // admin PENDING with ACTIVE still gives PENDING, as does a missing admin_approval or an
        // unknown subscription value.
        val accountStatus =
            when {
                ownerApproval == "REJECTED" ||
                    adminApproval == "REJECTED" ->
                    AccountStatus.REJECTED

                adminApproval == "PENDING" ->
                    AccountStatus.PENDING

                subscriptionStatus == "SUSPENDED" ->
                    AccountStatus.SUSPENDED

                subscriptionStatus == "EXPIRED" ->
                    AccountStatus.EXPIRED

                subscriptionStatus == "ACTIVE" ->
                    AccountStatus.ACTIVE

                else -> {
                    AccountStatus.PENDING
                }
            }

        val id =
            json.optString("id")

        // The email is lowercased with Locale.ROOT so the result does not change with the device
        // locale; name and mobile become empty strings when missing or blank, and only an ACTIVE
        // status sets the active flag.
        return UserProfile(
            id,

                json.optStringOrNull(
                    "full_name"
                ) ?: "",

                json.optString(
                    "email"
                ).lowercase(
                    Locale.ROOT
                ),

                json.optStringOrNull(
                    "mobile"
                ) ?: "",

                json.optString(
                    "role",
                    "PRIVATE_OWNER"
                ),

                accountStatus.name,

                accountStatus ==
                    AccountStatus.ACTIVE,

                subscriptionExpiresAt,

                json.optBoolean(
                    "push_notifications_enabled",
                    true
                )
        )
    }

    companion object {
        /**
         * [request] for callers that pass their own continuation: the
         * authentication and query arguments take their defaults ([mask]
         * marks the defaulted ones; callers pass 24, both). Returns the reply
         * or COROUTINE_SUSPENDED.
         */
        @JvmStatic
        fun requestWithDefaults(
            repository: BackendRepository,
            path: String,
            method: String,
            body: JSONObject?,
            query: Map<String, String>?,
            continuation: Continuation<JSONObject>,
            @Suppress("UNUSED_PARAMETER") mask: Int
        ): Any? =
            suspend {
                // A null query becomes an empty map and requiresAuthentication keeps its default
                // of true, so every call made through here carries the stored token when one
                // exists.
                repository.request(
                    path = path,
                    method = method,
                    body = body,
                    query = query ?: emptyMap()
                )
            }.startCoroutineUninterceptedOrReturn(
                continuation
            )
    }

}

/** The string at [key], or null when it is missing, JSON null or blank. */
fun JSONObject.optStringOrNull(
    key: String
): String? =
    if (isNull(key)) null else optString(key).ifBlank { null }
