// Stand-in for the achartengine charting library: the settings of a line or bar
// chart. It keeps what the setters are given; the axis range can be read back.
package org.achartengine.renderer;

import java.util.HashMap;
import java.util.Map;

import android.graphics.Paint.Align;

/**
 * Holds a line or bar chart's settings without drawing anything: each setter only stores its
 * value, and only the X axis range has getters, whereas in achartengine these settings shape the
 * drawn chart and can all be read back.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private float axisTitleTextSize;
	private String chartTitle;
	private float pointSize;
	private int axesColor;
	private boolean showAxes = true;
	private boolean showGrid;
	private boolean showLabels = true;
	private double xAxisMin, xAxisMax, yAxisMin, yAxisMax;
	private int xLabels, yLabels;
	private Align xLabelsAlign, yLabelsAlign;
	private double barSpacing;
	private boolean panX, panY;
	private double[] panLimits;
	private double[] zoomLimits;
	private Map<Double, String> xTextLabels = new HashMap<Double, String>();

	public void setAxisTitleTextSize(float size) {
		this.axisTitleTextSize = size;
	}

	public void setChartTitle(String title) {
		this.chartTitle = title;
	}

	public void setPointSize(float size) {
		this.pointSize = size;
	}

	public void setAxesColor(int color) {
		this.axesColor = color;
	}

	public void setShowAxes(boolean show) {
		this.showAxes = show;
	}

	public void setShowGrid(boolean show) {
		this.showGrid = show;
	}

	public void setShowLabels(boolean show) {
		this.showLabels = show;
	}

	public void setXAxisMin(double min) {
		this.xAxisMin = min;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMax(double max) {
		this.xAxisMax = max;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setYAxisMin(double min) {
		this.yAxisMin = min;
	}


	public void setYAxisMax(double max) {
		this.yAxisMax = max;
	}


	// How many numeric labels to show on an axis; 0 hides them.
	public void setXLabels(int count) {
		this.xLabels = count;
	}

	public void setYLabels(int count) {
		this.yLabels = count;
	}

	public void setXLabelsAlign(Align align) {
		this.xLabelsAlign = align;
	}

	public void setYLabelsAlign(Align align) {
		this.yLabelsAlign = align;
	}

	public void setBarSpacing(double spacing) {
		this.barSpacing = spacing;
	}

	public void setPanEnabled(boolean x, boolean y) {
		this.panX = x;
		this.panY = y;
	}

	// minX, maxX, minY, maxY
	public void setPanLimits(double[] limits) {
		this.panLimits = limits;
	}

	public void setZoomLimits(double[] limits) {
		this.zoomLimits = limits;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

}
