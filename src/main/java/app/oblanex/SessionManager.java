package app.oblanex;

/**
 * The session state provider that also manages sessions.
 */
public interface SessionManager extends SessionStateProvider {
}
