// Stand-in for the line-chart library's line data: the data sets a chart draws.
package m3;

import java.util.ArrayList;
import java.util.List;

public class g_2 {
    public final List<h_2> dataSets;

    public g_2(List<h_2> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }
}
