package app.widget;

import android.content.Context;
import android.graphics.Color;

import l3.h_2;
import l3.i_2;

/**
 * Line chart with a transparent background and no axes, legend, description or touch, used only
 * for off-screen drawing.
 */
public final class ChartView extends k3.d_2 {
	public ChartView(Context context) {
		super(context);
		setBackgroundColor(Color.argb(0, 0, 0, 0));
		setDrawGridBackground(false);
		setDrawBorders(false);
		getDescription().a = false;
		getLegend().a = false;
		setTouchEnabled(false);
		setDragEnabled(false);
		setScaleEnabled(false);
		setPinchZoom(false);
		this.t0 = true;
		post(new k3.a_2(this));
		i_2 axisLeft = getAxisLeft();
		axisLeft.a = false;
		axisLeft.p = false;
		i_2 axisRight = getAxisRight();
		axisRight.a = false;
		axisRight.p = false;
		h_2 xAxis = getXAxis();
		xAxis.a = false;
		xAxis.o = false;
		xAxis.p = false;
	}
}
