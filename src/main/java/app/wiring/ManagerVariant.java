package app.wiring;

/**
 * Overload marker: selects the manager constructor of AssetPackProviderFactory.
 */
public final class ManagerVariant {
}
