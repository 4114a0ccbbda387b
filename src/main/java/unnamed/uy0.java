package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class uy0 {
    private uy0() {
    }

    public static int h(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
