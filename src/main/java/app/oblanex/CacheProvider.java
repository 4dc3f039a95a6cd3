package app.oblanex;

import internal.Lazy;

/**
 * Holds what the extraction cache works with: extractor, session state, pack manager, executor,
 * progress tracker and pack configuration.
 */
public final class CacheProvider {

    public final AssetPackExtractorImpl extractor;

    public final Lazy sessionState;

    public final PackManager packManager;

    public final Lazy executor;

    public final ModuleProgressTracker progressTracker;

    public final util.PackConfig packConfig;

    public CacheProvider(AssetPackExtractorImpl extractor, Lazy sessionState, PackManager packManager, Lazy executor, ModuleProgressTracker progressTracker, util.PackConfig packConfig) {
        this.extractor = extractor;
        this.sessionState = sessionState;
        this.packManager = packManager;
        this.executor = executor;
        this.progressTracker = progressTracker;
        this.packConfig = packConfig;
    }
}
