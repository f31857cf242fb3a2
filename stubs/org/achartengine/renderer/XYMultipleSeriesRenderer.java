/*
 * Stand-in for AChartEngine (not served by Maven Central): the chart's titles, ranges, x text
 * labels and one renderer per series. Settings the stand-in chart does not draw are only kept.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	public String chartTitle = "", xTitle = "", yTitle = "";
	public float legendTextSize, axisTitleTextSize, labelsTextSize = 10, pointSize = 3;
	public boolean zoomButtonsVisible, panX, panY, showGridX, showGridY, applyBackgroundColor, clickEnabled, fitLegend;
	public int xLabels, backgroundColor, legendHeight;
	public double xAxisMax = Double.NaN, yAxisMin = Double.NaN, yAxisMax = Double.NaN;
	public final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public void setLegendTextSize(float textSize) {
		legendTextSize = textSize;
	}

	public void setAxisTitleTextSize(float textSize) {
		axisTitleTextSize = textSize;
	}

	public void setLabelsTextSize(float textSize) {
		labelsTextSize = textSize;
	}

	public void setZoomButtonsVisible(boolean visible) {
		zoomButtonsVisible = visible;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	/**
	 * This value is only kept and no numeric x labels are drawn; AChartEngine draws about this
	 * many.
	 */
	public void setXLabels(int labels) {
		xLabels = labels;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public void setPanEnabled(boolean x, boolean y) {
		panX = x;
		panY = y;
	}

	public void setShowGridX(boolean show) {
		showGridX = show;
	}

	public void setShowGridY(boolean show) {
		showGridY = show;
	}

	public void setShowGrid(boolean show) {
		showGridX = show;
		showGridY = show;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void setClickEnabled(boolean enabled) {
		clickEnabled = enabled;
	}

	public void setLegendHeight(int height) {
		legendHeight = height;
	}

	public void setFitLegend(boolean fit) {
		fitLegend = fit;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}
}
