package jobs;

/**
 * The session event under the name FileSliceInfo uses.
 */
public class ExtractionJob extends base.SessionEvent {

    public ExtractionJob(int sessionId, String packName) {
        super(sessionId, packName);
    }
}
