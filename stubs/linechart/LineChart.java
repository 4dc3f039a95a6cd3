// Stand-in for the line-chart library's LineChart view (only the members the app calls): a plain
// View that draws its data sets' lines, fills, circles and value labels into its whole area.
package linechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

public class LineChart extends View {
    /** Custom view-port offsets (all zero): the content is the whole view. */
    public boolean customViewPortEnabled;

    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawGridBackground = true;
    private boolean drawBorders;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(LineData data) {
        // This stub only stores the data and redraws, whereas the library also recomputes the data
        // bounds and view-port offsets when new data is set.
        this.data = data;
        invalidate();
    }

    /** Touches are taken only while touch and at least one gesture (drag, scale, pinch) are on. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drag, scale and pinch never move or zoom the chart in this stub, unlike the library,
        // which handles these gestures.
        return touchEnabled && (dragEnabled || scaleEnabled || pinchZoom) && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = customViewPortEnabled ? 0f : Utils.convertDpToPixel(10f);
        RectF content = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        // With null data this stub still draws the background and the axis lines, unlike the
        // library, which shows its no-data text instead of a chart.
        if (data != null) {
            float[] range = range();
            if (range != null) {
                for (LineDataSet set : data.dataSets) {
                    drawDataSet(canvas, set, content, range);
                }
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utils.convertDpToPixel(1f));
        paint.setColor(Color.DKGRAY);
        if (drawBorders) {
            canvas.drawRect(content, paint);
        }
        // The legend, description, axis labels and grid lines (xAxis.o) are never drawn in this
        // stub, though the library draws each one that is enabled.
        if (xAxis.a && xAxis.p) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        if (axisLeft.a && axisLeft.p) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisRight.a && axisRight.p) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }
    }

    /** {minX, maxX, minY, maxY}: y widened by 10 % of its span on both sides; null without entries. */
    private float[] range() {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        boolean any = false;
        for (LineDataSet set : data.dataSets) {
            for (Entry e : set.entries) {
                any = true;
                minX = Math.min(minX, e.x);
                maxX = Math.max(maxX, e.x);
                minY = Math.min(minY, e.y);
                maxY = Math.max(maxY, e.y);
            }
        }
        if (!any) {
            return null;
        }
        if (minY == maxY) {
            minY -= 1f;
            maxY += 1f;
        }
        float pad = (maxY - minY) * 0.1f;
        return new float[]{minX, maxX, minY - pad, maxY + pad};
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, RectF content, float[] range) {
        int n = set.entries.size();
        if (n < 2) {
            return;
        }
        float[] px = new float[n];
        float[] py = new float[n];
        float spanX = range[1] - range[0];
        for (int i = 0; i < n; i++) {
            Entry e = set.entries.get(i);
            px[i] = spanX == 0 ? content.centerX() : content.left + (e.x - range[0]) / spanX * content.width();
            py[i] = content.bottom - (e.y - range[2]) / (range[3] - range[2]) * content.height();
        }
        Path line = new Path();
        line.moveTo(px[0], py[0]);
        for (int i = 1; i < n; i++) {
            if (set.mode == LineDataSet.MODE_HORIZONTAL_BEZIER || set.mode == LineDataSet.MODE_CUBIC) {
                float midX = px[i - 1] + (px[i] - px[i - 1]) / 2f;
                line.cubicTo(midX, py[i - 1], midX, py[i], px[i], py[i]);
            } else if (set.mode == LineDataSet.MODE_STEPPED) {
                line.lineTo(px[i], py[i - 1]);
                line.lineTo(px[i], py[i]);
            } else {
                line.lineTo(px[i], py[i]);
            }
        }
        int color = set.a == null || set.a.isEmpty() ? Color.BLACK : set.a.get(0);
        if (set.B) {
            Path fill = new Path(line);
            fill.lineTo(px[n - 1], content.bottom);
            fill.lineTo(px[0], content.bottom);
            fill.close();
            Drawable drawable = set.y;
            if (drawable != null) {
                int save = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(save);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.lineWidth);
        paint.setColor(color);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(Utils.convertDpToPixel(9f));
        for (int i = 0; i < n; i++) {
            if (set.drawCircles) {
                canvas.drawCircle(px[i], py[i], Utils.convertDpToPixel(4f), paint);
            }
            if (set.drawValues) {
                canvas.drawText(String.valueOf(set.entries.get(i).y), px[i], py[i] - Utils.convertDpToPixel(5f), paint);
            }
        }
    }
}
