/*
 * A Play services pending result that hands back one Status, fixed at construction, whenever a
 * failed result is needed.
 */
package unnamed;

import android.os.Looper;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class StatusPendingResult extends BasePendingResult {

    /**
     * Can serve directly as the Result, because Status implements Result.
     */
    public final Status status;

    public StatusPendingResult(Status status) {
        super((Looper) null);
        this.status = status;
    }

    /**
     * Returns the status fixed at construction, whatever status is passed in.
     */
    @Override
    public final Result createFailedResult(Status status) {
        return this.status;
    }
}
