/*
 * Abstract snapshot pairing a string-keyed map of asset pack states with one total size.
 */
package app.oblanex;

import com.google.android.play.core.assetpacks.AssetPackState;

import java.util.Map;

public abstract class AssetPackSnapshot {
    public abstract Map<String, AssetPackState> packStates();

    public abstract long totalSize();
}
