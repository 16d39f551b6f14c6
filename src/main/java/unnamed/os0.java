package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** The Kotlin null checks under their short names; each hands on to Intrinsics. */
public final class os0 {
    private os0() {
    }

    public static void a() {
        Intrinsics.throwNpe();
    }

    public static void a(Object value, String expression) {
        Intrinsics.checkExpressionValueIsNotNull(value, expression);
    }

    public static void b(Object value, String name) {
        Intrinsics.checkParameterIsNotNull(value, name);
    }
}
