package app.oblanex;

import app.errors.ModuleTaskException;

public final class NotifyModuleCompletedTask2 implements Runnable {

    public final AssetPackStateManager service;
    public final int stateCode;
    public final String moduleName;

    public NotifyModuleCompletedTask2(AssetPackStateManager assetPackStateManager, int stateCode, String moduleName) {
        this.service = assetPackStateManager;
        this.stateCode = stateCode;
        this.moduleName = moduleName;
    }

    /**
     * Failures of notifyModuleCompleted are logged at level 5 and swallowed, so the executor
     * thread running this never sees the exception.
     */
    @Override
    public final void run() {
        AssetPackStateManager assetPackStateManager = this.service;
        int stateCode = this.stateCode;
        String moduleName = this.moduleName;
        try {
            assetPackStateManager.notifyModuleCompleted(moduleName, stateCode);
        } catch (ModuleTaskException exception) {
            AssetPackStateManager.logger.log(5, "notifyModuleCompleted failed", new Object[]{exception});
        }
    }
}
