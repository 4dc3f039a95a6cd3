package common;

/**
 * The logger under the name AppVersionCache uses.
 */
public class Logger extends app.logging.Logger {

    public Logger(String tag) {
        super(tag);
    }
}
