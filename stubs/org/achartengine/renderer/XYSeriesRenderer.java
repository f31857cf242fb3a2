/*
 * Stand-in for AChartEngine (not served by Maven Central): how one series is drawn. Settings the
 * stand-in chart does not draw are only kept.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	public int color = Color.BLUE;
	public float lineWidth = 1;
	public boolean displayChartValues;
	public float chartValuesTextSize = 10;
	public int chartValuesDistance;
	public boolean fillPoints;
	public PointStyle pointStyle;
	public FillOutsideLine fill;

	public void setColor(int color) {
		this.color = color;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	public void setChartValuesTextSize(float textSize) {
		chartValuesTextSize = textSize;
	}

	public void setDisplayChartValuesDistance(int distance) {
		chartValuesDistance = distance;
	}

	public void setFillPoints(boolean fill) {
		fillPoints = fill;
	}

	public void setPointStyle(PointStyle style) {
		pointStyle = style;
	}

	/**
	 * A second call replaces the first fill here, whereas AChartEngine keeps every fill added.
	 */
	public void addFillOutsideLine(FillOutsideLine fill) {
		this.fill = fill;
	}

	public static class FillOutsideLine {
		public enum Type {
			BELOW
		}

		public final Type type;
		public int color;

		public FillOutsideLine(Type type) {
			this.type = type;
		}

		public void setColor(int color) {
			this.color = color;
		}
	}
}
