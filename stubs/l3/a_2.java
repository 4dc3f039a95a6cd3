// Stand-in for the line-chart library's chart component base (description, legend and axes):
// only the "enabled" flag the app sets.
package l3;

public class a_2 {
    /** Whether the component is drawn. */
    public boolean a = true;
}
