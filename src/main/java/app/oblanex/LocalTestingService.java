package app.oblanex;

import android.content.Context;

import java.io.File;

import internal.Lazy;

/**
 * Serves asset packs from a local folder for testing, instead of the Play Store.
 */
public final class LocalTestingService {

    // One lock shared by every instance.
    public static final Object shared = new Object();

    public final File rootDir;

    public final PackStorage packStorage;

    public final Context context;

    public final PackStateManager packStateManager;

    public final Lazy extractor;

    public LocalTestingService(File rootDir, PackStorage packStorage, Context context, PackStateManager packStateManager, Lazy extractor) {
        this.rootDir = rootDir;
        this.packStorage = packStorage;
        this.context = context;
        this.packStateManager = packStateManager;
        this.extractor = extractor;
    }
}
