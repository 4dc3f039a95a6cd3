package tokens;

import java.util.UUID;
import java.util.concurrent.Executor;

import core.AppInstance;
import tokenstore.TokenInfo;
import tokenstore.TokenStorage;

/**
 * Converts the stored token (BackgroundTask with any kind but 0 and 1 runs it) and hands the
 * resulting token to its listener.
 */
public final class TokenRefresher {

    /** Held while the stored token is read, converted and written back. */
    public static final Object LOCK = new Object();

    /** Receives each token that is ready. */
    public interface Listener {
        void onToken(TokenInfo tokenInfo);
    }

    public final AppInstance app;
    public final TokenStorage storage;
    public final Executor executor;
    private final Listener listener;
    volatile TokenInfo current;

    public TokenRefresher(AppInstance app, TokenStorage storage, Executor executor, Listener listener) {
        this.app = app;
        this.storage = storage;
        this.executor = executor;
        this.listener = listener;
    }

    /** A new token value for a stored token that is to be converted. */
    public String createToken(TokenInfo tokenInfo) {
        return UUID.randomUUID().toString();
    }

    public void onTokenReady(TokenInfo tokenInfo) {
        current = tokenInfo;
        listener.onToken(tokenInfo);
    }
}
