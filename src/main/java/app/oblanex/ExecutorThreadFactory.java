/*
 * Names the threads of two executors: BACKGROUND_FACTORY names them "AssetPackBackgroundExecutor"
 * and UPDATE_FACTORY "UpdateListenerExecutor". Threads are created but never started here.
 */
package app.oblanex;

import java.util.concurrent.ThreadFactory;

public final class ExecutorThreadFactory implements ThreadFactory {

    public final int kind;
    public static final ExecutorThreadFactory BACKGROUND_FACTORY = new ExecutorThreadFactory(0);
    public static final ExecutorThreadFactory UPDATE_FACTORY = new ExecutorThreadFactory();

    public ExecutorThreadFactory() {
        this.kind = 0;
    }

    // The argument only selects this overload; it always builds the background factory.
    public ExecutorThreadFactory(int i) {
        this.kind = 1;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        // Only kind 1, set by the int constructor, gets the background name; every other value
        // falls to the update name.
        switch (this.kind) {
            case 1:
                return new Thread(runnable, "AssetPackBackgroundExecutor");
            default:
                return new Thread(runnable, "UpdateListenerExecutor");
        }
    }
}
