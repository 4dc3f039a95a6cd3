package internal;

import common.TaskSource;

/**
 * The remote-task base under the name ChunkTransferredTask uses.
 */
public abstract class TaskRunnable extends RemoteTask {

    public TaskRunnable(TaskSource<?> task) {
        super(task);
    }
}
