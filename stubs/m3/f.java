// Stand-in for the line-chart library's entry: one point of a data set.
package m3;

public class f {
    public final float x;
    public final float y;

    public f(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
