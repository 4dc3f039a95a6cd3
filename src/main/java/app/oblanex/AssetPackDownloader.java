package app.oblanex;

import android.content.Context;
import android.os.Bundle;

import app.logging.Logger;

/**
 * The client side of the asset-module service: the app's package name, one connection for the
 * session calls and a separate one for keep-alive calls.
 */
public final class AssetPackDownloader {

    public static final Logger logger = new Logger("AssetPackDownloader");

    // Play Core 1.9.0, sent with every call.
    private static final int PLAYCORE_VERSION_CODE = 10900;

    public final Context context;

    public final String packageName;

    public final ModuleProgressTracker progressTracker;

    public final Connection serviceConnection;

    // The same connection as serviceConnection, under the name ChunkTransferredTask reads.
    public final Connection connection;

    public final Connection keepAliveConnection;

    public AssetPackDownloader(Context context, ModuleProgressTracker progressTracker) {
        this.context = context;
        this.packageName = context.getPackageName();
        this.progressTracker = progressTracker;
        this.serviceConnection = new Connection(context);
        this.connection = this.serviceConnection;
        this.keepAliveConnection = new Connection(context);
    }

    public static Bundle defaultOptions() {
        Bundle options = new Bundle();
        options.putInt("playcore_version_code", PLAYCORE_VERSION_CODE);
        return options;
    }

    public static Bundle createOptionsBundle() {
        return defaultOptions();
    }

    /**
     * A connection to the asset-module service; here the in-process stand-in.
     */
    public static final class Connection {

        public final internal.AssetPackService service;

        public Connection(Context context) {
            this.service = new internal.AssetPackService(context);
        }
    }
}
