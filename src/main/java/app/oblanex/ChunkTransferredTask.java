/*
 * Tells the asset pack service that one chunk of a slice has been transferred. The task captures
 * the downloader session, the identifiers and a callback when it is built. When run, it puts the
 * session id, module name, slice id and chunk number into a Bundle and sends it with an options
 * bundle from AssetPackDownloader. The service's reply goes to a SessionFailedCallback that wraps
 * the session and the callback.
 */
package app.oblanex;

import android.os.Bundle;
import android.os.RemoteException;

import support.PreferenceHolder;

public final class ChunkTransferredTask extends internal.TaskRunnable {
    public final AssetPackDownloader session;
    public final String moduleName;
    public final String sliceId;
    public final int sessionId;
    public final int chunkNumber;
    public final PreferenceHolder callback;

    public ChunkTransferredTask(AssetPackDownloader session, PreferenceHolder preferenceHolder, int sessionId, String moduleName, String sliceId, int chunkNumber, PreferenceHolder callback) {
        // The superclass gets the separate preferenceHolder argument, which is distinct from the
        // callback stored below.
        super(preferenceHolder);
        this.session = session;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.sliceId = sliceId;
        this.chunkNumber = chunkNumber;
        this.callback = callback;
    }

    @Override
    public final void execute() {
        try {
            AssetPackDownloader session = this.session;
            String packageName = session.packageName;
            internal.AssetPackService service = session.connection.service;
            int sessionId = this.sessionId;
            String moduleName = this.moduleName;
            String sliceId = this.sliceId;
            int chunkNumber = this.chunkNumber;

            // The keys must match what the service reads, so they are fixed strings rather than
            // parameters.
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", sessionId);
            bundle.putString("module_name", moduleName);
            bundle.putString("slice_id", sliceId);
            bundle.putInt("chunk_number", chunkNumber);

            service.notifyChunkTransferred(packageName, bundle, AssetPackDownloader.createOptionsBundle(), new SessionFailedCallback<>(session, this.callback));

        } catch (RemoteException e) {
            // The failure is only logged and not rethrown, so the task ends normally and this code
            // never invokes the callback on that path.
            AssetPackDownloader.logger.error("notifyChunkTransferred");
        }
    }
}
