// Stand-in for the line-chart library's chart component base (description, legend and axes):
// only the "enabled" flag the app sets.
package linechart;

public class ComponentBase {
    /** Whether the component is drawn. */
    public boolean a = true;
}
