// Stand-in for the achartengine charting library: the chart's view. It draws
// nothing; it holds the chart kind, dataset and renderer it was built with, for tests to read.
package org.achartengine;

import org.achartengine.chart.BarChart;
import org.achartengine.renderer.DefaultRenderer;

import android.content.Context;
import android.view.View;

public class GraphicalView extends View {
	private String chartType;
	private Object dataset;
	private DefaultRenderer renderer;
	private BarChart.Type barType;

	GraphicalView(Context context, String chartType, Object dataset, DefaultRenderer renderer,
			BarChart.Type barType) {
		super(context);
		this.chartType = chartType;
		this.dataset = dataset;
		this.renderer = renderer;
		this.barType = barType;
	}

	// "line", "bar" or "pie"
	public String getChartType() {
		return chartType;
	}

	// An XYMultipleSeriesDataset for line and bar charts, a CategorySeries for a pie.
	public Object getDataset() {
		return dataset;
	}

	// An XYMultipleSeriesRenderer for line and bar charts.
	public DefaultRenderer getRenderer() {
		return renderer;
	}


	public void repaint() {
		invalidate();
	}
}
