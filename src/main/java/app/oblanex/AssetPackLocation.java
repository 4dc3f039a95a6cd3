/*
 * Immutable value for where an asset pack lives: a storage-method code, a path and an assets path,
 * each returned unchanged by the AssetPackLocationBase getters. Equality, hashing and the text
 * form are built from these three fields only.
 */
package app.oblanex;

public final class AssetPackLocation extends AssetPackLocationBase {
    public final String assetsPath;
    public final int packStorageMethod;
    public final String path;

    public AssetPackLocation(int packStorageMethod, String path, String assetsPath) {
        this.packStorageMethod = packStorageMethod;
        this.path = path;
        this.assetsPath = assetsPath;
    }

    @Override // app.oblanex.AssetPackLocationBase
    public final String getAssetsPath() {
        return this.assetsPath;
    }

    @Override // app.oblanex.AssetPackLocationBase
    public final int getPackStorageMethod() {
        return this.packStorageMethod;
    }

    @Override // app.oblanex.AssetPackLocationBase
    public final String getPath() {
        return this.path;
    }

    @Override 
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares against any AssetPackLocationBase through its getters, so an instance can equal
        // another subclass holding the same three values; path and assetsPath count as equal when
        // both are null.
        if (!(obj instanceof AssetPackLocationBase)) {
            return false;
        }
        AssetPackLocationBase assetPackLocationBase = (AssetPackLocationBase) obj;
        if (this.packStorageMethod == assetPackLocationBase.getPackStorageMethod()) {
            String path = this.path;
            if (path == null ? assetPackLocationBase.getPath() == null : path.equals(assetPackLocationBase.getPath())) {
                String assetsPath = this.assetsPath;
                if (assetsPath == null ? assetPackLocationBase.getAssetsPath() == null : assetsPath.equals(assetPackLocationBase.getAssetsPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Mixes the fields in order storage method, path, assets path, multiplying by 1000003
        // between steps and letting int overflow wrap; a null string adds 0, so equal objects hash
        // alike.
        int result = (this.packStorageMethod ^ 1000003) * 1000003;
        int assetsPathHash = 0;
        String path = this.path;
        int combined = (result ^ (path == null ? 0 : path.hashCode())) * 1000003;
        String assetsPath = this.assetsPath;
        if (assetsPath != null) {
            assetsPathHash = assetsPath.hashCode();
        }
        return combined ^ assetsPathHash;
    }

    @Override // java.lang.Object
    public final String toString() {
        int packStorageMethod = this.packStorageMethod;
        String path = this.path;
        String assetsPath = this.assetsPath;
        int length = String.valueOf(path).length();
        int assetsPathLength = String.valueOf(assetsPath).length();
        // The 57 fixed characters of the appended literals plus up to 11 for the int (such as
        // "-2147483648") make 68; String.valueOf measures a null field as "null", four characters,
        // matching what append writes.
        StringBuilder sb = new StringBuilder(length + 68 + assetsPathLength);
        sb.append("AssetPackLocation{packStorageMethod=");
        sb.append(packStorageMethod);
        sb.append(", path=");
        sb.append(path);
        sb.append(", assetsPath=");
        sb.append(assetsPath);
        sb.append("}");
        return sb.toString();
    }
}
