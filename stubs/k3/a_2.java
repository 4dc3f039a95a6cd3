// Stand-in for the line-chart library's posted "view-port offsets all zero" step.
package k3;

public final class a_2 implements Runnable {
    private final d_2 chart;

    public a_2(d_2 chart) {
        this.chart = chart;
    }

    @Override
    public void run() {
        chart.t0 = true;
        chart.invalidate();
    }
}
