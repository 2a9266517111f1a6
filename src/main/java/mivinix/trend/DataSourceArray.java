package mivinix.trend;

import java.util.Hashtable;

import jclass.chart.ChartDataView;
import jclass.chart.JCAxis;
import jclass.chart.JCAxisTitle;
import jclass.chart.JCChart;

import mivinix.util.ZMessage;

/**
 * The trend's data sources, one per configured tag, each feeding its own chart view. Windows are
 * loaded by one daemon thread; a newer window replaces a pending one, and a load whose generation
 * is no longer current sets nothing. An interruption stops a load in progress, but the last window
 * asked for stays pending until a newer one replaces it.
 */
class DataSourceArray implements Runnable {
	private final JCChart chart;
	private final TrendManager tm;
	private TagDataSource[] sources = new TagDataSource[0];
	private Thread thread;
	private boolean running;
	private long[] pending, last;
	private volatile int gen;

	DataSourceArray(JCChart chart, TrendManager tm) {
		this.chart = chart;
		this.tm = tm;
	}

	void initDataSources() {
		windowPeriodChangeInterrupted();
		TrendCfg cfg = tm.getTrendCfg();
		int n = cfg.size();
		int[] ids = cfg.getTagIds();
		// caches of tags kept from before are reused
		Hashtable<Integer, TagDataCache> caches = new Hashtable<>();
		for (TagDataSource s : getDataSources())
			caches.put(s.tagId, s.cache);
		while (chart.getNumDataViews() > Math.max(n, 1))
			chart.removeDataView(chart.getNumDataViews() - 1);
		TagDataSource[] s = new TagDataSource[n];
		for (int i = 0; i < n; i++) {
			ChartDataView v = i == 0 ? chart.getDataView(0) : new ChartDataView();
			if (i > 0)
				chart.setDataView(i, v);
			TagDataCache c = caches.get(ids[i]);
			if (c == null)
				caches.put(ids[i], c = new TagDataCache(tm.getRequester(), ids[i]));
			c.timeDifferences = cfg.getTimeDifferences();
			s[i] = new TagDataSource(i, ids[i], cfg.getChkBitNum(i) ? cfg.getTagBit(i) : -1,
					Math.max(0, cfg.getTrendStartTime() - cfg.getTagStartTime(i)), c, v);
			v.setDataSource(s[i]);
			s[i].show(new double[2][0]);
			v.getSeries(0).getStyle().getSymbolStyle().setColor(cfg.getLineColor(i));
			v.setChartType(cfg.getLineStyle(i));
			JCAxis y = v.getYAxis();
			y.setMin(cfg.getTagLowLimit(i));
			y.setMax(cfg.getTagHighLimit(i));
			y.setTitle(new JCAxisTitle(cfg.getYAxisLabel(i), false));
		}
		synchronized (this) {
			sources = s;
			pending = last = null;
			gen++;
		}
	}

	synchronized TagDataSource[] getDataSources() {
		return sources.clone();
	}

	synchronized void windowPeriodChanged(long start, long end) {
		pending = last = new long[] { start, end };
		gen++;
		notifyAll();
	}

	// The online timer's form: the cache holds the older part, so only the new tail is requested.
	void windowPeriodChanged(long start, long end, boolean online) {
		windowPeriodChanged(start, end);
	}

	synchronized void windowPeriodChangeInterrupted() {
		pending = last;
		gen++;
	}

	synchronized void start() {
		running = true;
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(this, "DataSourceArray");
			thread.setDaemon(true);
			thread.start();
		}
		notifyAll();
	}

	synchronized void stop() {
		running = false;
		last = null;
		windowPeriodChangeInterrupted();
	}

	synchronized void destroy() {
		stop();
		thread = null;
		notifyAll();
	}

	public void run() {
		Thread me = Thread.currentThread();
		while (true) {
			long[] w;
			int g;
			TagDataSource[] s;
			synchronized (this) {
				try {
					while (thread == me && (pending == null || !running))
						wait();
				} catch (InterruptedException e) {
					return;
				}
				if (thread != me)
					return;
				w = pending;
				pending = null;
				g = gen;
				s = sources;
			}
			cursor(true);
			double[][][] d = new double[s.length][][];
			for (int i = 0; i < s.length && g == gen; i++) {
				try {
					d[i] = s[i].load(w[0], w[1]);
				} catch (Exception e) {
					// d[i] stays null: the view keeps its old data
					ZMessage.println(this, "could not load trend data", e);
				}
			}
			synchronized (this) {
				if (g == gen)
					for (int i = 0; i < s.length; i++)
						if (d[i] != null)
							s[i].show(d[i]);
			}
			chart.repaint();
			cursor(false);
		}
	}

	private void cursor(boolean wait) {
		try {
			if (wait)
				tm.setWaitCursor();
			else
				tm.setDefaultCursor();
		} catch (RuntimeException e) {
			// no parent frame
		}
	}
}
