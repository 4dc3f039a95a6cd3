package internal;

import common.TaskSource;

/**
 * A call to the asset-module service run as a Runnable; a RuntimeException from execute() fails
 * the task source (or is rethrown when there is none).
 */
public abstract class RemoteTask implements Runnable {

    private final TaskSource<?> task;

    public RemoteTask(TaskSource<?> task) {
        this.task = task;
    }

    protected abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (RuntimeException e) {
            if (this.task == null) {
                throw e;
            }
            this.task.trySetException(e);
        }
    }
}
