/*
 * Static Java entry points to kotlin.text helpers: a blank check, a whitespace trim, and a trim of
 * one given character from the end.
 */
package unnamed;

import kotlin.text.StringsKt;

/** kotlin.text string helpers. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static String trimEnd(String text, char trimmed) {
        // The char is wrapped in a one-element array for kotlin's vararg trimEnd, which strips
        // every trailing copy, so "12.500" with '0' gives "12.5".
        return StringsKt.trimEnd(text, new char[]{trimmed});
    }
}
