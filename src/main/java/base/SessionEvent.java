package base;

/**
 * Something that happened to one pack within one download session.
 */
public class SessionEvent {

    public final int sessionId;

    public final String packName;

    public SessionEvent(int sessionId, String packName) {
        this.sessionId = sessionId;
        this.packName = packName;
    }
}
