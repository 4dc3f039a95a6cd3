/*
 * Holds the collaborators an extraction loop works with and a started flag. After a failure, it
 * queues two session-state tasks for a session on the pack manager.
 */
package app.oblanex;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ExtractionRunner {
    public static final support.Logger logger = new support.Logger("ExtractorLooper");
    public final PackManager taskQueue;
    public final ExtractionStep notifier;
    public final ExecutorProvider cleanupHandler;
    public final internal.Lazy<SessionStateProvider> sessionStore;
    public final ClockProvider fileStore;
    public final CacheProvider extractorFactory;
    /**
     * Created false in the constructor and shared through an AtomicBoolean, so threads can test
     * and flip it atomically.
     */
    public final AtomicBoolean started;
    public final AssetPackManagerImpl configProvider;
    public final NotifierProvider pathResolver;

    public ExtractionRunner(PackManager taskQueue, internal.Lazy<SessionStateProvider> sessionStore, ExtractionStep notifier, ExecutorProvider cleanupHandler, ClockProvider fileStore, CacheProvider extractorFactory, AssetPackManagerImpl configProvider, NotifierProvider pathResolver) {
        this.started = new AtomicBoolean(false);
        this.taskQueue = taskQueue;
        this.sessionStore = sessionStore;
        this.notifier = notifier;
        this.cleanupHandler = cleanupHandler;
        this.fileStore = fileStore;
        this.extractorFactory = extractorFactory;
        this.configProvider = configProvider;
        this.pathResolver = pathResolver;
    }

    /**
     * Submits two SessionStateTask objects in order to the same PackManager: first one built with
     * an extra 0 argument, then one built from the session id alone. If the first submit throws
     * ExtractionException, the second is skipped.
     */
    public final void handleError(int sessionId, Exception exception) {
        try {
            PackManager packManager = this.taskQueue;
            SessionStateTask cleanupTask = new SessionStateTask(packManager, sessionId, 0);
            packManager.submit(cleanupTask);

            PackManager packManager2 = this.taskQueue;
            SessionStateTask notifySessionFailedTask = new SessionStateTask(packManager2, sessionId);
            packManager2.submit(notifySessionFailedTask);
        } catch (ExtractionException e1) {
            logger.log(6, "Error during error handling: %s", new Object[]{exception.getMessage()});
        }
    }
}
