package internal;

/**
 * Wraps a provider so that its get() runs at most once; the first value, null included, is
 * cached and the provider is dropped.
 */
public final class LazyFactory<T> implements Lazy<T>, Provider<T> {

    private static final Object UNSET = new Object();

    private volatile Provider<? extends T> provider;

    private volatile Object value = UNSET;

    private LazyFactory(Provider<? extends T> provider) {
        this.provider = provider;
    }

    @SuppressWarnings("unchecked")
    public static <T> Lazy<T> lazy(Provider<? extends T> provider) {
        if (provider == null) {
            throw new NullPointerException("provider");
        }
        // An already memoized provider is returned as it is, so it is never wrapped twice.
        if (provider instanceof LazyFactory) {
            return (Lazy<T>) provider;
        }
        return new LazyFactory<T>(provider);
    }

    public static <T> Lazy<T> create(Provider<? extends T> provider) {
        return lazy(provider);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Object result = this.value;
        if (result == UNSET) {
            synchronized (this) {
                result = this.value;
                if (result == UNSET) {
                    result = this.provider.get();
                    this.value = result;
                    this.provider = null;
                }
            }
        }
        return (T) result;
    }
}
