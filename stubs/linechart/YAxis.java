// Stand-in for the line-chart library's y axis: enabled and axis line flags.
package linechart;

public class YAxis extends ComponentBase {
    /** Draw the axis line. */
    public boolean p = true;
}
