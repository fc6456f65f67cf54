/*
 * Stand-in for MPAndroidChart's LineChart (the library is not served here), with only what
 * ConsumeGraphic calls. Without data it shows the no-data text in its colour. With data it draws
 * the line through the entries scaled to the view, the fill under it when asked, a mark on each
 * point, each value through the data set's formatter, the axis labels, the description and the
 * data set's label.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChart extends View {
    private static final int Y_LABELS = 5;
    private static final int FILL_ALPHA = 85;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private Description description = new Description();
    private String noDataText = "No chart data available.";
    /**
     * Black by default in this stub, where the library's no-data text defaults to a yellow.
     */
    private int noDataTextColor = Color.BLACK;
    private LineData data;

    /**
     * Only this constructor is offered, unlike the library's LineChart, which also has
     * LineChart(Context) and a three-argument form.
     */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setNoDataText(String noDataText) {
        this.noDataText = noDataText;
    }

    public void setNoDataTextColor(int noDataTextColor) {
        this.noDataTextColor = noDataTextColor;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(12 * dp);
        // An empty entry list also shows the no-data text here, whereas the library shows it only
        // when no data is set at all.
        if (data == null || data.getDataSet().getEntries().isEmpty()) {
            paint.setColor(noDataTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        LineDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        RectF plot = viewPortHandler.getContentRect();
        plot.set(48 * dp, (xBottom ? 16 : 32) * dp, getWidth() - (axisRight.isEnabled() ? 48 : 16) * dp,
                getHeight() - (xBottom ? 56 : 40) * dp);

        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0, yMax = -Float.MAX_VALUE;
        for (Entry e : entries) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
        if (xMax == xMin) xMax = xMin + 1;
        if (yMax <= yMin) yMax = yMin + 1;
        float[] xs = new float[entries.size()], ys = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            xs[i] = toX(entries.get(i).getX(), xMin, xMax, plot);
            ys[i] = toY(entries.get(i).getY(), yMin, yMax, plot);
        }

        // axis labels and grid
        paint.setTextSize(10 * dp);
        for (int i = 0; i < Y_LABELS; i++) {
            // The labels split the range into fixed equal steps, where the library picks rounded
            // intervals and lets setLabelCount change how many there are.
            float value = yMin + (yMax - yMin) * i / (Y_LABELS - 1);
            float y = toY(value, yMin, yMax, plot);
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(plot.left, y, plot.right, y, paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label(value), plot.left - 4 * dp, y + 4 * dp, paint);
            if (axisRight.isEnabled()) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label(value), plot.right + 4 * dp, y + 4 * dp, paint);
            }
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            canvas.drawText(label(entries.get(i).getX()), xs[i], xBottom ? plot.bottom + 14 * dp : plot.top - 6 * dp, paint);
        }

        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            if (i == 0) line.moveTo(xs[i], ys[i]);
            else line.lineTo(xs[i], ys[i]);
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(xs[xs.length - 1], plot.bottom);
            fill.lineTo(xs[0], plot.bottom);
            fill.close();
            paint.setColor(set.getFillColor());
            paint.setAlpha(FILL_ALPHA);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * dp);
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(9 * dp);
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(xs[i], ys[i], 4 * dp, paint);
            paint.setColor(Color.BLACK);
            String value = set.getValueFormatter() == null ? String.valueOf(e.getY())
                    : set.getValueFormatter().getFormattedValue(e.getY(), e, 0, viewPortHandler);
            canvas.drawText(value, xs[i], ys[i] - 8 * dp, paint);
        }

        // legend on the left, description on the right, under everything else
        float base = getHeight() - 8 * dp;
        paint.setTextSize(11 * dp);
        paint.setColor(set.getColor());
        canvas.drawRect(8 * dp, base - 9 * dp, 17 * dp, base, paint);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(set.getLabel(), 22 * dp, base, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.getText(), getWidth() - 8 * dp, base, paint);
    }

    private static float toX(float x, float min, float max, RectF plot) {
        return plot.left + (x - min) / (max - min) * plot.width();
    }

    private static float toY(float y, float min, float max, RectF plot) {
        return plot.bottom - (y - min) / (max - min) * plot.height();
    }

    private static String label(float value) {
        return value == (long) value ? Long.toString((long) value) : String.format("%.1f", value);
    }
}
