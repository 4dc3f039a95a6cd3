package app.oblanex;

import internal.Lazy;

/**
 * Holds the extractor and the lazily built downloader side of the asset-pack manager.
 */
public final class AssetPackManagerImpl {

    public final AssetPackExtractorImpl extractor;

    public final Lazy lazyDependency;

    public AssetPackManagerImpl(AssetPackExtractorImpl extractor, Lazy lazyDependency) {
        this.extractor = extractor;
        this.lazyDependency = lazyDependency;
    }
}
