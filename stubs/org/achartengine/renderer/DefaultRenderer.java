// Stand-in for the achartengine charting library: the settings of a whole chart
// (the pie's renderer). It keeps what the setters are given and the series renderers added.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	private List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private float labelsTextSize;
	private float legendTextSize;
	private float chartTitleTextSize;
	private int[] margins;
	private int labelsColor;
	private boolean showLegend = true;
	private boolean zoomButtonsVisible;
	private boolean zoomEnabled;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setLabelsTextSize(float size) {
		this.labelsTextSize = size;
	}

	public void setLegendTextSize(float size) {
		this.legendTextSize = size;
	}

	public void setChartTitleTextSize(float size) {
		this.chartTitleTextSize = size;
	}

	// top, left, bottom, right
	public void setMargins(int[] margins) {
		this.margins = margins;
	}


	public void setLabelsColor(int color) {
		this.labelsColor = color;
	}

	public void setShowLegend(boolean show) {
		this.showLegend = show;
	}

	public void setZoomButtonsVisible(boolean visible) {
		this.zoomButtonsVisible = visible;
	}

	public void setZoomEnabled(boolean enabled) {
		this.zoomEnabled = enabled;
	}
}
