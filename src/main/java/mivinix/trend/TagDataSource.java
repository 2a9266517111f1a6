package mivinix.trend;

import jclass.chart.ChartDataView;

import mivinix.requester.RequesterException;

/**
 * The data source of one chart view: one configured tag (or one bit of it), shown shifted by
 * startTimeDelay so that a tag with an earlier start time lies over the trend start.
 */
class TagDataSource {
	// trend start time minus the tag's start time, >= 0
	public long startTimeDelay;
	final int index, tagId, bit;
	final TagDataCache cache;
	final ChartDataView view;

	TagDataSource(int index, int tagId, int bit, long startTimeDelay, TagDataCache cache, ChartDataView view) {
		this.index = index;
		this.tagId = tagId;
		this.bit = bit;
		this.startTimeDelay = startTimeDelay;
		this.cache = cache;
		this.view = view;
	}

	// the shown value: the bit's 0/1 when a bit is chosen (bit < 0: none)
	double value(double v) {
		return bit < 0 ? v : ((long) v >> bit) & 1;
	}

	// the window's series in chart time: x = sample time + startTimeDelay
	double[][] load(long ws, long we) throws RequesterException {
		double[][] d = cache.getData(ws - startTimeDelay, we - startTimeDelay);
		for (int i = 0; i < d[0].length; i++) {
			d[0][i] += startTimeDelay;
			d[1][i] = value(d[1][i]);
		}
		return d;
	}

	void show(double[][] d) {
		view.getSeries(0).setData(d[0], d[1]);
	}
}
