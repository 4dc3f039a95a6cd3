/*
 * Reads the app's version code from the package manager on first use and keeps it for later calls.
 * The value -1 marks it as not yet read, so a lookup that fails is tried again on the next call.
 */
package app.oblanex;

import android.content.Context;
import android.content.pm.PackageManager;

import common.Logger;

public final class AppVersionCache {

    public static final Logger logger = new Logger("PackageStateCache");

    public final Context context;

    public int versionCode = -1;


    /**
     * Synchronized, so concurrent first calls do the lookup one at a time. On
     * NameNotFoundException it logs at level 6 and returns -1.
     */
    public final synchronized int getVersionCode() {
        if (this.versionCode == -1) {
            try {
                String packageName = this.context.getPackageName();
                this.versionCode = this.context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                logger.log(6, "The current version of the app could not be retrieved", new Object[0]);
            }
        }
        return this.versionCode;
    }

    public AppVersionCache(Context context) {
        this.context = context;
    }
}
