// Stand-in for the jclass.chart chart library: an axis (range, title, labels, spacing, grid).
package jclass.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

public class JCAxis {
	JCChart c;
	double min, max, numSp, tickSp, gridSp;
	boolean grid;
	Color gridColor = Color.gray;
	JCAxisTitle title;
	JCLabelGenerator gen;

	JCAxis(JCChart c) {
		this.c = c;
	}

	public void setMin(double v) {
		min = v;
		if (c != null)
			c.repaint();
	}

	public double getMin() {
		return min;
	}

	public void setMax(double v) {
		max = v;
		if (c != null)
			c.repaint();
	}

	public double getMax() {
		return max;
	}

	public void setTitle(JCAxisTitle t) {
		title = t;
	}

	public JCAxisTitle getTitle() {
		return title;
	}

	/**
	 * The annotation method is ignored in this stub, unlike JClass Chart, where it chooses how the
	 * axis is annotated.
	 */
	public void setAnnotationMethod(int m) {
	}

	public void setLabelGenerator(JCLabelGenerator g) {
		gen = g;
	}

	public JCLabelGenerator getLabelGenerator() {
		return gen;
	}

	public Font getFont() {
		return c != null ? c.font() : JCChart.DEF;
	}

	// width: the pixel extent along the axis
	public Dimension size() {
		if (c == null)
			return new Dimension();
		Rectangle p = c.plot();
		return (this == c.xAxis) != c.inverted ? new Dimension(p.width, p.height) : new Dimension(p.height, p.width);
	}

	public void setNumSpacing(double v) {
		numSp = v;
	}

	public void setTickSpacing(double v) {
		tickSp = v;
	}

	public void setGridIsShowing(boolean b) {
		grid = b;
	}

	// <= 0: a grid line at each annotation
	public void setGridSpacing(double v) {
		gridSp = v;
	}

	public void setGridColor(Color v) {
		gridColor = v;
	}
}
