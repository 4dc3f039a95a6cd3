/*
 * Identifies one pack version within a session.
 */
package app.oblanex;

/**
 * One pack of one session; state.status holds an AssetPackStatus code.
 */
public final class PackRecord {

    public final int sessionId;

    public final String packName;

    public final int appVersionCode;

    public final long packVersion;

    /**
     * The record's fields are final, but the status inside this shared holder can change while the
     * record stays in PackManager's maps.
     */
    public final State state;

    public PackRecord(int sessionId, String packName, int appVersionCode, long packVersion, int status) {
        this.sessionId = sessionId;
        this.packName = packName;
        this.appVersionCode = appVersionCode;
        this.packVersion = packVersion;
        this.state = new State();
        this.state.status = status;
    }

    public static final class State {
        public int status;
    }
}
