/*
 * Turns the service's chunk reply into the file descriptor stored under chunk_file_descriptor.
 */
package app.oblanex;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import common.TaskSource;

/**
 * Completes the task source with the chunk's file descriptor.
 */
public final class ChunkDescriptorCallback extends SessionFailedCallback<ParcelFileDescriptor> {

    public ChunkDescriptorCallback(AssetPackDownloader owner, TaskSource<ParcelFileDescriptor> task) {
        super(owner, task);
    }

    @Override
    public final void onResult(Bundle result) {
        // With no task, the reply is dropped.
        if (this.task != null) {
            // A reply without that key passes null as the result.
            this.task.trySetResult((ParcelFileDescriptor) result.getParcelable("chunk_file_descriptor"));
        }
    }
}
