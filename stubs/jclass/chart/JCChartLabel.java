// Stand-in for the jclass.chart chart library: a boxed text at a data coordinate of a view.
package jclass.chart;

import java.awt.Color;

public class JCChartLabel {
	JCChart c;
	String text;
	boolean dwell, shown;
	int border;
	Color fg;
	ChartDataView view;
	JCDataCoord coord;

	public JCChartLabel(String text, boolean b) {
		this.text = text;
	}

	public void setBorderWidth(int w) {
		border = w;
	}

	public void setBorderType(int t) {
	}

	// a dwell label hides again on the next mouse move
	public void setIsDwellLabel(boolean b) {
		dwell = b;
	}

	public void setDwellDelay(int ms) {
	}

	public void setAttachMethod(int m) {
	}

	public void setAnchor(int a) {
	}

	public void setForeground(Color v) {
		fg = v;
	}

	public void setDataView(ChartDataView v) {
		view = v;
	}

	public void setDataCoord(JCDataCoord v) {
		coord = v;
	}

	public void setDataIndex(JCDataIndex i) {
	}

	public void setText(String t) {
		text = t;
	}

	public void show() {
		shown = true;
		if (c != null)
			c.repaint();
	}
}
