/*
 * Writes one serialized value to a file and forces it to storage. It opens a FileOutputStream, has
 * Serialization.writeTo write through a wrapper around it, syncs the descriptor and then closes
 * the stream. The resumable frame keeps both stream references so a resumed call can still sync
 * and close. Any failure on the way closes the stream before the error is rethrown.
 */
package unnamed

import java.io.File
import java.io.FileOutputStream

class FileSyncWriter(file: File) : FileWriteScope(file) {

    fun writeToFile(value: Any?, continuation: BaseContinuation?): Any? {
        val frame = if (continuation is FileWriteContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
            continuation.label -= Int.MIN_VALUE
            continuation
        } else {
            FileWriteContinuation(this, continuation)
        }
        val frameResult = frame.result
        val fileOutputStream: FileOutputStream?
        val syncStream: FileOutputStream?
        if (frame.label != 0) {
            if (frame.label != 1) {
                ContinuationErrors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            syncStream = frame.syncStream
            fileOutputStream = frame.stream
            try {
                ResultHelper.throwOnFailure(frameResult)
            } catch (th: Throwable) {
                closeAndRethrow(fileOutputStream, th)
            }
        } else {
            ResultHelper.throwOnFailure(frameResult)
            // Writing is refused once the scope's closed flag is set, before any file is opened.
            if (closed.get()) {
                ContinuationErrors.illegalState("This scope has already been closed.")
                return null
            }
            syncStream = FileOutputStream(file)
            fileOutputStream = syncStream
            try {
                val output = UncloseableOutputStream(syncStream)
                // Both stream fields are saved before label becomes 1, so a resumed call can
                // restore them from the frame.
                frame.stream = syncStream
                frame.syncStream = syncStream
                frame.label = 1
                Serialization.writeTo(value, output)
            } catch (th: Throwable) {
                closeAndRethrow(fileOutputStream, th)
            }
        }
        // Flush the written bytes to the device before closing.
        try {
            // The raw stream's descriptor is synced; the serializer only ever saw the wrapper.
            syncStream!!.fd.sync()
        } catch (th: Throwable) {
            closeAndRethrow(fileOutputStream, th)
        }
        Closeables.closeFinally(fileOutputStream, null)
        return UnitValue.INSTANCE
    }

    /**
     * Closes the stream with the error passed to closeFinally as context, and then the original
     * error propagates from the throw.
     */
    private fun closeAndRethrow(stream: FileOutputStream?, error: Throwable): Nothing {
        try {
            throw error
        } finally {
            Closeables.closeFinally(stream, error)
        }
    }
}
