package app.oblanex;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

/**
 * Knows where packs are unpacked: <filesDir>/assetpacks, with each pack version's working area
 * under _tmp/<pack>/<app version code>/<pack version>.
 */
public final class AssetPackExtractorImpl {

    public final Context context;

    public final AppVersionCache versionCache;

    public AssetPackExtractorImpl(Context context, AppVersionCache versionCache) {
        this.context = context;
        this.versionCache = versionCache;
    }

    private File getRootDir() {
        return new File(this.context.getFilesDir(), "assetpacks");
    }

    public final File getPackFile(String packName, int appVersionCode, long packVersion) {
        File tmp = new File(getRootDir(), "_tmp");
        return new File(new File(new File(tmp, packName), String.valueOf(appVersionCode)), String.valueOf(packVersion));
    }

    /**
     * Deletes depth-first without following symbolic links into other folders. True when the
     * file is gone afterwards.
     */
    public static boolean deleteFile(File file) {
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }
}
