// Stand-in for the runtime-permission helper library's per-permission result (name + granted),
// the item type of permission.PermissionRequester.requestEach.
package o7;

public final class a_2 {
    /** The permission's name, e.g. "android.permission.CAMERA". */
    public final String a;
    /** Whether it is granted. */
    public final boolean b;

    public a_2(String name, boolean granted) {
        this.a = name;
        this.b = granted;
    }
}
