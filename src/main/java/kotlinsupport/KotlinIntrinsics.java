package kotlinsupport;

import kotlin.jvm.internal.Intrinsics;

/**
 * The null and equality checks that compiled Kotlin code makes, named as the Java files of the app
 * call them. Each one hands on to Kotlin's own Intrinsics, so the messages and exception types are
 * the ones Kotlin code throws.
 */
public final class KotlinIntrinsics {
    private KotlinIntrinsics() {
    }

    public static void checkNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }

    /**
     * Throws for a lateinit property that was read before it was set. Callers write
     * {@code throw null;} after it only to tell the compiler that the branch ends here.
     */
    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    /**
     * The expression text comes first here; Kotlin takes the value first.
     */
    public static void checkExpression(String expression, Object value) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /**
     * The parameter name comes first here; Kotlin takes the value first.
     */
    public static void checkParameter(String paramName, Object value) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
