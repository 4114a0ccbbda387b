package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.intercepted as kotlinIntercepted

/*
 * The base of the hand-written coroutine code: the frames and suspend lambdas written out as state
 * machines (label, invokeSuspend, create, `this` passed as the continuation). It does what compiled
 * suspend code does, so these classes run beside kotlinx and real suspend functions:
 * - invokeSuspend runs the machine from its label. Anything it returns other than
 *   COROUTINE_SUSPENDED, or anything it throws, finishes the frame, and its completion resumes with
 *   that outcome.
 * - A resume goes through the context's ContinuationInterceptor (the dispatcher), so after
 *   withContext(Dispatchers.IO) a frame of a lifecycleScope coroutine goes on on the main thread.
 * - The machine gets a failed result as a Failure; ResultUtils.throwOnFailure rethrows it.
 * A Kotlin machine calls a real suspend function with the bridge
 * `suspend { repository.call(a) }.startCoroutineUninterceptedOrReturn(this)`
 * (kotlin.coroutines.intrinsics): the value, or COROUTINE_SUSPENDED and a later resume of `this`.
 * Java passes `this` as the last argument.
 */

typealias Continuation = kotlin.coroutines.Continuation<Any?>
typealias Continuation2<T> = kotlin.coroutines.Continuation<T>
typealias TwoArgFunction = Function2<Any?, Any?, Any?>
typealias ResultSource = kotlinx.coroutines.CoroutineScope
typealias BaseContinuation = SuspendFrame
typealias CoroutineMarker = CoroutineSingletons
typealias KotlinUnit = UnitValue
typealias ResultFailure = Failure
typealias ResultUtils = Results
typealias ResultHelper = Results
typealias ErrorUtils = ContinuationErrors
typealias UnmatchedBranchException = NoWhenBranchMatchedException

object CoroutineSingletons {
    @JvmField
    val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}

object UnitValue {
    @JvmField
    val INSTANCE: Unit = Unit
}

object ContinuationTools {
    /** The continuation to resume so that the frame runs on its dispatcher. */
    @JvmStatic
    fun <T> intercepted(continuation: Continuation2<T>): Continuation2<T> {
        @Suppress("UNCHECKED_CAST")
        return (continuation as? SuspendFrame)?.intercepted() as Continuation2<T>? ?: continuation.kotlinIntercepted()
    }
}

abstract class SuspendFrame(@JvmField val completion: Continuation2<Any?>?) : Continuation2<Any?> {
    private var intercepted: Continuation2<Any?>? = null

    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    abstract fun invokeSuspend(result: Any?): Any?

    fun intercepted(): Continuation2<Any?> = intercepted
        ?: (context[ContinuationInterceptor]?.interceptContinuation(Step(this)) ?: Step(this)).also { intercepted = it }

    override fun resumeWith(result: Result<Any?>) = intercepted().resumeWith(result)

    /** Runs this frame and then each finished frame's completion, as compiled frames do. */
    private fun run(result: Result<Any?>) {
        var frame = this
        var param: Any? = result.fold({ it }, { Failure(it) })
        while (true) {
            val outcome = try {
                frame.invokeSuspend(param).also { if (it === CoroutineSingletons.COROUTINE_SUSPENDED) return }
            } catch (e: Throwable) {
                Failure(e)
            }
            frame.releaseIntercepted()
            val completion = frame.completion!!
            if (completion !is SuspendFrame) {
                completion.resumeWith(if (outcome is Failure) Result.failure(outcome.exception) else Result.success(outcome))
                return
            }
            frame = completion
            param = outcome
        }
    }

    private fun releaseIntercepted() {
        val it = intercepted
        if (it != null && it !is Step) context[ContinuationInterceptor]?.releaseInterceptedContinuation(it)
        intercepted = null
    }

    /** What the dispatcher runs: the frame itself, without going through the dispatcher again. */
    private class Step(val frame: SuspendFrame) : Continuation2<Any?> {
        override val context: CoroutineContext get() = frame.context
        override fun resumeWith(result: Result<Any?>) = frame.run(result)
    }
}

/** A suspend lambda: invoke(receiver, completion) runs create(completion, receiver).invokeSuspend(Unit). */
abstract class CoroutineLambda(@JvmField val arity: Int, completion: Continuation2<Any?>?) : SuspendFrame(completion) {
    open fun create(completion: Continuation2<Any?>?, value: Any?): Continuation2<Any?> =
        throw UnsupportedOperationException("create(Continuation, Any?) has not been overridden")
}

/** The same as CoroutineLambda for lambdas whose create takes a completion that is never null. */
abstract class SuspendLambda(@JvmField val arity: Int, completion: Continuation?) : SuspendFrame(completion) {
    open fun create(completion: Continuation, value: Any?): Continuation =
        throw UnsupportedOperationException("create(Continuation, Any?) has not been overridden")
}

abstract class ContinuationBase(completion: Continuation2<Any?>?) : SuspendFrame(completion)
