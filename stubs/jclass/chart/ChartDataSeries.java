// Stand-in for the jclass.chart chart library: the data series of a view.
package jclass.chart;

import java.util.Arrays;

public class ChartDataSeries {
	private final ChartDataView v;
	final ChartStyle style = new ChartStyle();
	// {x, y}, replaced as a whole by setData (any thread)
	volatile double[][] d = new double[2][0];

	ChartDataSeries(ChartDataView v) {
		this.v = v;
	}

	public double getX(int i) {
		return d[0][i];
	}

	public double getY(int i) {
		return d[1][i];
	}

	public int size() {
		return d[0].length;
	}

	public void setData(double[] x, double[] y) {
		int n = x == null || y == null ? 0 : Math.min(x.length, y.length);
		d = n == 0 ? new double[2][0] : new double[][] { Arrays.copyOf(x, n), Arrays.copyOf(y, n) };
		if (v.chart != null)
			v.chart.repaint();
	}

	public ChartStyle getStyle() {
		return style;
	}
}
