/*
 * Provider that builds one of two components, chosen by variant. The eight-provider constructor
 * sets variant 0, and get then builds an ExtractionRunner. The nine-argument constructor sets
 * variant 1, and get then builds a SplitInstallWorker. The two constructors store their providers
 * into the same fields in different roles, so in variant 1 a field's name does not tell what it
 * supplies. Each get call creates a new object. Some providers are wrapped with LazyFactory.lazy,
 * which defers their get; the rest are resolved at once.
 */
package app.oblanex;

import android.content.Context;

import internal.LazyFactory;
import internal.Provider;

public final class ModuleComponentProvider implements Provider {

    // 0 builds an ExtractionRunner, 1 builds a SplitInstallWorker
    public final int variant;

    /**
     * In variant 0 storeProvider supplies the PackManager; in variant 1 it supplies the Context.
     * Likewise fileProvider supplies an AssetPackManagerImpl or a PackManager, notifierProvider a
     * NotifierProvider or an ExtractionRunner, clockProvider a ClockProvider or a
     * ModuleProgressTracker, and cacheProvider a CacheProvider or a PackFileHelper.
     */
    public final Provider storeProvider;

    public final Provider sessionProvider;

    public final Provider listenerProvider;

    public final Provider executorProvider;

    public final Provider clockProvider;

    public final Provider cacheProvider;

    public final Provider fileProvider;

    public final Provider notifierProvider;


    @Override
    public final Object get() {
        // variant is final, and the constructors set only 0 or 1, so this branch means variant 1.
        if (this.variant != 0) {
            // In variant 1 storeProvider is cast to ContextProvider, so it must be one or a
            // ClassCastException follows.
            Context context = ((ContextProvider) this.storeProvider).get();
            // The session, listener and executor providers are passed lazily, so they are not
            // resolved while the worker is being built.
            return new SplitInstallWorker(context, (PackManager) this.fileProvider.get(), (ExtractionRunner) this.notifierProvider.get(), LazyFactory.lazy(this.sessionProvider), (ModuleProgressTracker) this.clockProvider.get(), (PackFileHelper) this.cacheProvider.get(), LazyFactory.lazy(this.listenerProvider), LazyFactory.lazy(this.executorProvider));
        }
        return new ExtractionRunner((PackManager) this.storeProvider.get(), LazyFactory.lazy(this.sessionProvider), (ModuleListProvider) this.listenerProvider.get(), (ExecutorProvider) this.executorProvider.get(), (ClockProvider) this.clockProvider.get(), (CacheProvider) this.cacheProvider.get(), (AssetPackManagerImpl) this.fileProvider.get(), (NotifierProvider) this.notifierProvider.get());
    }

    public ModuleComponentProvider(Provider<PackManager> packManagerProvider, Provider<SessionManager> sessionProvider, Provider<ModuleListProvider> listenerProvider, Provider<ExecutorProvider> executorProvider, Provider<ClockProvider> clockProvider, Provider<CacheProvider> cacheProvider, Provider<AssetPackManagerImpl> fileProvider, Provider<NotifierProvider> notifierProvider) {
        this.variant = 0;
        this.storeProvider = packManagerProvider;
        this.sessionProvider = sessionProvider;
        this.listenerProvider = listenerProvider;
        this.executorProvider = executorProvider;
        this.clockProvider = clockProvider;
        this.cacheProvider = cacheProvider;
        this.fileProvider = fileProvider;
        this.notifierProvider = notifierProvider;
    }

    /**
     * The trailing int only selects this overload, and its value is ignored.
     */
    public ModuleComponentProvider(Provider contextProvider, Provider packManagerProvider, Provider extractionRunnerProvider, Provider sessionStateProvider, Provider progressTrackerProvider, Provider packFileHelperProvider, Provider listenerProvider, Provider executorProvider, int unused) {
        this.variant = 1;
        this.storeProvider = contextProvider;
        this.fileProvider = packManagerProvider;
        this.notifierProvider = extractionRunnerProvider;
        this.sessionProvider = sessionStateProvider;
        this.clockProvider = progressTrackerProvider;
        this.cacheProvider = packFileHelperProvider;
        this.listenerProvider = listenerProvider;
        this.executorProvider = executorProvider;
    }
}
