/*
 * Runs the export on its own thread, which setDataSourceArray starts once any installed security
 * manager allows writing trend.csv. The thread asks for a file and writes a header of tag names.
 * It then walks the trend period in slices of MAX_REQ_PERIOD hours, reading each tag's samples
 * through its cache and merging them by time into sorted rows. Failures are logged, not thrown.
 */
package mivinix.trend;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import mivinix.util.ResourceHandler;
import mivinix.util.ZMessage;

/**
 * Writes the trend's data over its whole period to a CSV file the user picks: a row per sample
 * time (in chart time, shifted like the chart), a column per tag, empty where a tag has no sample.
 */
class Export2CSVManager extends Thread {
	private final TrendCfg cfg;
	private final Frame parent;
	private final ResourceHandler trendRh;
	private TagDataSource[] sources;

	Export2CSVManager(TrendCfg cfg, Frame parent, ResourceHandler allRh, ResourceHandler trendRh) {
		super("Export2CSVManager");
		this.cfg = cfg;
		this.parent = parent;
		this.trendRh = trendRh;
	}

	@SuppressWarnings("removal")
	void setDataSourceArray(TagDataSource[] sources) {
		SecurityManager sm = System.getSecurityManager();
		if (sm != null)
			sm.checkWrite("trend.csv");
		this.sources = sources;
		start();
	}

	public void run() {
		try {
			FileDialog fd = new FileDialog(parent, trendRh.getResourceString("Export"), FileDialog.SAVE);
			fd.setFile("trend.csv");
			fd.setVisible(true);
			// A cancelled file dialog gives a null file, and an interrupt while the dialog was
			// open also ends the export.
			if (fd.getFile() == null || isInterrupted())
				return;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.setTimeZone(cfg.getServerTimeZone());
			int n = sources.length;
			try (PrintWriter w = new PrintWriter(new FileWriter(new File(fd.getDirectory(), fd.getFile())))) {
				w.print("Time");
				for (int i = 0; i < n; i++)
					w.print("," + cfg.getStationTagName(i));
				w.println();
				// With the default of 24 hours, the step is 86,400,000 ms.
				long end = cfg.getTrendEndTime(), step = TagDataCache.MAX_REQ_PERIOD * 3600000L;
				// slice by slice, so the caches stay bounded
				for (long s = cfg.getTrendStartTime(); s <= end && !isInterrupted(); s += step) {
					// The slices are inclusive and never overlap: one covers s to s + step - 1,
					// and the next starts at s + step; the last is cut at the trend end.
					long e = Math.min(end, s + step - 1);
					TreeMap<Long, String[]> rows = new TreeMap<>();
					for (int i = 0; i < n; i++) {
						TagDataSource src = sources[i];
						// The cache is asked in the tag's own time, and each sample is shifted by
						// startTimeDelay so that rows line up in chart time.
						double[][] d = src.cache.getData(s - src.startTimeDelay, e - src.startTimeDelay);
						for (int k = 0; k < d[0].length; k++) {
							// Samples of several tags at the same chart time share one row; a cell
							// stays null where a tag has no sample.
							String[] r = rows.computeIfAbsent((long) d[0][k] + src.startTimeDelay, t -> new String[n]);
							double v = src.value(d[1][k]);
							// A value of 3.0 prints as 3, and 2.5 prints as 2.5.
							r[i] = v == (long) v ? Long.toString((long) v) : Double.toString(v);
						}
					}
					for (Map.Entry<Long, String[]> r : rows.entrySet()) {
						w.print(df.format(new Date(r.getKey())));
						for (String v : r.getValue())
							w.print(v == null ? "," : "," + v);
						w.println();
					}
				}
				// PrintWriter swallows IO errors, so checkError is the only sign that a write
				// failed.
				if (w.checkError())
					ZMessage.println(this, "could not write the export file");
			}
		} catch (Exception e) {
			ZMessage.println(this, "export failed", e);
		}
	}
}
