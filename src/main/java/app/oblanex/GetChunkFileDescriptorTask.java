/*
 * Remote call that asks the bound service for the file descriptor of one chunk of a slice within a
 * session. execute packs the session, module, slice and chunk number into a Bundle and sends it
 * with the owner's package name and default options. The reply goes to a ChunkDescriptorCallback
 * built from the owner and callback. If the binder call throws RemoteException, the task logs it
 * and fails callback instead.
 */
package app.oblanex;

import android.os.Bundle;
import android.os.RemoteException;

import common.TaskSource;
import internal.RemoteService;
import internal.RemoteTask;

public final class GetChunkFileDescriptorTask extends RemoteTask {

    public final int sessionId;

    public final String moduleName;

    public final String sliceId;

    public final int chunkNumber;

    public final TaskSource callback;

    public final AssetPackDownloader owner;


    @Override
    public final void execute() {
        try {
            AssetPackDownloader fetcher = owner;
            RemoteService remoteLocator = fetcher.serviceConnection.service;
            String packName = fetcher.packageName;
            int result = this.sessionId;
            String moduleName = this.moduleName;
            String sliceName = this.sliceId;
            int segmentNumber = this.chunkNumber;

            // The four Bundle keys form the request itself. For session 7 and chunk 3, the bundle
            // holds session_id=7 and chunk_number=3 alongside the two names.
            Bundle locator = new Bundle();
            locator.putInt("session_id", result);
            locator.putString("module_name", moduleName);
            locator.putString("slice_id", sliceName);
            locator.putInt("chunk_number", segmentNumber);

            remoteLocator.getChunkFileDescriptor(packName, locator, AssetPackDownloader.defaultOptions(),
                    new ChunkDescriptorCallback(this.owner, this.callback));

        } catch (RemoteException e) {
            AssetPackDownloader.logger.log(6,"getChunkFileDescriptor(%s, %s, %d, session=%d)", new Object[]{this.moduleName, this.sliceId, this.chunkNumber, this.sessionId});
            // Completing callback with the wrapped exception tells whoever waits on it that the
            // call failed, instead of leaving it pending.
            this.callback.setException(new RuntimeException(e));
        }
    }

    /**
     * task goes to the RemoteTask base. callback is the source that receives the descriptor result
     * or the failure.
     */
    public GetChunkFileDescriptorTask(AssetPackDownloader owner, TaskSource task, int sessionId, String moduleName, String sliceId, int chunkNumber, TaskSource callback) {
        super(task);
        this.owner = owner;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.sliceId = sliceId;
        this.chunkNumber = chunkNumber;
        this.callback = callback;
    }
}
