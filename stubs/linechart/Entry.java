// Stand-in for the line-chart library's entry: one point of a data set.
package linechart;

public class Entry {
    public final float x;
    public final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
