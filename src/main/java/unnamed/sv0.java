package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class sv0 extends BasePendingResult {

    public final Status status;

    public sv0(Status status) {
        super(null);
        this.status = status;
    }

    /**
     * Returns the status fixed at construction, whatever status is passed in.
     */
    @Override
    public final ApiResult b(Status status) {
        return this.status;
    }
}
