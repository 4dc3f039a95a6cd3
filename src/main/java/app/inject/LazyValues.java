/*
 * Builds memoized Lazy values from ValueProviders by handing them to LazyFactory.
 */
package app.inject;

import internal.Lazy;
import internal.LazyFactory;

public final class LazyValues {

    // The same memoizer as internal.LazyFactory.lazy.
    public static <T> Lazy<T> of(ValueProvider<? extends T> provider) {
        return LazyFactory.lazy(provider);
    }
}
