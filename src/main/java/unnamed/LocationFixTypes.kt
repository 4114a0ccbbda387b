package unnamed

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.function.Consumer
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

/*
 * The names MultiTaskSuspendLambda's case 1 uses: a wait for one location fix (androidx
 * LocationManagerCompat.getCurrentLocation written out), resumed by whichever source answers
 * first: the platform's single-fix request, a recent last-known fix, the next update, or null after
 * the timeout. The Int each constructor takes first is a kind that is not kept.
 */

/** The owner the lambda is created for (gms maps LocationSource). */
typealias LocationSource = com.google.android.gms.maps.LocationSource

/** A one-shot wait its listener resumes; cancelling the caller's job runs the cancel handler. */
class CancellableResult(mode: Int, private val delegate: Continuation2<Any?>) {
    private var outcome: Any? = Pending
    private var suspended = false
    private var cancelHandler: ((Throwable?) -> Unit)? = null
    private var jobHandle: DisposableHandle? = null

    @OptIn(InternalCoroutinesApi::class)
    fun initCancellability() {
        jobHandle = delegate.context[Job]?.invokeOnCompletion(onCancelling = true, invokeImmediately = true) { cause ->
            if (cause != null) cancel(cause)
        }
    }

    fun invokeOnCancellation(handler: (Throwable?) -> Unit) {
        cancelHandler = handler
    }

    /** The value if it has arrived, else COROUTINE_SUSPENDED (the value then resumes the caller). */
    fun getResult(): Any? {
        val value = synchronized(this) {
            if (outcome === Pending) {
                suspended = true
                return CoroutineSingletons.COROUTINE_SUSPENDED
            }
            outcome
        }
        if (value is Failure) throw value.exception
        return value
    }

    fun resume(value: Any?) = complete(value)

    private fun cancel(cause: Throwable) {
        if (complete(Failure(cause as? CancellationException ?: CancellationException(cause.message)))) {
            cancelHandler?.invoke(cause)
        }
    }

    /** Stores the first outcome only; returns whether this one was it. */
    private fun complete(value: Any?): Boolean {
        val resumeNow = synchronized(this) {
            if (outcome !== Pending) return false
            outcome = value
            suspended
        }
        jobHandle?.dispose()
        if (resumeNow) {
            delegate.resumeWith(if (value is Failure) Result.failure(value.exception) else Result.success(value))
        }
        return true
    }

    private object Pending
}

/** Cancels the platform request when the wait is cancelled. */
class CancelListener(private val signal: CancellationSignal) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        signal.cancel()
    }
}

/** The context's main-thread executor. */
object MainExecutors {
    fun mainExecutor(context: Context): Executor = ContextCompat.getMainExecutor(context)
}

/** Runs tasks on a Handler's thread. */
class HandlerExecutor(private val handler: Handler, kind: Int) : Executor {
    override fun execute(command: Runnable) {
        if (!handler.post(command)) throw RejectedExecutionException("$handler is shutting down")
    }
}

/** Hands the fix, or null when none came, to the wait. */
class LocationCallbackHelper(kind: Int, private val waiter: CancellableResult) : Consumer<Location?> {
    override fun accept(location: Location?) {
        waiter.resume(location)
    }
}

/** The platform's single-fix request (API 30 and up). */
object LocationApi30 {
    fun getCurrentLocation(
        locationManager: LocationManager,
        provider: String,
        signal: CancellationSignal,
        executor: Executor,
        listener: LocationCallbackHelper,
    ) {
        locationManager.getCurrentLocation(provider, signal, executor, listener)
    }
}

/** Delivers a fix to the listener. */
class LocationRunnable(kind: Int, private val listener: LocationCallbackHelper, private val location: Location?) : Runnable {
    override fun run() {
        listener.accept(location)
    }
}

/** Takes the next update (or null when the provider is off or the timeout fires), once, then stops listening. */
class LocationListenerHelper(
    private val locationManager: LocationManager,
    private val executor: Executor,
    private val listener: LocationCallbackHelper,
) : LocationListener {
    val handler = Handler(Looper.getMainLooper())
    var done = false
    var timeoutTask: Runnable? = null

    override fun onLocationChanged(location: Location) {
        deliver(location)
    }

    override fun onProviderDisabled(provider: String) {
        deliver(null)
    }

    fun deliver(location: Location?) {
        if (!stop()) return
        executor.execute(LocationRunnable(20, listener, location))
    }

    /** Stops listening; returns false if it had already stopped. */
    fun stop(): Boolean {
        synchronized(this) {
            if (done) return false
            done = true
        }
        locationManager.removeUpdates(this)
        timeoutTask?.let { handler.removeCallbacks(it) }
        return true
    }
}

/** Stops listening when the request is cancelled. */
class CancelRemover(private val helper: LocationListenerHelper) : CancellationSignal.OnCancelListener {
    override fun onCancel() {
        helper.stop()
    }
}

/** Ends the wait with no fix. */
class TimeoutRunnable(kind: Int, private val helper: LocationListenerHelper) : Runnable {
    override fun run() {
        helper.deliver(null)
    }
}
