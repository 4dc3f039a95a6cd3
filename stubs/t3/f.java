// Stand-in for the line-chart library's unit helper.
package t3;

import android.content.res.Resources;

public final class f {
    private f() {
    }

    /** Density-independent pixels to pixels. */
    public static float c(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
