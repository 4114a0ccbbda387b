package unnamed

import java.io.Closeable
import java.io.File
import java.io.FilterOutputStream
import java.io.ObjectOutputStream
import java.io.OutputStream
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.withContext

/*
 * The names the DataStore copies (DataStoreEmitter, DataStoreInitializer, FileSyncWriter,
 * TrackSyncCoroutine, ResultCoroutine, StateSuspendSource, StateUpdateCoroutine, GuardedCollector
 * and SuspendBlock's cases 0, 1, 2, 4 and 10) use, with the members they call. Where a copy calls
 * a suspend function in its compiled form, the function takes the caller's frame last and returns
 * COROUTINE_SUSPENDED or its result.
 */

/** A DataStore's state: data, a read failure, a final failure or not yet read. */
interface StoreState

/** Data read from the store, with its hash and the version it was read at. */
class Request(val value: Any?, val hash: Int, val version: Int) : StoreState

/** Reading the store failed; the failure is thrown to whoever collects the data. */
class FailedState(val failure: Throwable, val version: Int) : StoreState

/** The store has failed for good. */
class FailureState : StoreState

/** The store has not been read yet. */
object UninitializedState : StoreState

/** A collector in both forms: the compiled emit (frame last) and the suspend collect. Implement one. */
interface ValueCollector {
    fun emit(value: Any?, continuation: Continuation2<Any?>?): Any? =
        suspend { collect(value) }.startCoroutineUninterceptedOrReturn(continuation!!)

    suspend fun collect(value: Any?) {
        suspendCoroutineUninterceptedOrReturn<Any?> { emit(value, it) }
    }
}

/** The frame of DataStoreEmitter.emit: a resume runs emit again from its label. */
class EmitContinuation(private val owner: DataStoreEmitter, completion: Continuation2<Any?>?) : SuspendFrame(completion) {
    @JvmField
    var label = 0

    @JvmField
    var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.emit(null, this)
    }
}

/** A preferences store as its compiled code reaches it: the cached state and a reload. */
interface PreferenceStore {
    val cache: StateCache

    /** Reads the stored data into the cache (compiled form). */
    fun reload(force: Boolean, continuation: Continuation2<Any?>?): Any?

    interface StateCache {
        fun current(): Any?
    }

    companion object {
        fun reload(store: PreferenceStore, force: Boolean, continuation: Continuation2<Any?>?): Any? =
            store.reload(force, continuation)
    }
}

/** Ends a collection early once the collector has what it needs (kotlinx's AbortFlowException). */
class ChainAbortException(val owner: Any) : CancellationException("Flow was aborted, no more elements needed")

/** A flag a collector sets once its condition has been met. */
open class CompletionFlag {
    var matched = false

    open val isSet: Boolean
        get() = matched
}

/** The flag initialization sets when it has finished. */
class BooleanHolder : CompletionFlag() {
    var value = false

    override val isSet: Boolean
        get() = value
}

/** A value captured by a lambda and written by it (kotlin's Ref.ObjectRef). */
class ValueHolder {
    var data: Any? = null
}

/** Where initialization writes its updated data. */
interface DataRepository {
    suspend fun writeData(value: Any?, flag: Boolean)
}

/** The store the initialization and read copies work on. */
interface AuthRepository : DataRepository {
    suspend fun readRequest(flag: Boolean): Request

    fun versionSource(): VersionSource

    suspend fun loadState(signedIn: Boolean): Any?

    fun settings(): Settings

    suspend fun fetchStatus(): Any?

    interface VersionSource {
        fun currentVersion(): Int
    }

    interface Settings {
        fun selectedId(): Int
    }
}

/** The steps run once at initialization, and a producer's compiled body. */
abstract class ChannelHolder {
    var steps: List<suspend (DataStoreInitializer<Any?>) -> Unit>? = null

    abstract fun produce(continuation: ContinuationBase): Any?
}

/** The number of thread-context elements in [context] (what a collector captures to restore them). */
fun captureThreadContext(context: CoroutineContext): Any? =
    context.fold(0) { count, element -> if (element is ThreadContextElement<*>) count + 1 else count }

/** Runs [block] with [value] in [context]; with the caller's dispatcher it is not redispatched. */
suspend fun runUndispatched(context: CoroutineContext, value: Any?, countOrElement: Any?, block: suspend (Any?) -> Any?): Any? =
    withContext(context) { block(value) }

/** A store file; a closed scope takes no more writes. */
open class FileWriteScope(val file: File) {
    val closed = AtomicBoolean(false)
}

/** Closes a stream after a block, keeping the block's failure as the one thrown. */
object Closeables {
    fun closeFinally(closeable: Closeable?, cause: Throwable?) {
        if (closeable == null) return
        if (cause == null) {
            closeable.close()
        } else {
            try {
                closeable.close()
            } catch (closeFailure: Throwable) {
                cause.addSuppressed(closeFailure)
            }
        }
    }
}

/** Writes a stored value to a stream. */
object Serialization {
    fun writeTo(value: Any?, out: OutputStream) {
        val objects = ObjectOutputStream(out)
        objects.writeObject(value)
        objects.flush()
    }
}

/** A stream the serializer writes through but cannot close; the writer closes the file itself. */
class UncloseableOutputStream(out: OutputStream) : FilterOutputStream(out) {
    override fun write(b: ByteArray, off: Int, len: Int) {
        out.write(b, off, len)
    }

    override fun close() {
        flush()
    }
}

/** Mutable preferences: a copy of the values, and a flag that freezes them. */
class MutablePreferences(private val values: MutableMap<Any?, Any?>, frozen: Boolean) {
    /** The frozen flag; its flag is an AtomicBoolean. */
    val frozen = FrozenFlag(frozen)

    fun asMap(): Map<Any?, Any?> = Collections.unmodifiableMap(values)

    class FrozenFlag(frozen: Boolean) {
        val flag: Any? = AtomicBoolean(frozen)
    }
}

/** The api initialization steps update the data through. */
interface InitializerApi

/** Runs a store's migrations at initialization. */
object MigrationRunner {
    /** Runs each migration step against [api] in order (compiled form). */
    fun runMigrations(migrations: List<*>, api: InitializerApi, continuation: Continuation): Any? =
        suspend {
            for (migration in migrations) {
                @Suppress("UNCHECKED_CAST")
                (migration as suspend (InitializerApi) -> Unit)(api)
            }
        }.startCoroutineUninterceptedOrReturn(continuation)
}

/** A store that handles its queued update messages one at a time. */
abstract class DataStoreImpl {
    /** Handles one message (compiled form). */
    abstract fun handleUpdate(message: UpdateMessage, continuation: Continuation): Any?

    companion object {
        fun handleUpdate(store: DataStoreImpl, message: UpdateMessage, continuation: Continuation): Any? =
            store.handleUpdate(message, continuation)
    }
}

/** A message queued for a store. */
interface UpdateMessage

/** A store edited from Java: edits may not nest on one thread. */
abstract class JavaDataStorage {
    val inEdit = ThreadLocal<Boolean?>()

    abstract val store: Store

    interface Store {
        /** Applies [transform] to the stored data (compiled form). */
        fun updateData(transform: TransformBlock, continuation: Continuation): Any?
    }
}

/** The caller's edit of a mutable copy of the preferences. */
interface EditCallback

/** The edit step of an update: the callback that changes the copy. */
class EditBlock(val callback: EditCallback, completion: Continuation?, kind: Int)

/** The transform an update applies: copy the preferences, run the edit step, return the copy. */
class TransformBlock(val edit: EditBlock, completion: Continuation?, kind: Int)

/** A preferences snapshot. */
interface Preferences

/** A collector emit in compiled form. */
interface ValueEmitter {
    fun emit(item: Any?, continuation: Continuation): Any?
}
