/*
 * Map from module name to progress. startModule sets or resets a module's entry to 0.0 under the
 * object's lock.
 */
package app.oblanex;

import java.util.HashMap;

public final class ModuleProgressTracker {

    public final HashMap progressByModule = new HashMap();


    public final synchronized void startModule(String moduleName) {
        this.progressByModule.put(moduleName, 0.0);
    }
}
