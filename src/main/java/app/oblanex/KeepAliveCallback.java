package app.oblanex;

import android.os.Bundle;

import common.TaskSource;

/**
 * Completes the task source with whether the service still has work for this app.
 */
public final class KeepAliveCallback extends SessionFailedCallback<Boolean> {

    public KeepAliveCallback(AssetPackDownloader owner, TaskSource<Boolean> task) {
        super(owner, task);
    }

    @Override
    public final void onResult(Bundle result) {
        if (this.task != null) {
            this.task.trySetResult(result.getBoolean("keep_alive"));
        }
    }
}
