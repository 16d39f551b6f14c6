package unnamed;

import kotlin.text.StringsKt;

/** Kotlin's contains with its default-argument shape (mask 2: ignoreCase as given). */
public final class TextSearch {
    private TextSearch() {
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.contains(text, other, ignoreCase);
    }
}
