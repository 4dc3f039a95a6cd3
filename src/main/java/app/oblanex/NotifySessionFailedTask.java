/*
 * Remote call telling the service that a session failed. Only session_id goes into the Bundle,
 * which is sent with the owner's package name and default options. A SessionFailedCallback routes
 * the reply to callback.
 */
package app.oblanex;

import android.os.Bundle;
import android.os.RemoteException;

import common.TaskSource;
import internal.RemoteTask;

public final class NotifySessionFailedTask extends RemoteTask {

    public final AssetPackDownloader owner;

    public final int sessionId;

    public final TaskSource callback;


    @Override
    public final void execute() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", this.sessionId);
            this.owner.serviceConnection.service.notifySessionFailed(this.owner.packageName, bundle, AssetPackDownloader.defaultOptions(), new SessionFailedCallback<>(this.owner, this.callback));
        } catch (RemoteException e) {
            // On RemoteException the error is only logged, and callback is not completed.
            AssetPackDownloader.logger.error("notifySessionFailed");
        }
    }

    public NotifySessionFailedTask(AssetPackDownloader owner, TaskSource task, int sessionId, TaskSource callback) {
        super(task);
        this.owner = owner;
        this.sessionId = sessionId;
        this.callback = callback;
    }
}
