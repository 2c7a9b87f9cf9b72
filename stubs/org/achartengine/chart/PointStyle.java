// Stand-in for the achartengine charting library: the point shapes the app gives
// its line series. Nothing is drawn with them.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE, DIAMOND, TRIANGLE
}
