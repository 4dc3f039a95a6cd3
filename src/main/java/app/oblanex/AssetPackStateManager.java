/*
 * Runs a NotifyModuleCompletedTask on the calling thread and turns its TaskSource outcome into a
 * normal return or a ModuleTaskException.
 */
package app.oblanex;

import app.errors.ModuleTaskException;
import app.logging.Logger;
import common.TaskSource;

/**
 * Reports pack state changes to the asset-module service and waits for its answer.
 */
public final class AssetPackStateManager {

    public static final Logger logger = new Logger("AssetPackStateManager");

    public final AssetPackDownloader downloader;

    public AssetPackStateManager(AssetPackDownloader downloader) {
        this.downloader = downloader;
    }

    public final void notifyModuleCompleted(String moduleName, int sessionId) throws ModuleTaskException {
        TaskSource<Void> source = new TaskSource<>();
        // run() is called directly, so the source should already be settled when it returns.
        new NotifyModuleCompletedTask(this.downloader, source, sessionId, moduleName, source, 0).run();
        // An unsettled source means the service gave no answer during run.
        if (!source.isComplete()) {
            throw new ModuleTaskException("No answer to notifyModuleCompleted for " + moduleName);
        }
        if (!source.isSuccessful()) {
            // The source's exception becomes the cause.
            throw new ModuleTaskException("notifyModuleCompleted failed for " + moduleName, source.getException());
        }
    }
}
