package tokens;

import tokenstore.TokenInfo;

/**
 * Queued after a token was handed out: reads the stored token again and hands it on when another
 * process has changed it in the meantime.
 */
public final class TokenRefreshTask implements Runnable {

    public final TokenRefresher refresher;

    public TokenRefreshTask(TokenRefresher refresher) {
        this.refresher = refresher;
    }

    @Override
    public void run() {
        TokenInfo stored;
        synchronized (TokenRefresher.LOCK) {
            stored = refresher.storage.read();
        }
        TokenInfo current = refresher.current;
        if (current == null || current.type != stored.type
                || (current.value == null ? stored.value != null : !current.value.equals(stored.value))) {
            refresher.onTokenReady(stored);
        }
    }
}
