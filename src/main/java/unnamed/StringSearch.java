package unnamed;

import kotlin.text.StringsKt;

/** Kotlin's indexOf with its default-argument shape. */
public final class StringSearch {
    private StringSearch() {
    }

    public static int indexOf(CharSequence text, String string, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.indexOf(text, string, startIndex, ignoreCase);
    }
}
