/*
 * Stand-in for AChartEngine's chart view (not served by Maven Central): draws each series as a line
 * with points in its renderer's colour over the renderer's x and y ranges, with the title and the x
 * text labels, pans along x when the renderer allows it, and maps the last touch to the nearest point.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
	private static final int MARGIN = 60;
	private static final float NEAR = 40;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
	private float touchX = Float.NaN, touchY = Float.NaN;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		for (XYSeries series : dataset.series) {
			for (double[] point : series.points) {
				xMin = Math.min(xMin, point[0]);
				xMax = Math.max(xMax, point[0]);
				yMin = Math.min(yMin, point[1]);
				yMax = Math.max(yMax, point[1]);
			}
		}
		xMax = Double.isNaN(renderer.xAxisMax) ? xMax : renderer.xAxisMax;
		yMin = Double.isNaN(renderer.yAxisMin) ? yMin : renderer.yAxisMin;
		yMax = Double.isNaN(renderer.yAxisMax) ? yMax : renderer.yAxisMax;
	}

	public void repaint() {
		invalidate();
	}

	/** The point nearest the last touch, or null when none lies within reach of it. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		SeriesSelection nearest = null;
		double best = NEAR * NEAR;
		for (XYSeries series : dataset.series) {
			for (int i = 0; i < series.points.size(); i++) {
				double[] screen = toScreenPoint(series.points.get(i));
				double distance = Math.pow(screen[0] - touchX, 2) + Math.pow(screen[1] - touchY, 2);
				if (distance <= best) {
					best = distance;
					nearest = new SeriesSelection(i, series.points.get(i)[1]);
				}
			}
		}
		return nearest;
	}

	/** Where a chart point (x, y) lies on this view. */
	public double[] toScreenPoint(double[] point) {
		double width = getWidth() - 2 * MARGIN, height = getHeight() - 2 * MARGIN;
		double xSpan = xMax > xMin ? xMax - xMin : 1, ySpan = yMax > yMin ? yMax - yMin : 1;
		return new double[] { MARGIN + (point[0] - xMin) / xSpan * width,
				getHeight() - MARGIN - (point[1] - yMin) / ySpan * height };
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only x pans here; panY is kept but never read, whereas AChartEngine also pans along y
		// when setPanEnabled allows it.
		if (event.getAction() == MotionEvent.ACTION_MOVE && renderer.panX && !Float.isNaN(touchX) && getWidth() > 2 * MARGIN) {
			double shift = (touchX - event.getX()) / (getWidth() - 2 * MARGIN) * (xMax - xMin);
			xMin += shift;
			xMax += shift;
			invalidate();
		}
		touchX = event.getX();
		touchY = event.getY();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer.applyBackgroundColor) {
			canvas.drawColor(renderer.backgroundColor);
		}
		paint.setTextSize(renderer.labelsTextSize);
		paint.setColor(Color.DKGRAY);
		paint.setStrokeWidth(1);
		// Only the title, both axes and the x text labels are drawn; the axis titles, grid lines
		// and legend that AChartEngine draws from these settings are left out.
		canvas.drawText(renderer.chartTitle, MARGIN, MARGIN / 2, paint);
		canvas.drawLine(MARGIN, getHeight() - MARGIN, getWidth() - MARGIN, getHeight() - MARGIN, paint);
		canvas.drawLine(MARGIN, MARGIN, MARGIN, getHeight() - MARGIN, paint);
		for (Map.Entry<Double, String> label : renderer.xTextLabels.entrySet()) {
			double x = toScreenPoint(new double[] { label.getKey(), yMin })[0];
			if (x >= MARGIN && x <= getWidth() - MARGIN) {
				canvas.drawText(label.getValue(), (float) x, getHeight() - MARGIN / 2, paint);
			}
		}
		canvas.save();
		canvas.clipRect(MARGIN - renderer.pointSize, 0, getWidth() - MARGIN + renderer.pointSize, getHeight() - MARGIN + renderer.pointSize);
		for (int s = 0; s < dataset.series.size(); s++) {
			XYSeriesRenderer style = renderer.seriesRenderers.get(s);
			paint.setColor(style.color);
			paint.setStrokeWidth(style.lineWidth);
			paint.setTextSize(style.chartValuesTextSize);
			double[] previous = null;
			for (double[] point : dataset.series.get(s).points) {
				double[] screen = toScreenPoint(point);
				if (previous != null) {
					canvas.drawLine((float) previous[0], (float) previous[1], (float) screen[0], (float) screen[1], paint);
				}
				// Each point is drawn as a circle in the paint's default fill style, whatever
				// pointStyle and fillPoints say, and no area below the line is filled, unlike
				// AChartEngine.
				canvas.drawCircle((float) screen[0], (float) screen[1], renderer.pointSize, paint);
				if (style.displayChartValues) {
					canvas.drawText(String.valueOf(point[1]), (float) screen[0], (float) screen[1] - style.chartValuesDistance, paint);
				}
				previous = screen;
			}
		}
		canvas.restore();
	}
}
