/*
 * A corner size that ignores the shape bounds and returns the value given at construction, with
 * equality and hashing based on that one size.
 */
package unnamed;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class FixedCornerSize implements CornerSize {
    public final float size;

    public FixedCornerSize(float size) {
        this.size = size;
    }

    @Override
    public final float getCornerSize(RectF rectF) {
        // The rect is not read, so the corner keeps the same size whatever the bounds are.
        return this.size;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FixedCornerSize)) {
            return false;
        }
        FixedCornerSize fixedCornerSize = (FixedCornerSize) other;
        // Compared with ==, so a NaN size equals only the same instance, through the identity
        // check above.
        if (this.size == fixedCornerSize.size) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        FixedCornerSize fixedCornerSize = this;
        Float valueOf = Float.valueOf(fixedCornerSize.size);
        return Arrays.hashCode(new Object[]{valueOf});
    }
}
