// Stand-in for the runtime-permission helper library's per-permission result (name + granted),
// the item type of permission.PermissionRequester.requestEach.
package permission;

public final class Permission {
    /** The permission's name, e.g. "android.permission.CAMERA". */
    public final String name;
    /** Whether it is granted. */
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
