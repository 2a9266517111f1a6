// Stand-in for the jclass.chart chart library: a picked point and its distance in pixels.
package jclass.chart;

public class JCDataIndex {
	private final ChartDataView view;
	private final int series, point, distance;

	public JCDataIndex(ChartDataView view, int series, int point, int distance) {
		this.view = view;
		this.series = series;
		this.point = point;
		this.distance = distance;
	}

	public ChartDataView getDataView() {
		return view;
	}

	public int getSeriesIndex() {
		return series;
	}

	public int getPoint() {
		return point;
	}

	public int getDistance() {
		return distance;
	}
}
