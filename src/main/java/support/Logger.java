package support;

/**
 * The logger under the name ExtractionRunner uses.
 */
public class Logger extends app.logging.Logger {

    public Logger(String tag) {
        super(tag);
    }
}
