package app.oblanex;

/**
 * A unit of work run by PackManager while it holds its state lock.
 */
public interface PackTask {
    Object execute();
}
