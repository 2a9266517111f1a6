package mivinix.trend;

import jclass.chart.JCAxis;
import jclass.chart.JCChart;

/**
 * Grid, axes orientation and clearing of the chart before the trend is rebuilt.
 */
class TrendCustomizer {
	private final JCChart chart;
	private GridProperties prop = new GridProperties();
	private boolean grid = false;

	TrendCustomizer(JCChart chart) {
		this.chart = chart;
	}

	// The grid follows the Y axis of the view gridYAxisIndex (the first view when that one is gone).
	void setGrid(boolean on) {
		grid = on;
		int n = chart.getNumDataViews(), yi = prop.gridYAxisIndex < n ? prop.gridYAxisIndex : 0;
		apply(chart.getDataView(0).getXAxis(), on, prop.gridXSpacingDefault ? 0 : prop.gridXSpacing);
		for (int i = 0; i < n; i++)
			apply(chart.getDataView(i).getYAxis(), on && i == yi, prop.gridYSpacingDefault ? 0 : prop.gridYSpacing);
		chart.repaint();
	}

	private void apply(JCAxis axis, boolean on, double spacing) {
		axis.setGridIsShowing(on);
		axis.setGridColor(prop.gridColor);
		axis.setGridSpacing(spacing);
	}

	boolean isGrid() {
		return grid;
	}

	void setGridDefault() {
		prop = new GridProperties();
		setGrid(false);
	}

	GridProperties getGridProperties() {
		return copy(prop);
	}

	void setGridProperties(GridProperties p) {
		prop = copy(p);
		if (grid)
			setGrid(true);
	}

	private static GridProperties copy(GridProperties p) {
		GridProperties c = new GridProperties();
		c.gridYAxisIndex = p.gridYAxisIndex;
		c.gridColor = p.gridColor;
		c.gridXSpacingDefault = p.gridXSpacingDefault;
		c.gridYSpacingDefault = p.gridYSpacingDefault;
		c.gridXSpacing = p.gridXSpacing;
		c.gridYSpacing = p.gridYSpacing;
		return c;
	}

	// true: time axis vertical, values horizontal
	void setAxesOrientation(boolean inverted) {
		chart.setInverted(inverted);
	}

	// Leaves one fresh, empty view 0.
	void clearYAxes() {
		for (int i = chart.getNumDataViews() - 1; i >= 0; i--)
			chart.removeDataView(i);
	}

	void clearXAxes() {
		JCAxis x = chart.getDataView(0).getXAxis();
		x.setMin(0);
		x.setMax(0);
		x.setTitle(null);
		x.setLabelGenerator(null);
	}
}
