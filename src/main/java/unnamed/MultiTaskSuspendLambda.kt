/*
 * Runs one of four suspending jobs for the app's screens and tracks progress through a single
 * label. invoke builds a fresh copy with create and starts it with Unit. Each case sets label to 1
 * before its one suspending call and returns the suspended marker if that call suspends. On
 * resume, the label-1 branch picks up the result. The geofence, profile and route cases then
 * finish on their activity: they reload details, report through handleProfileFailure, or draw
 * through applyRoute.
 */
package unnamed

import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.Toast
import com.fensavik.vision.ui.AddEditVehicleActivity
import com.fensavik.vision.ui.ProfileActivity
import com.fensavik.vision.ui.VehicleDashboardActivity
import java.util.concurrent.Executor
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import org.json.JSONArray
import org.json.JSONObject

/**
 * One suspend lambda with four bodies chosen by caseIndex: 0 deletes a geofence and reloads
 * vehicle details, 1 waits for one location fix, 2 saves the profile, and any other value loads
 * a road route. What holder, target and primaryArg hold depends on the case.
 */
class MultiTaskSuspendLambda private constructor(
    private val caseIndex: Int,
    private var holder: Any?,
    private val sourceId: String,
    private val target: Any?,
    private val primaryArg: Any?,
    continuation: Continuation2<Any?>?,
) : CoroutineLambda(2, continuation), TwoArgFunction {
    /**
     * 0 means the body has not started, and 1 means it is waiting on its one suspending call. Any
     * other value ends in illegalState and a null return.
     */
    private var label = 0

    /**
     * Location case: owner goes to holder, provider to sourceId, context to target and the
     * LocationManager to primaryArg, with caseIndex 1.
     */
    constructor(
        owner: LocationSource?,
        context: Context,
        locationManager: LocationManager,
        provider: String,
        continuation: Continuation2<Any?>?,
    ) : this(1, owner, provider, context, locationManager, continuation)

    /**
     * Used for cases 0 and 2. Here target is the activity and primaryArg is the geofence or the
     * new mobile number.
     */
    constructor(
        activity: BaseActivity?,
        sourceId: String,
        argument: Any?,
        continuation: Continuation2<Any?>?,
        caseIndex: Int,
    ) : this(caseIndex, null, sourceId, activity, argument, continuation)

    /**
     * Route case: the activity goes to holder, vehicleId to sourceId, the day's route points to
     * target and the pending route to primaryArg. caseIndex 3 falls into the else branch of each
     * when.
     */
    constructor(
        activity: VehicleDashboardActivity,
        vehicleId: String,
        todayRoute: JSONArray?,
        pendingRoute: PendingRoute?,
        continuation: Continuation2<Any?>?,
    ) : this(3, activity, vehicleId, todayRoute, pendingRoute, continuation)

    /**
     * The instance this is called on only serves as a template. A fresh copy from create runs its
     * first step with Unit, so invoke never advances this instance's own label.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val resultSource = p1 as ResultSource?
        @Suppress("UNCHECKED_CAST")
        val continuation = p2 as Continuation2<Any?>?
        return (create(continuation, resultSource) as MultiTaskSuspendLambda).invokeSuspend(UnitValue.INSTANCE)
    }

    /**
     * Cases 0 and 2 store the passed value in the new instance's holder. Case 1 and the route case
     * ignore that value and copy holder from this instance, because holder carries their owner or
     * activity.
     */
    override fun create(completion: Continuation2<Any?>?, value: Any?): Continuation2<Any?> =
        when (caseIndex) {
            0 -> {
                val activity = target as AddEditVehicleActivity
                val geofence = primaryArg as Geofence
                val lambda = MultiTaskSuspendLambda(activity, sourceId, geofence, completion, 0)
                lambda.holder = value
                lambda
            }
            1 -> MultiTaskSuspendLambda(
                holder as LocationSource?,
                target as Context,
                primaryArg as LocationManager,
                sourceId,
                completion,
            )
            2 -> {
                val activity = target as ProfileActivity
                val mobile = primaryArg as String
                val lambda = MultiTaskSuspendLambda(activity, sourceId, mobile, completion, 2)
                lambda.holder = value
                lambda
            }
            else -> MultiTaskSuspendLambda(
                holder as VehicleDashboardActivity,
                sourceId,
                target as JSONArray?,
                primaryArg as PendingRoute?,
                completion,
            )
        }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = CoroutineMarker.COROUTINE_SUSPENDED
        when (caseIndex) {
            0 -> {
                val act = target as AddEditVehicleActivity
                // On resume, the deletion's outcome is only checked; control then drops to
                // loadVehicleDetails, the same step the direct path reaches.
                if (label != 0) {
                    if (label != 1) {
                        ContinuationErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        ResultHelper.throwOnFailure(result)
                    } catch (e: Throwable) {
                        // Failures are ignored; the details are reloaded either way.
                    }
                } else {
                    ResultHelper.throwOnFailure(result)
                    val geo = primaryArg as Geofence
                    try {
                        val repository = act.backendRepository
                        // Label 1 is set before the call starts, so a resume lands in the branch
                        // above.
                        holder = null
                        label = 1
                        // If the deletion finishes without suspending, execution continues
                        // straight to the reload. If it suspends, this returns, and the reload
                        // runs on resume.
                        if (suspend { repository.deleteGeofence(sourceId, geo.id) }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        // Failures are ignored; the details are reloaded either way.
                    }
                }
                act.loadVehicleDetails()
                return UnitValue.INSTANCE
            }
            1 -> {
                if (label != 0) {
                    // On resume, the value delivered to the waiter is returned as this coroutine's
                    // result after a failure check.
                    if (label == 1) {
                        ResultHelper.throwOnFailure(result)
                        return result
                    }
                    ContinuationErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                ResultHelper.throwOnFailure(result)
                val context = target as Context
                val locationManager = primaryArg as LocationManager
                val provider = sourceId
                label = 1

                // The waiter resumes the intercepted continuation, so the delivered value comes
                // back through the label-1 branch. Cancelling the waiter runs CancelListener with
                // the signal.
                val waiter = CancellableResult(1, ContinuationTools.intercepted(this))
                waiter.initCancellability()
                val cancellationSignal = CancellationSignal()
                waiter.invokeOnCancellation(CancelListener(cancellationSignal))

                // API 28 and up use the context's main executor. Older versions post through a
                // Handler on the context's main looper, so both run the listener on the main
                // thread.
                val executor: Executor = if (Build.VERSION.SDK_INT >= 28) {
                    MainExecutors.mainExecutor(context)
                } else {
                    val handler = Handler(context.mainLooper)
                    HandlerExecutor(handler, 0)
                }

                val locationListener = LocationCallbackHelper(2, waiter)

                // API 30 and up hand the provider, signal, executor and listener to LocationApi30.
                // Older versions use a recent last known fix or request live updates below.
                if (Build.VERSION.SDK_INT >= 30) {
                    LocationApi30.getCurrentLocation(locationManager, provider, cancellationSignal, executor, locationListener)
                } else {
                    // A signal that is already cancelled throws here, before any location is read.
                    cancellationSignal.throwIfCanceled()
                    // The age is now minus the fix time converted from nanoseconds to
                    // milliseconds. For example, now at 50,000 ms and a fix at 45,000,000,000 ns
                    // gives 5,000 ms, which is under 10,000, so the fix is used.
                    val lastKnownLocation = locationManager.getLastKnownLocation(provider)
                    // A fix younger than ten seconds is delivered right away.
                    if (lastKnownLocation != null &&
                        SystemClock.elapsedRealtime() -
                        (lastKnownLocation.elapsedRealtimeNanos / 1000000L) <
                        10000L
                    ) {
                        // Even a cached fix goes through the executor, so the listener is not
                        // called inside this method.
                        executor.execute(LocationRunnable(20, locationListener, lastKnownLocation))
                    } else {
                        val listenerHelper = LocationListenerHelper(locationManager, executor, locationListener)
                        // Zero interval and zero distance accept updates as soon as any arrive.
                        // They are delivered on the main looper to the helper, which holds the
                        // executor and the listener.
                        locationManager.requestLocationUpdates(
                            provider,
                            0L,
                            0.0f,
                            listenerHelper,
                            Looper.getMainLooper(),
                        )
                        // Once the signal is cancelled, CancelRemover runs with the helper.
                        cancellationSignal.setOnCancelListener(CancelRemover(listenerHelper))
                        // Stop waiting for an update after 30 seconds.
                        synchronized(listenerHelper) {
                            // The done check and the timeout assignment happen under the helper's
                            // lock, so no timeout is posted for a helper already marked done.
                            if (!listenerHelper.done) {
                                val timeoutTask = TimeoutRunnable(7, listenerHelper)
                                listenerHelper.timeoutTask = timeoutTask
                                listenerHelper.handler.postDelayed(timeoutTask, 30000L)
                            }
                        }
                    }
                }
                // Whatever getResult returns goes to the caller. The suspended marker means the
                // value arrives later through the label-1 branch.
                return waiter.getResult()
            }
            2 -> {
                val activity = target as ProfileActivity
                val outcome: Any?
                if (label != 0) {
                    if (label != 1) {
                        ContinuationErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // A resumed call yields a UserProfile or a Failure wrapping the error, so both
                    // paths give handleProfileFailure the same kind of outcome.
                    outcome = try {
                        ResultHelper.throwOnFailure(result)
                        result as UserProfile
                    } catch (e: Throwable) {
                        Failure(e)
                    }
                } else {
                    ResultHelper.throwOnFailure(result)
                    val mobile = primaryArg as String
                    outcome = try {
                        val repository = activity.backendRepository
                        holder = null
                        label = 1
                        val updated = suspend { repository.updateProfile(sourceId, mobile) }.startCoroutineUninterceptedOrReturn(this)
                        if (updated === suspended) {
                            return suspended
                        }
                        // A result that came back without suspending is cast here. A wrong type is
                        // caught and also ends as a Failure.
                        updated as UserProfile
                    } catch (e: Throwable) {
                        Failure(e)
                    }
                }
                return handleProfileFailure(activity, outcome)
            }
            else -> {
                val dash = holder as VehicleDashboardActivity
                val vid = sourceId
                // routeLoading is cleared before each rethrow and again after a successful
                // applyRoute, so an error from loading or drawing does not leave it set.
                val loaded: Any? = if (label != 0) {
                    if (label != 1) {
                        ContinuationErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        ResultHelper.throwOnFailure(result)
                        result
                    } catch (e: Throwable) {
                        dash.routeLoading = false
                        throw e
                    }
                } else {
                    ResultHelper.throwOnFailure(result)
                    try {
                        // runWithTimeout bounds the history load at 25,000 ms. Its value is later
                        // cast to RouteSnapResult, which may be null, for applyRoute.
                        val loader = HistoryLoadCoroutine(dash, vid, null, 2)
                        label = 1
                        val value = KotlinHelpers.runWithTimeout(25000L, loader, this)
                        if (value === suspended) {
                            return suspended
                        }
                        value
                    } catch (e: Throwable) {
                        dash.routeLoading = false
                        throw e
                    }
                }
                try {
                    // In this case, target and primaryArg hold the day's route points and the
                    // pending route.
                    applyRoute(dash, vid, target as JSONArray?, primaryArg as PendingRoute?, loaded as RouteSnapResult?)
                } catch (e: Throwable) {
                    dash.routeLoading = false
                    throw e
                }
                dash.routeLoading = false
                return UnitValue.INSTANCE
            }
        }
    }

    /**
     * setBusy(false) runs first for both outcomes. Success shows a short toast and finishes the
     * activity. A Failure shows a long toast with the error message, or a fixed text when the
     * message is null, and leaves the activity open.
     */
    private fun handleProfileFailure(activity: ProfileActivity, value: Any?): Any? {
        activity.setBusy(false)
        if (value !is Failure) {
            Toast.makeText(activity, "Profile updated.", 0).show()
            activity.finish()
        }
        val exceptionOrNull = ResultUtils.exceptionOrNull(value)
        if (exceptionOrNull != null) {
            Toast.makeText(
                activity,
                exceptionOrNull.message ?: "Could not save your profile.",
                1,
            ).show()
        }
        return UnitValue.INSTANCE
    }

    private fun applyRoute(
        dash: VehicleDashboardActivity,
        vid: String,
        routePoints: JSONArray?,
        pendingRoute: PendingRoute?,
        snapResult: RouteSnapResult?,
    ) {
        // Results are dropped when the screen is closed or hidden, or now shows a different
        // vehicle than the one loaded, so a late response cannot draw over another vehicle.
        if (dash.screenClosed || !dash.screenVisible || vid != dash.vehicleId) return
        // Both null and Unavailable fall through to the plain-route fallback. Pending marks the road
        // route available without drawing anything.
        if (snapResult != null && snapResult != RouteSnapResult.Unavailable) {
            if (snapResult == RouteSnapResult.Pending) {
                dash.roadRouteAvailable = true
            } else {
                // Any other kind of RouteSnapResult throws.
                if (snapResult !is RouteSnapResult.Snapped) {
                    throw UnmatchedBranchException()
                }
                val routeDetails = snapResult.road
                val incomplete = routeDetails.incomplete
                val snappedIndices = routeDetails.snappedIndices
                val snappedUntil = routeDetails.snappedUntil
                val encodedPolyline = routeDetails.encodedPolyline
                dash.roadRouteAvailable = incomplete
                val view = dash.mapWebView
                // quote turns the polyline into a double-quoted, escaped literal that can be
                // placed inside the script text.
                val quotedPolyline = JSONObject.quote(encodedPolyline)
                val dayPoints = dash.todayRoutePoints
                val routeCoords = VehicleDashboardActivity.rawFixesJson(snappedUntil, dayPoints)
                // Indices are joined as an array literal; for example, 3, 7 and 12 become
                // [3,7,12]. The script receives the quoted polyline, the fixes from rawFixesJson
                // and this array.
                val indicesJs = ListUtils.joinToString(snappedIndices, ",", "[", "]", null, 56)
                view.evaluateJavascript("setRoadRoute($quotedPolyline, $routeCoords, $indicesJs)", null)
                VehicleDashboardActivity.applyRoadRoute(dash, encodedPolyline, VehicleDashboardActivity.rawPointsAfter(snappedUntil, dayPoints), snappedIndices)
                dash.showingRoadRoute = true
            }
            return
        }
        // Without a road route, retry in five minutes and fall back to the plain route.
        dash.roadRouteRetryAt = SystemClock.elapsedRealtime() + 300000L
        dash.roadRouteAvailable = false
        // The flag is read once. When routePoints and pendingRoute are both present, both redraws
        // run, even though the first one clears showingRoadRoute.
        val wasShowingRoadRoute = dash.showingRoadRoute
        // Nothing is redrawn when the road route was not showing.
        if (wasShowingRoadRoute && routePoints != null) {
            dash.mapWebView.evaluateJavascript("setTodayRoute($routePoints)", null)
            dash.showingRoadRoute = false
        }
        if (wasShowingRoadRoute && pendingRoute != null) {
            dash.showTodayRoute(pendingRoute.title, pendingRoute.stops)
            dash.showingRoadRoute = false
        }
    }
}
