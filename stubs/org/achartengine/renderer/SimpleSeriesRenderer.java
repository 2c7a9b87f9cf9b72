// Stand-in for the achartengine charting library: how one series is drawn. It only
// keeps what the setters are given.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	private int color;
	private boolean displayChartValues;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setDisplayChartValues(boolean display) {
		this.displayChartValues = display;
	}
}
