// Stands in for the Play Store's asset-module service (not served): the connection's service
// object, the same service as RemoteService (see there).
package internal;

import android.content.Context;

public class AssetPackService extends RemoteService {

    public AssetPackService(Context context) {
        super(context);
    }
}
