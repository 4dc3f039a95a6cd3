package app.oblanex;

/**
 * A provider that always gives the value it was built with.
 */
public final class ConstantProvider implements internal.Provider<Object> {

    public final Object value;

    public ConstantProvider(Object value) {
        this.value = value;
    }

    @Override
    public final Object get() {
        return this.value;
    }
}
