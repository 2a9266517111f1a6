// Stand-in for the jclass.chart chart library: a data view (one series, its own Y axis, the chart's X axis).
package jclass.chart;

public class ChartDataView {
	JCChart chart;
	final JCAxis y = new JCAxis(null);
	final ChartDataSeries s = new ChartDataSeries(this);
	int type;
	private Object source;

	public JCAxis getXAxis() {
		return chart == null ? null : chart.xAxis;
	}

	public JCAxis getYAxis() {
		return y;
	}

	public void setDataSource(Object o) {
		source = o;
	}

	public Object getDataSource() {
		return source;
	}

	public ChartDataSeries getSeries(int i) {
		return s;
	}

	// 0 line, 1 line with markers, 2 bars
	public void setChartType(int t) {
		type = t;
	}
}
