package app.oblanex;

import android.os.Bundle;

import common.TaskSource;

/**
 * Reply callback of the asset-module service: onResult completes the task source, onError fails
 * it with an ExtractionException carrying the service's error code.
 */
public class SessionFailedCallback<T> {

    public final AssetPackDownloader owner;

    public final TaskSource<T> task;

    public SessionFailedCallback(AssetPackDownloader owner, TaskSource<T> task) {
        this.owner = owner;
        this.task = task;
    }

    public void onResult(Bundle result) {
        if (this.task != null) {
            this.task.trySetResult(null);
        }
    }

    public void onError(Bundle error) {
        int code = error.getInt("error_code", -100);
        AssetPackDownloader.logger.log(6, "onError(%d)", code);
        if (this.task != null) {
            this.task.trySetException(new ExtractionException("Asset module service error", code));
        }
    }
}
