/*
 * Stand-in for AChartEngine (not served by Maven Central): a titled list of (x, y) points.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	public final String title;
	public final List<double[]> points = new ArrayList<double[]>();

	public XYSeries(String title) {
		this.title = title;
	}

	public void add(double x, double y) {
		// Points stay in call order, duplicates included, while AChartEngine keeps them sorted by
		// x.
		points.add(new double[] { x, y });
	}
}
