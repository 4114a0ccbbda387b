/*
 * Continuation frame for FileSyncWriter.writeToFile, keeping its two stream locals and a label
 * across a suspension; on resume it stores the result and calls writeToFile again with itself as
 * the frame.
 */
package unnamed;

import java.io.FileOutputStream;

public final class FileWriteContinuation extends SuspendFrame {
    public FileOutputStream syncStream;
    public final FileSyncWriter owner;
    public Object result;
    public FileOutputStream stream;
    public int label;

    public FileWriteContinuation(FileSyncWriter fileSyncWriter, SuspendFrame continuation) {
        super(continuation);
        this.owner = fileSyncWriter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The OR sets only the top bit of label, so any lower bits already stored in it are kept.
        this.label |= Integer.MIN_VALUE;
        return this.owner.writeToFile(null, this);
    }
}
