package unnamed;

import kotlin.jvm.functions.Function1;

/** The PIN dots: a filled dot for each digit typed, an empty one for each still to type. */
public final class DotsFormatter implements Function1<Object, CharSequence> {
    public final int filled;

    public DotsFormatter(int filled) {
        this.filled = filled;
    }

    @Override
    public final CharSequence invoke(Object index) {
        return ((Integer) index) < filled ? "\u25cf" : "\u25cb";
    }
}
