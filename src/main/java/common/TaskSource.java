package common;

/**
 * A one-shot outcome: a result or an exception, set once and read under this object's monitor.
 */
public class TaskSource<T> {

    private boolean complete;

    private T result;

    private Exception exception;

    public final synchronized boolean trySetResult(T value) {
        if (this.complete) {
            return false;
        }
        this.complete = true;
        this.result = value;
        return true;
    }

    public final synchronized boolean trySetException(Exception e) {
        if (e == null) {
            throw new NullPointerException("Exception must not be null");
        }
        if (this.complete) {
            return false;
        }
        this.complete = true;
        this.exception = e;
        return true;
    }

    public final void setException(Exception e) {
        if (!trySetException(e)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public final synchronized boolean isComplete() {
        return this.complete;
    }

    public final synchronized boolean isSuccessful() {
        return this.complete && this.exception == null;
    }

    public final synchronized Exception getException() {
        return this.exception;
    }

    public final synchronized T getResult() {
        if (!this.complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (this.exception != null) {
            throw new RuntimeException(this.exception);
        }
        return this.result;
    }
}
