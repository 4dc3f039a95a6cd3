package app.oblanex;

/**
 * Marker type: the providers only cast to it and pass it on.
 */
public interface PackStateManager {
}
