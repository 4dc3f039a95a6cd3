package app.oblanex;

/**
 * Acts on every pack of one session. (manager, sessionId, marker) is the clean-up, which deletes
 * each pack's working files; (manager, sessionId) marks each pack FAILED (5). An unknown session
 * throws ExtractionException.
 */
public final class SessionStateTask implements PackTask {

    public static final int CLEANUP = 0;

    public static final int FAIL = 1;

    public final PackManager manager;

    public final int sessionId;

    public final int kind;

    // The trailing int only selects this overload.
    public SessionStateTask(PackManager manager, int sessionId, int marker) {
        this.manager = manager;
        this.sessionId = sessionId;
        this.kind = CLEANUP;
    }

    public SessionStateTask(PackManager manager, int sessionId) {
        this.manager = manager;
        this.sessionId = sessionId;
        this.kind = FAIL;
    }

    @Override
    public final Object execute() {
        for (PackRecord record : this.manager.session(this.sessionId).values()) {
            if (this.kind == CLEANUP) {
                AssetPackExtractorImpl extractor = this.manager.extractor;
                java.io.File packFile = extractor.getPackFile(record.packName, record.appVersionCode, record.packVersion);
                if (packFile.exists()) {
                    AssetPackExtractorImpl.deleteFile(packFile);
                }
            } else {
                record.state.status = 5;
            }
        }
        return null;
    }
}
