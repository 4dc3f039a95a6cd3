package app.inject;

/**
 * The provider type under the name the asset-pack providers use.
 */
public interface ValueProvider<T> extends internal.Provider<T> {
}
