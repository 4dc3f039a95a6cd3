/*
 * Logs the completed notification and then leaves the reply handling to
 * SessionFailedCallback.onResult.
 */
package app.oblanex;

import android.os.Bundle;

import common.TaskSource;

/**
 * Reply to notifyModuleCompleted for one module of one session.
 */
public final class ModuleCompletedCallback extends SessionFailedCallback<Void> {

    public final int sessionId;

    public final String moduleName;

    public final int moduleIndex;

    public ModuleCompletedCallback(AssetPackDownloader owner, TaskSource<Void> task, int sessionId, String moduleName, int moduleIndex) {
        super(owner, task);
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.moduleIndex = moduleIndex;
    }

    @Override
    public final void onResult(Bundle result) {
        // Priority 4 is Log.INFO; for example, the message reads "notifyModuleCompleted(base,
        // session=3) done".
        AssetPackDownloader.logger.log(4, "notifyModuleCompleted(%s, session=%d) done", this.moduleName, this.sessionId);
        // The superclass handles the reply after the log line.
        super.onResult(result);
    }
}
