package internal;

/**
 * Supplies a value of type T; each implementation decides whether get() builds a new value.
 */
public interface Provider<T> {
    T get();
}
