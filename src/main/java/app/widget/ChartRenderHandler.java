/*
 * Draws a ticker's price points as a small line chart off screen whenever any message reaches this
 * handler; the message itself is not read. The constructor captures the cache, points, change and
 * ticker. handleMessage builds a ChartView, draws it into a bitmap, stores the bitmap in the
 * cache's chartBitmaps under the ticker's pair, and writes it as a PNG in the cache directory.
 */
package app.widget;

import java.util.Collections;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cc.symero.symero.R;
import cc.symero.symero.widget.data.TickerData;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import linechart.LineData;
import linechart.LineDataSet;

import kotlin.text.StringsKt;

public final class ChartRenderHandler extends Handler {
	public final TickerData tickerData;
	public final BigDecimal change;
	public final ArrayList<PointF> points;
	public final TickerCache tickerCache;

	public ChartRenderHandler(TickerCache tickerCache, ArrayList<PointF> arrayList, BigDecimal bigDecimal, TickerData tickerData, Looper looper) {
		super(looper);
		this.tickerCache = tickerCache;
		this.points = arrayList;
		this.change = bigDecimal;
		this.tickerData = tickerData;
	}

	@Override
	public final void handleMessage(Message message) {
		try {
			TickerCache tickerCache = this.tickerCache;
			ChartView chartView = new ChartView(tickerCache.context);
			Iterable<PointF> iterable = this.points;
			// Zero counts as rising, so an unchanged price gets the primary colour and gradient;
			// only a negative change picks the accept ones.
			boolean isRising = this.change.signum() >= 0;
			ArrayList arrayList = new ArrayList(this.points.size());
			for (PointF pointF : iterable) {
				arrayList.add(new linechart.Entry(pointF.x, pointF.y));
			}
			LineDataSet dataSet = new LineDataSet(arrayList);
			int lineColor = androidx.core.content.ContextCompat.getColor(chartView.getContext(), isRising ? R.color.symero_primary : R.color.symero_accept);
			if (dataSet.a == null) {
				dataSet.a = new ArrayList();
			}
			dataSet.a.clear();
			dataSet.a.add(Integer.valueOf(lineColor));
			dataSet.drawValues = false;
			dataSet.drawCircles = false;
			dataSet.lineWidth = linechart.Utils.convertDpToPixel(1.0f);
			dataSet.mode = LineDataSet.MODE_HORIZONTAL_BEZIER;
			Context context = chartView.getContext();
			Drawable fillDrawable = androidx.core.content.ContextCompat.getDrawable(context, isRising ? R.drawable.widget_graph_gradient_primary : R.drawable.widget_graph_gradient_accept);
			dataSet.B = true;
			dataSet.y = fillDrawable;
			chartView.setData(new LineData(Collections.singletonList(dataSet)));
			chartView.invalidate();
			// The size is 66 by 33 dp in pixels; at density 2.0 that is 132 by 66, and at 2.625
			// the casts truncate 173.25 by 86.625 to 173 by 86.
			float chartWidth = tickerCache.context.getResources().getDisplayMetrics().density * 66.0f;
			float chartHeight = tickerCache.context.getResources().getDisplayMetrics().density * 33.0f;
			// Measure and layout must come before draw because the view is never attached to a
			// window, so nothing else gives it a size.
			chartView.measure((int) chartWidth, (int) chartHeight);
			chartView.layout(0, 0, (int) chartWidth, (int) chartHeight);
			chartView.invalidate();
			Bitmap createBitmap = Bitmap.createBitmap((int) chartWidth, (int) chartHeight, Bitmap.Config.ARGB_8888);
			chartView.draw(new Canvas(createBitmap));
			TickerData tickerData = this.tickerData;
			String pair = tickerData.getPair();
			Bitmap bitmap = tickerCache.chartBitmaps.get(pair);
			// The replaced bitmap is recycled to free its pixels at once, so any reference taken
			// earlier from chartBitmaps can no longer be used.
			if (bitmap != null) {
				bitmap.recycle();
			}
			tickerCache.chartBitmaps.put(pair, createBitmap);
			StringBuilder sb = new StringBuilder();
			sb.append(tickerData.getPair());
			sb.append(".png");
			Context cacheContext = tickerCache.context;
			String fileName = sb.toString();
			File file = new File(cacheContext.getCacheDir(), "assets/images/chart/" + fileName);
			File cacheDir = cacheContext.getCacheDir();
			String filePath = "assets/images/chart/" + fileName;
			StringBuilder dirBuilder = new StringBuilder();
			// For a name X.png the path splits into four parts, so size is 2 and indexes 0 to 2
			// join into assets/images/chart/, leaving the file name out.
			List parts = StringsKt.split(filePath, new String[]{"/"}, false, 0);
			int size = parts.size() - 2;
			if (size >= 0) {
				int index = 0;
				while (true) {
					dirBuilder.append((String) parts.get(index));
					dirBuilder.append("/");
					if (index == size) {
						break;
					}
					index++;
				}
			}
			File directory = new File(cacheDir, dirBuilder.toString());
			// The file is created empty only when its directory exists or can be made; otherwise
			// the exists check below skips the write and only the in-memory bitmap remains.
			if ((directory.exists() || directory.mkdirs()) && !file.exists()) {
				file.createNewFile();
			}
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			if (!createBitmap.isRecycled()) {
				createBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
				byte[] byteArray = byteArrayOutputStream.toByteArray();
				if (file.exists()) {
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
					bufferedOutputStream.write(byteArray);
					bufferedOutputStream.flush();
					bufferedOutputStream.close();
				}
			}
		} catch (Throwable throwable) {
			// Checked failures, such as an IOException from creating or writing the file, leave
			// handleMessage unwrapped.
			throw sneakyThrow(throwable);
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes the cast to T unchecked, so the original throwable is thrown unchanged;
		// the return type exists only so callers can write throw before the call.
		throw (T) thrown;
	}
}
