/*
 * Remote call that sends keepAlive for the owner's package with default options. It uses
 * keepAliveConnection rather than the serviceConnection the other tasks use, and a
 * KeepAliveCallback carries the reply to callback.
 */
package app.oblanex;

import android.os.RemoteException;

import common.TaskSource;
import internal.RemoteTask;

public final class KeepAliveTask extends RemoteTask {

    public final AssetPackDownloader owner;

    public final TaskSource callback;


    @Override
    public final void execute() {
        try {
            this.owner.keepAliveConnection.service.keepAlive(owner.packageName, AssetPackDownloader.defaultOptions(), new KeepAliveCallback(this.owner, callback));
        } catch (RemoteException e) {
            // A RemoteException is only logged here, and callback is not completed on this path.
            AssetPackDownloader.logger.error("keepAlive");
        }
    }

    public KeepAliveTask(AssetPackDownloader owner, TaskSource task, TaskSource callback) {
        super(task);
        this.owner = owner;
        this.callback = callback;
    }
}
