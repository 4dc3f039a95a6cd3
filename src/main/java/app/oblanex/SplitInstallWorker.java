/*
 * Holds the context, pack manager, extraction runner, progress tracker, file helper and three Lazy
 * handles that the install worker needs, each in a final field set once by the only constructor;
 * it has no behaviour of its own.
 */
package app.oblanex;

import android.content.Context;

import internal.Lazy;

/**
 * Holds what the install worker works with; the lazy parts are built on first use.
 */
public final class SplitInstallWorker {

    public final Context context;

    public final PackManager packManager;

    public final ExtractionRunner extractionRunner;

    public final Lazy sessionState;

    public final ModuleProgressTracker progressTracker;

    public final PackFileHelper packFileHelper;

    public final Lazy listener;

    public final Lazy executor;

    /**
     * Arguments are stored as given, without null checks, so the worker shares these objects with
     * whoever built it.
     */
    public SplitInstallWorker(Context context, PackManager packManager, ExtractionRunner extractionRunner, Lazy sessionState, ModuleProgressTracker progressTracker, PackFileHelper packFileHelper, Lazy listener, Lazy executor) {
        this.context = context;
        this.packManager = packManager;
        this.extractionRunner = extractionRunner;
        this.sessionState = sessionState;
        this.progressTracker = progressTracker;
        this.packFileHelper = packFileHelper;
        this.listener = listener;
        this.executor = executor;
    }
}
