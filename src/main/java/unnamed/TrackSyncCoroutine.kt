/*
 * Reads the stored request value, runs any queued setup steps against it once, marks setup done
 * under the lock, and returns a Request built from the value.
 */
package unnamed

import kotlinx.coroutines.sync.Mutex as UpdateLock

suspend fun trackSync(repository: AuthRepository, config: ChannelHolder): Request {
    val lock = UpdateLock()
    val done = BooleanHolder()
    val scale = ValueHolder()

    val start = repository.readRequest(true)
    scale.data = start.value

    val emitter = DataStoreInitializer<Any?>(lock, done, scale, repository)

    // The steps list is cleared after running, so a second call with this config runs none.
    config.steps?.forEach { step -> step(emitter) }
    config.steps = null

    // Mark initialization as finished while holding the lock
    lock.lock()
    try {
        done.value = true
    } finally {
        lock.unlock(null)
    }

    val executor = scale.data
    val hash = executor?.hashCode() ?: 0
    val exec = repository.versionSource()
    return Request(executor, hash, exec.currentVersion())
}
