/*
 * Runnable that reports one module as completed for a session on an AssetPackStateManager, so the
 * call can be handed to an executor.
 */
package app.oblanex;

import app.errors.ModuleTaskException;

public final class ModuleCompletedNotifier implements Runnable {

    public final AssetPackStateManager service;
    public final int sessionId;
    public final String moduleName;

    public ModuleCompletedNotifier(AssetPackStateManager assetPackStateManager, int sessionId, String moduleName) {
        this.service = assetPackStateManager;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
    }

    @Override
    public final void run() {
        AssetPackStateManager assetPackStateManager = this.service;
        int sessionId = this.sessionId;
        String moduleName = this.moduleName;
        // ModuleTaskException is caught and logged at level 5 with the exception, so the task ends
        // quietly; any other exception still escapes run().
        try {
            assetPackStateManager.notifyModuleCompleted(moduleName, sessionId);
        } catch (ModuleTaskException exception) {
            AssetPackStateManager.logger.log(5, "notifyModuleCompleted failed", new Object[]{exception});
        }
    }
}
