package app.oblanex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

import app.logging.Logger;

/**
 * Keeps the pack records of every session (session id, then pack name) and runs PackTasks one at
 * a time under its lock. The lock is reentrant, so a task may run another task.
 */
public final class PackManager {

    public static final Logger logger = new Logger("PackManager");

    public final AssetPackExtractorImpl extractor;

    // Sorted by session id, so lookups by pack name visit sessions in ascending order.
    final Map<Integer, LinkedHashMap<String, PackRecord>> sessions = new TreeMap<>();

    private final ReentrantLock lock = new ReentrantLock();

    public PackManager(AssetPackExtractorImpl extractor) {
        this.extractor = extractor;
    }

    public final Object runTask(PackTask task) {
        this.lock.lock();
        try {
            return task.execute();
        } finally {
            this.lock.unlock();
        }
    }

    public final void submit(PackTask task) {
        runTask(task);
    }

    // Call only from a running task.
    final LinkedHashMap<String, PackRecord> session(int sessionId) {
        LinkedHashMap<String, PackRecord> packs = this.sessions.get(sessionId);
        if (packs == null) {
            throw new ExtractionException(String.format("Could not find session %d while trying to get it", sessionId), sessionId);
        }
        return packs;
    }
}
