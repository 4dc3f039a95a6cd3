// Stand-in for the line-chart library's x axis: enabled, grid lines and axis line flags.
package linechart;

public class XAxis extends ComponentBase {
    /** Draw the grid lines. */
    public boolean o = true;
    /** Draw the axis line. */
    public boolean p = true;
}
