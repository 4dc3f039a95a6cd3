/*
 * Remote call reporting that one module of a session has finished. execute puts session_id and
 * module_name in a Bundle and sends it over the owner's serviceConnection with default options. A
 * ModuleCompletedCallback carries the reply to callback together with the session, module and
 * moduleIndex.
 */
package app.oblanex;

import android.os.Bundle;
import android.os.RemoteException;

import common.TaskSource;
import internal.RemoteTask;

public final class NotifyModuleCompletedTask extends RemoteTask {

    public final AssetPackDownloader owner;

    public final int sessionId;

    public final String moduleName;

    public final TaskSource callback;

    /**
     * moduleIndex is never sent to the service; it only reaches the callback.
     */
    public final int moduleIndex;


    @Override
    public final void execute() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", this.sessionId);
            bundle.putString("module_name", this.moduleName);
            this.owner.serviceConnection.service.notifyModuleCompleted(this.owner.packageName, bundle, AssetPackDownloader.defaultOptions(), new ModuleCompletedCallback(this.owner, this.callback, this.sessionId, this.moduleName, this.moduleIndex));
        } catch (RemoteException e) {
            // A RemoteException is only logged, so callback is left uncompleted on this path.
            AssetPackDownloader.logger.error("notifyModuleCompleted");
        }
    }

    public NotifyModuleCompletedTask(AssetPackDownloader owner, TaskSource task, int sessionId, String moduleName, TaskSource callback, int moduleIndex) {
        super(task);
        this.owner = owner;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.callback = callback;
        this.moduleIndex = moduleIndex;
    }
}
