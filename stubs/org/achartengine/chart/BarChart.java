// Stand-in for the achartengine charting library: only holds BarChart.Type, the
// bar layout the app asks for. No bar chart is drawn.
package org.achartengine.chart;

public class BarChart {

	public enum Type {
		STACKED
	}
}
