package app.errors;

/**
 * A module-level call to the asset-module service failed or got no answer.
 */
public class ModuleTaskException extends Exception {

    public ModuleTaskException(String message) {
        super(message);
    }

    public ModuleTaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
