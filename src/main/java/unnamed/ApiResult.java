package unnamed;

import com.google.android.gms.common.api.Result;

/** The result of a Play services API call (gms Result). */
public interface ApiResult extends Result {
}
