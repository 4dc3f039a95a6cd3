// Stand-in for the line-chart library's y axis: enabled and axis line flags.
package l3;

public class i_2 extends a_2 {
    /** Draw the axis line. */
    public boolean p = true;
}
