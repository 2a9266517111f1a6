// Stand-in for the jclass.chart chart library: the chart area (colours, plot area).
package jclass.chart;

import java.awt.Color;

public class ChartArea {
	private final JCChart c;
	final PlotArea plot = new PlotArea();
	Color bg, fg;

	ChartArea(JCChart c) {
		this.c = c;
	}

	public void setFastAction(boolean b) {
	}

	public void setBackground(Color v) {
		bg = v;
	}

	public void setForeground(Color v) {
		fg = v;
	}

	public PlotArea getPlotArea() {
		return plot;
	}

	public void repaint() {
		c.repaint();
	}
}
