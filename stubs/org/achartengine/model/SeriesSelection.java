/*
 * Stand-in for AChartEngine (not served by Maven Central): the chart point a tap selected.
 */
package org.achartengine.model;

public class SeriesSelection {
	private final int pointIndex;
	private final double value;

	/**
	 * Keeps no series index or x value, unlike AChartEngine's.
	 */
	public SeriesSelection(int pointIndex, double value) {
		this.pointIndex = pointIndex;
		this.value = value;
	}

	public int getPointIndex() {
		return pointIndex;
	}

	public double getValue() {
		return value;
	}
}
