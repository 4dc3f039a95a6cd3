/*
 * Builds one of two objects, chosen by the constructor that created the instance, and pulls every
 * dependency from its stored providers on each get call. The field names fit the first
 * constructor. The second constructor stores different dependencies in the same fields, and get
 * reads them back under other casts, such as a subdirectory string from httpProvider.
 */
package app.oblanex;

import android.content.Context;

import java.io.File;
import java.util.concurrent.Executor;

// Variant 0 builds a CacheProvider, variant 1 a LocalTestingService rooted in the external files directory
public final class ExtractionRunnerProvider implements internal.Provider {
    public final int variant;
    public final internal.Provider pathProvider;
    public final internal.Provider sessionProvider;
    public final internal.Provider queueProvider;
    public final internal.Provider executorProvider;
    public final internal.Provider configProvider;
    public final internal.Provider httpProvider;

    public ExtractionRunnerProvider(internal.Provider<AssetPackExtractorImpl> pathProvider, internal.Provider<SessionStateProvider> sessionProvider, internal.Provider<PackManager> queueProvider, internal.Provider<Executor> executorProvider, internal.Provider<ModuleProgressTracker> configProvider, internal.Provider<util.PackConfig> httpProvider) {
        this.variant = 0;
        this.pathProvider = pathProvider;
        this.sessionProvider = sessionProvider;
        this.queueProvider = queueProvider;
        this.executorProvider = executorProvider;
        this.configProvider = configProvider;
        this.httpProvider = httpProvider;
    }

    /**
     * The variant argument is ignored; this constructor always sets variant to 1.
     */
    public ExtractionRunnerProvider(internal.Provider httpProvider, internal.Provider sessionProvider, internal.Provider configProvider, internal.Provider executorProvider, internal.Provider queueProvider, internal.Provider pathProvider, int variant) {
        this.variant = 1;
        this.httpProvider = httpProvider;
        this.sessionProvider = sessionProvider;
        this.configProvider = configProvider;
        this.executorProvider = executorProvider;
        this.queueProvider = queueProvider;
        this.pathProvider = pathProvider;
    }

    @Override
    public final Object get() {
        // Any nonzero variant takes this branch, although the constructors only ever set 0 or 1.
        if (this.variant != 0) {
            String subdirectory = (String) this.httpProvider.get();
            Object storage = this.sessionProvider.get();
            Object tracker = this.configProvider.get();
            // Here executorProvider must be a ContextProvider, or the cast throws
            // ClassCastException.
            Context context = ((ContextProvider) this.executorProvider).get();
            Object stateManager = this.queueProvider.get();
            // pathProvider is passed on wrapped in a Lazy rather than resolved here.
            internal.Lazy lazy = internal.LazyFactory.create(this.pathProvider);
            Object shared = LocalTestingService.shared;
            PackStorage packStorage = (PackStorage) storage;
            ModuleProgressTracker progressTracker = (ModuleProgressTracker) tracker;
            PackStateManager packStateManager = (PackStateManager) stateManager;
            File file;
            // With subdirectory "packs" the root becomes the child "packs" of the external files
            // directory; a null subdirectory uses that directory itself.
            if (subdirectory != null) {
                File externalFilesDir = context.getExternalFilesDir(null);
                file = new File(externalFilesDir, subdirectory);
            } else {
                file = context.getExternalFilesDir(null);
            }
            return new LocalTestingService(file, packStorage, context, packStateManager, lazy);
        }
        // The session and executor providers are wrapped in Lazy objects, while the other four
        // providers are resolved right away.
        return new CacheProvider((AssetPackExtractorImpl) this.pathProvider.get(), internal.LazyFactory.create(this.sessionProvider), (PackManager) this.queueProvider.get(), internal.LazyFactory.create(this.executorProvider), (ModuleProgressTracker) this.configProvider.get(), (util.PackConfig) this.httpProvider.get());
    }
}
