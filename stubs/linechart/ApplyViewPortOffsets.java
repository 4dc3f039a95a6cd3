// Stand-in for the line-chart library's posted "view-port offsets all zero" step.
package linechart;

public final class ApplyViewPortOffsets implements Runnable {
    private final LineChart chart;

    public ApplyViewPortOffsets(LineChart chart) {
        this.chart = chart;
    }

    @Override
    public void run() {
        chart.customViewPortEnabled = true;
        chart.invalidate();
    }
}
