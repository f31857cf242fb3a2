/*
 * Stand-in for AChartEngine (not served by Maven Central): how a series marks its points.
 */
package org.achartengine.chart;

public enum PointStyle {
	/**
	 * AChartEngine also has other point styles.
	 */
	CIRCLE
}
