/*
 * Line chart set up only to be drawn, never touched: transparent, with no grid background or
 * borders, and touch, drag, scaling and pinch zoom all off. ChartRenderHandler builds one and
 * renders it into a bitmap off screen.
 */
package app.widget;

import android.content.Context;
import android.graphics.Color;

import linechart.XAxis;
import linechart.YAxis;

public final class ChartView extends linechart.LineChart {
	public ChartView(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		setDrawGridBackground(false);
		setDrawBorders(false);
		getDescription().a = false;
		getLegend().a = false;
		setTouchEnabled(false);
		setDragEnabled(false);
		setScaleEnabled(false);
		setPinchZoom(false);
		this.customViewPortEnabled = true;
		post(new linechart.ApplyViewPortOffsets(this));
		YAxis axisLeft = getAxisLeft();
		axisLeft.a = false;
		axisLeft.p = false;
		YAxis axisRight = getAxisRight();
		axisRight.a = false;
		axisRight.p = false;
		XAxis xAxis = getXAxis();
		xAxis.a = false;
		xAxis.o = false;
		xAxis.p = false;
	}
}
