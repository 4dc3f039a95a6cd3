// Stand-in for the line-chart library's x axis: enabled, grid lines and axis line flags.
package l3;

public class h_2 extends a_2 {
    /** Draw the grid lines. */
    public boolean o = true;
    /** Draw the axis line. */
    public boolean p = true;
}
