package app.oblanex;

/**
 * Where an installed asset pack lives: storage method, path and assets path.
 */
public abstract class AssetPackLocationBase {

    public abstract String getAssetsPath();

    public abstract int getPackStorageMethod();

    public abstract String getPath();
}
