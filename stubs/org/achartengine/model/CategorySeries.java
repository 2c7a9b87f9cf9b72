// Stand-in for the achartengine charting library: a titled list of category
// values (pie slices or bars) that keeps every value added.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	private String title;
	private List<String> categories = new ArrayList<String>();
	private List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	// A value added without a name has a null category.
	public void add(double value) {
		add(null, value);
	}

	public void add(String category, double value) {
		categories.add(category);
		values.add(value);
	}

	public String getTitle() {
		return title;
	}

	public int getItemCount() {
		return values.size();
	}

	public double getValue(int index) {
		return values.get(index);
	}

	public String getCategory(int index) {
		return categories.get(index);
	}

	// The values become points at x = 1..n, in the order they were added.
	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries(title, 0);
		for (int i = 0; i < values.size(); i++) {
			series.add(i + 1, values.get(i));
		}
		return series;
	}
}
