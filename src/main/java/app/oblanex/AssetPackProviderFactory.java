/*
 * Supplies one of five asset-pack objects from two nested providers, with the kind fixed by which
 * constructor ran. Each overload is chosen only by its third argument's type and sets providerId;
 * get() then switches on that id, unwraps the dependencies and casts them to the types that kind
 * needs. Several constructors store their first argument in secondDependency, so argument order
 * differs by overload.
 */
package app.oblanex;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import app.inject.LazyValues;
import app.inject.ValueProvider;
import app.selection.ExtractorVariant;
import app.support.LazyFactory;
import app.wiring.ManagerVariant;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

public final class AssetPackProviderFactory implements ValueProvider<Object> {
    public final int providerId;
    public final ValueProvider secondDependency;
    public final ValueProvider firstDependency;

    @Override
    public final Object get() {
        int providerId = this.providerId;

        // The ids map as 0 registry, 1 extraction handler, 2 downloader, 3 extractor, and anything
        // else (4 in practice) the manager.
        if (providerId != 0) {
            if (providerId != 1) {
                if (providerId != 2) {
                    // For the manager the extractor is resolved now, while firstDependency is
                    // wrapped by LazyValues.of and passed on unresolved.
                    return providerId != 3 ?
                            new AssetPackManagerImpl((AssetPackExtractorImpl) this.secondDependency.get(), LazyValues.of(this.firstDependency))
                            : new AssetPackExtractorImpl(((ContextProvider) this.firstDependency).get(), (AppVersionCache) this.secondDependency.get());
                }
                // Requires firstDependency to be a ContextProvider, or the cast throws
                // ClassCastException.
                return new AssetPackDownloader(((ContextProvider) this.firstDependency).get(), (ModuleProgressTracker) this.secondDependency.get());
            }
            // Here the context comes from secondDependency, which the int-marker constructor
            // filled from its first argument.
            return new AssetPackExtractionHandler(((ContextProvider) this.secondDependency).get(), (AssetPackExtractorImpl) this.firstDependency.get());
        }

        AssetPackRegistry registry = (AssetPackRegistry) this.firstDependency.get();

        Context context = ((ContextProvider) this.secondDependency).get();

        // Before the registry is returned, each of three components in this package is passed to
        // enableComponentIfNeeded: the two services with flag 4, the dialog activity with
        // PackageManager.GET_ACTIVITIES.
        LazyFactory.enableComponentIfNeeded(context.getPackageManager(), new ComponentName(context.getPackageName(), "com.google.android.play.core.oblanex.AssetPackExtractionService"),4);
        LazyFactory.enableComponentIfNeeded(context.getPackageManager(), new ComponentName(context.getPackageName(), "com.google.android.play.core.oblanex.ExtractionForegroundService"),4);
        LazyFactory.enableComponentIfNeeded(context.getPackageManager(), new ComponentName(context.getPackageName(), "com.google.android.play.core.common.PlayCoreDialogWrapperActivity"), PackageManager.GET_ACTIVITIES);
        // Runs after the component steps, so those happen even if the registry is null.
        LazyFactory.checkNotNullReturn(registry);

        return registry;

    }

    /**
     * The third argument only selects this overload and is never stored.
     */
    public AssetPackProviderFactory(ValueProvider firstDependency, ValueProvider secondDependency, Object marker) {
        this.providerId = 2;
        this.firstDependency = firstDependency;
        this.secondDependency = secondDependency;
    }

    public AssetPackProviderFactory(ValueProvider secondDependency, ValueProvider firstDependency, ManagerVariant marker) {
        this.providerId = 4;
        this.secondDependency = secondDependency;
        this.firstDependency = firstDependency;
    }

    public AssetPackProviderFactory(ValueProvider firstDependency, ValueProvider secondDependency, ExtractorVariant marker) {
        this.providerId = 3;
        this.firstDependency = firstDependency;
        this.secondDependency = secondDependency;
    }

    /**
     * The int marker only picks this overload; the first argument becomes secondDependency.
     */
    public AssetPackProviderFactory(ValueProvider secondDependency, ValueProvider firstDependency, int marker) {
        this.providerId = 1;
        this.secondDependency = secondDependency;
        this.firstDependency = firstDependency;
    }

    public AssetPackProviderFactory(ValueProvider<AssetPackRegistry> firstDependency, ValueProvider<Context> secondDependency) {
        this.providerId = 0;
        this.firstDependency = firstDependency;
        this.secondDependency = secondDependency;
    }
}
