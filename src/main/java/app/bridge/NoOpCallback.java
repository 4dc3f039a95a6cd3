package app.bridge;

import m8.l_2;
import m8.p_2;

import n8.f;

public final class NoOpCallback extends f implements l_2, p_2 {

    /**
     * Two separate instances: c always returns ":" and a always returns e8.f.a, ignoring their
     * arguments.
     */
    public static final NoOpCallback INSTANCE = new NoOpCallback();
    public static final NoOpCallback SEPARATOR = new NoOpCallback();

    @Override
    public Object c(Object first) {
        return ":";
    }

    @Override
    public Object a(Object first, Object second) {
        return e8.f.a;
    }
}
