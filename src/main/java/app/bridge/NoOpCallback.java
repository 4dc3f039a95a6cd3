package app.bridge;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class NoOpCallback implements Function1, Function2 {

    /**
     * Two separate instances: invoke(first) always returns ":" and invoke(first, second) always
     * returns Unit, ignoring their arguments.
     */
    public static final NoOpCallback INSTANCE = new NoOpCallback();
    public static final NoOpCallback SEPARATOR = new NoOpCallback();

    @Override
    public Object invoke(Object first) {
        return ":";
    }

    @Override
    public Object invoke(Object first, Object second) {
        return kotlin.Unit.INSTANCE;
    }
}
