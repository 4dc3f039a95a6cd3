package app.selection;

/**
 * Overload marker: selects the extractor constructor of AssetPackProviderFactory.
 */
public final class ExtractorVariant {
}
