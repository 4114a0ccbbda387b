package unnamed

import kotlinx.coroutines.sync.Mutex as SegmentList

/** Applies transforms to the held data while initialization is still in progress. */
class DataStoreInitializer<T>(
    val dataStore: SegmentList,
    val initializer: CompletionFlag,
    val dataHolder: ValueHolder,
    val mutex: DataRepository,
) {

    @Suppress("UNCHECKED_CAST")
    suspend fun updateData(transform: suspend (t: T) -> T): T {
        // Released in finally, including when the check fails or transform throws.
        dataStore.lock()
        try {
            // Updates are allowed only before initialization completes.
            if (initializer.isSet) {
                throw IllegalStateException(
                    "InitializerApi.updateData should not be called after initialization is" +
                        " complete."
                )
            }
            val currentData = dataHolder.data as T
            val newData = transform(currentData)

            // Persist only when the transform changed the data; otherwise avoid a disk write.
            if (newData != dataHolder.data) {
                // If writeData throws, the held data stays unchanged.
                mutex.writeData(newData, false)
                dataHolder.data = newData
            }

            return dataHolder.data as T
        } finally {
            dataStore.unlock(null)
        }
    }
}
