// Stand-in for the line-chart library's line data set: its entries and the drawing options the
// app sets (colours, value labels, circles, line width, line mode, fill).
package linechart;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    public static final int MODE_LINEAR = 1;
    public static final int MODE_STEPPED = 2;
    public static final int MODE_CUBIC = 3;
    public static final int MODE_HORIZONTAL_BEZIER = 4;

    public final List<Entry> entries;
    /** Colours; the first one draws the line. */
    public List<Integer> a;
    /** Draw the value labels. */
    public boolean drawValues = true;
    /** Draw a circle on each entry. */
    public boolean drawCircles = true;
    /** Line width in pixels. */
    public float lineWidth = 1.0f;
    /** Line mode, one of the MODE_ constants. */
    public int mode = MODE_LINEAR;
    /** Fill the area under the line. */
    public boolean B = false;
    /** The fill; null fills with the line colour at alpha 85. */
    public Drawable y;

    public LineDataSet(List<Entry> entries) {
        this.entries = new ArrayList<>(entries);
        this.a = new ArrayList<>();
        this.a.add(0xFF8CEAFF);
    }
}
