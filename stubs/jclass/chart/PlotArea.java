// Stand-in for the jclass.chart chart library: the plot area's background.
package jclass.chart;

import java.awt.Color;

public class PlotArea {
	Color bg;

	public void setBackground(Color v) {
		bg = v;
	}
}
