/*
 * Parses text to a Double, returning null instead of throwing when unparsable.
 */
package unnamed;

import kotlin.text.StringsKt;

public final class DoubleParser {
    private DoubleParser() {
    }

    public static Double toDoubleOrNull(String text) {
        return StringsKt.toDoubleOrNull(text);
    }
}
