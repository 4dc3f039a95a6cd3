package util;

/**
 * Marker for the pack configuration a CacheProvider is built with.
 */
public interface PackConfig {
}
