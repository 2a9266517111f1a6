package mivinix.trend;

import static java.awt.event.AdjustmentEvent.*;
import static mivinix.trend.TrendFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.jpeg.JPEGQTable;
import javax.swing.AbstractButton;
import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dataserver.DataServer;
import jclass.chart.ChartDataSeries;
import jclass.chart.JCAxis;
import jclass.chart.JCChart;
import mivinix.requester.Requester;
import mivinix.requester.RequesterException;

/**
 * Drives a running trend through TrendFixture and checks the data paths end to end. Covered: the
 * online window following the clock, scroll-bar scrolling that loads data, the pick label, CSV
 * export, printing as an embedded JPEG, the About box, and connection popups. A last test checks
 * how TagDataCache splits requests over a stub requester. Each test stores its fixture in f, and
 * the AfterEach method closes it.
 */
class DataPathTest {
	// offline: 2 h from 3 h ago, a 12 min window
	static final String OFF = PROFILE.replace("windowTimePeriod=600000\nstartTime=3600000",
			"windowTimePeriod=720000\ntrendTimePeriod=7200000\nstartTime=10800000");
	/**
	 * The localized strings that menu labels and popup texts are compared against.
	 */
	static final ResourceBundle TRH = ResourceBundle.getBundle("mivinix.trend.InetTrendRcs"),
			ALL = ResourceBundle.getBundle("mivinix.util.AllRsc");
	TrendFixture f;

	@AfterEach
	void close() {
		if (f != null)
			f.close();
	}

	/**
	 * The loader may swap the series between size() and getX(), which throws. The call is retried
	 * until it reads a stable series. An empty series gives 0.
	 */
	static double lastX(ChartDataSeries s) {
		while (true)
			try {
				return s.size() == 0 ? 0 : s.getX(s.size() - 1);
			} catch (IndexOutOfBoundsException e) {
				// replaced meanwhile
			}
	}

	// the user moves the thumb: AWT sets the value and tells the listeners
	static void scroll(Scrollbar sb, int v) throws Exception {
		// invokeAndWait returns only once the listeners on the event thread have handled the
		// change.
		EventQueue.invokeAndWait(() -> {
			sb.setValue(v);
			sb.dispatchEvent(new AdjustmentEvent(sb, ADJUSTMENT_VALUE_CHANGED, TRACK, v));
		});
	}

	@Test
	void onlineWindowFollowsTheClockUntilTheUserScrollsBack() throws Exception {
		// Every "=600000" in the profile becomes 20000, a 20 s window, and an auto-scrolling rate
		// is added.
		f = new TrendFixture(PROFILE.replace("=600000", "=20000\nautoScrollingRate=0.1"));
		TrendManager m = f.manager();
		JCAxis x = f.chart().getDataView(0).getXAxis();
		ChartDataSeries s = f.chart().getDataView(0).getSeries(0);
		double max = x.getMax(), last = lastX(s);
		// a tick every 2 s moves the window; a new sample every 10 s
		waitFor(() -> x.getMax() > max && lastX(s) > last);
		Scrollbar sb = find(m, Scrollbar.class);
		// Halving the thumb value scrolls the window back in time.
		scroll(sb, sb.getValue() / 2);
		// Waits until the window starts more than 10 min before the old right edge, and keeps that
		// start.
		double min = waitFor(() -> x.getMin() < max - 600000 ? x.getMin() : null);
		// The trend end advances twice, yet the window start must stay put: a scrolled-back window
		// stops following the clock.
		for (int i = 0; i < 2; i++) {
			long end = m.getTrendEndTime();
			waitFor(() -> m.getTrendEndTime() > end);
		}
		assertEquals(min, x.getMin());
	}

	@Test
	void scrollingMovesTheWindowAndLoadsItsData() throws Exception {
		f = new TrendFixture(OFF);
		// the page's session stops the trend and starts it again
		f.manager();
		// wizStop runs on the event thread and wizStart on the test thread, like the page's calls.
		EventQueue.invokeAndWait(f.trend::wizStop);
		f.trend.wizStart();
		TrendManager m = f.manager();
		JCChart c = f.chart();
		JCAxis x = c.getDataView(0).getXAxis();
		Scrollbar sb = find(m, Scrollbar.class);
		// The restart must not add a second scroll-bar listener.
		assertEquals(1, sb.getAdjustmentListeners().length);
		// The thumb's travel: the value runs from 0 to maximum minus visible amount.
		int range = sb.getMaximum() - sb.getVisibleAmount();
		// the thumb halfway along its range: the window halfway along the trend; then two events in
		// quick succession, of which the last one's window is loaded
		for (int[] values : new int[][] { { range / 2 }, { range / 4, range / 8 } }) {
			for (int v : values) {
				scroll(sb, v);
				sleep(30);
			}
			// The trend start plus the thumb's share of (2 h - 12 min). At range / 2, that is
			// 6480000 / 2 = 3240000 ms, i.e. 54 min after the start.
			long ws = m.getTrendStartTime() + (7200000 - 720000) * (long) values[values.length - 1] / range;
			// The start must be within 10 s of that, and the window exactly 12 min wide.
			double min = waitFor(() -> Math.abs(x.getMin() - ws) < 10000 && x.getMax() == x.getMin() + 720000 ? x.getMin() : null);
			for (int i = 0; i < 2; i++) {
				ChartDataSeries s = c.getDataView(i).getSeries(0);
				// Both tags' series must have been reloaded to lie inside the new window.
				waitFor(() -> s.size() > 0 && s.getX(0) >= min && lastX(s) <= min + 720000);
			}
		}
	}

	@Test
	void restingNearAPointShowsItsValueAndOwnTime() throws Exception {
		// Adds a third tag from the same server with a start time of 3605000, seen as delayed by 1
		// h 5 s.
		f = new TrendFixture(OFF + "tag.2.id=2\ntag.2.station=PLANT1\ntag.2.name=PRESS1\ntag.2.startTime=3605000\n");
		TrendManager m = f.manager();
		JCChart c = f.chart();
		for (int i = 0; i < 3; i++) {
			ChartDataSeries s = c.getDataView(i).getSeries(0);
			waitFor(() -> s.size() > 10);
		}
		// The chart's pick label, read through reflection.
		Object label = field(m, "pick_cl");
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		// UTC, so the expected time text does not depend on the machine's time zone.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		// the delayed tag: its samples (every 10 s at the server) shown 1 h 5 s later
		ChartDataSeries d = c.getDataView(2).getSeries(0);
		for (int k = 0; k < d.size(); k++)
			assertEquals(0, ((long) d.getX(k) - 3605000) % 10000, "" + (long) d.getX(k));
		for (int v : new int[] { 0, 2 }) {
			ChartDataSeries s = c.getDataView(v).getSeries(0);
			// Moving to a corner first hides the label, so showing it again proves the point
			// itself was hit.
			move(c, 1, 1);
			assertFalse((Boolean) field(label, "shown"));
			int k = s.size() / 2;
			Point p = pixel(c, v, k);
			move(c, p.x, p.y);
			assertTrue((Boolean) field(label, "shown"));
			// For the delayed tag, the time shown is the sample's own time, 3605000 ms before its
			// chart position.
			assertEquals("[FONT=TimesRoman-plain-12]Value: " + s.getY(k) + "[NEWLINE]Time: "
					+ df.format((long) s.getX(k) - (v == 2 ? 3605000 : 0)), field(label, "text"));
		}
	}

	static void move(JCChart c, int x, int y) throws Exception {
		EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false)));
	}

	// where the chart draws point k of view v
	static Point pixel(JCChart c, int v, int k) throws Exception {
		// plot is not public, so reflection fetches the plot-area rectangle.
		Method plot = JCChart.class.getDeclaredMethod("plot");
		plot.setAccessible(true);
		Rectangle p = (Rectangle) plot.invoke(c);
		JCAxis x = c.getDataView(0).getXAxis(), y = c.getDataView(v).getYAxis();
		ChartDataSeries s = c.getDataView(v).getSeries(0);
		// Fractions along each axis scale into the plot area. y is flipped because pixel rows grow
		// downward. fx = 0.5 on a 400-pixel-wide area lands at p.x + 200.
		double fx = (s.getX(k) - x.getMin()) / (x.getMax() - x.getMin()), fy = (s.getY(k) - y.getMin()) / (y.getMax() - y.getMin());
		return new Point(p.x + (int) Math.round(fx * p.width), p.y + p.height - (int) Math.round(fy * p.height));
	}

	@Test
	void exportWritesTheTrendPeriodToTheChosenFile() throws Exception {
		f = new TrendFixture(OFF);
		TrendManager m = f.manager();
		File dir = Files.createTempDirectory("csv").toFile();
		f.menu(TRH.getString("Export"));
		// The program shows the dialog. The test waits for it, then fills it in on the event
		// thread.
		FileDialog fd = showing(FileDialog.class);
		// hidden by the program, the dialog keeps the directory and file set on it
		EventQueue.invokeAndWait(() -> {
			fd.setDirectory(dir.getPath());
			fd.setFile("t.csv");
			fd.setVisible(false);
		});
		((Thread) field(m, "export2CSVManager")).join(15000);
		List<String> rows = Files.readAllLines(new File(dir, "t.csv").toPath());
		assertEquals("Time,PLANT1:TEMP1,PLANT2:FLOW2", rows.get(0));
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Rows start with a UTC timestamp. The first must lie within 10 s after the trend start
		// and the last within 10 s before its end.
		long first = df.parse(rows.get(1)).getTime(), last = df.parse(rows.get(rows.size() - 1)).getTime();
		assertTrue(first >= m.getTrendStartTime() && first < m.getTrendStartTime() + 10000, rows.get(1));
		assertTrue(last <= m.getTrendEndTime() && last > m.getTrendEndTime() - 10000, rows.get(rows.size() - 1));
		// The header counts as a row, so more than 720 rows means at least 720 samples: a 2 h
		// period at one sample every 10 s.
		assertTrue(rows.size() > 720);
		f.close();
		// 21 days: the warning first, then the file dialog (cancelled)
		f = new TrendFixture(OFF.replace("7200000", "1814400000").replace("10800000", "1900000000"));
		f.manager();
		f.menu(TRH.getString("Export"));
		assertTrue(answer("Warning", "OK").contains(TRH.getString("MSG_CANNOTEXPORT")));
		FileDialog fd2 = showing(FileDialog.class);
		EventQueue.invokeAndWait(() -> {
			// A null file, with the dialog then hidden, means the user cancelled, so nothing is
			// written.
			fd2.setFile(null);
			fd2.setVisible(false);
		});
	}

	@Test
	void printingEncodesTheChartAsJpegOfQuality70() throws Exception {
		f = new TrendFixture(OFF);
		JCChart c = f.chart();
		String html = f.trend.scriptPrint();
		// Keeps only the base64 text between the data-URL prefix and the closing quote.
		byte[] jpeg = java.util.Base64.getDecoder().decode(html.replaceAll(".*data:image/jpeg;base64,([^\"]*)\".*", "$1"));
		ImageReader r = ImageIO.getImageReadersByFormatName("jpeg").next();
		r.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(jpeg)));
		Image img = r.read(0);
		// The printed image has the chart's on-screen size.
		assertEquals(c.getSize(), new Dimension(img.getWidth(null), img.getHeight(null)));
		// quality 70: ImageIO scales the standard luminance table by 2 - 2 * 0.7
		IIOMetadataNode q = (IIOMetadataNode) ((IIOMetadataNode) r.getImageMetadata(0).getAsTree("javax_imageio_jpeg_image_1.0"))
				.getElementsByTagName("dqtable").item(0);
		assertArrayEquals(JPEGQTable.K1Luminance.getScaledInstance(0.6f, true).getTable(), ((JPEGQTable) q.getUserObject()).getTable());
		// Print asks the toolkit for a print job; with no printer it says "No print service found"
		// (with one, its print dialog): closed, there is no job and nothing is printed
		f.menu(TRH.getString("Print"));
		JDialog d = showing(JDialog.class);
		// Clicks whichever of OK or Cancel exists, so the test passes with or without a printer.
		for (AbstractButton b : findAll(d, AbstractButton.class))
			if (b.getText().matches("OK|Cancel"))
				EventQueue.invokeLater(b::doClick);
		waitFor(() -> !d.isShowing());
	}

	@Test
	void aboutShowsTheAboutText() throws Exception {
		f = new TrendFixture(PROFILE);
		f.manager();
		f.menu(TRH.getString("HelpAbout"));
		Dialog d = dialog(TRH.getString("TrendHelpAboutTitle"));
		assertTrue(text(d).contains(TRH.getString("TrendHelpAbout")));
		press(d, "OK");
		waitFor(() -> !d.isShowing());
	}

	@Test
	void brokenConnectionAndRefusedSessionArePoppedUpOnce() throws Exception {
		// at start, the page's session is refused or finds no server
		int closedPort;
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there.
		try (ServerSocket ss = new ServerSocket(0)) {
			closedPort = ss.getLocalPort();
		}
		// A wrong session id is rejected, and an unused port finds no server. Each case must pop
		// up its warning.
		for (String[] p : new String[][] { { "SESSION_ID=wrong", "MSG_CLIENTREJECTED" }, { "PORT=" + closedPort, "MSG_NOTCONNECTED" } }) {
			f = new TrendFixture(PROFILE, p[0]);
			assertTrue(answer("Warning", "OK").contains(ALL.getString(p[1])));
			f.close();
		}
		f = new TrendFixture(PROFILE);
		TrendManager m = f.manager();
		// Stopping the server mid-session must give exactly one warning, a failing requester and a
		// removed chart.
		f.server.stop();
		assertTrue(answer("Warning", "OK").contains(ALL.getString("MSG_NOTCONNECTED")));
		assertThrows(RequesterException.class, () -> m.getRequester().getHistory(1, 0, 1));
		waitFor(() -> find(m, JCChart.class) == null);
		// After the warning is answered, no other dialog may be showing.
		for (Window w : Window.getWindows())
			assertFalse(w.isShowing() && w instanceof Dialog, "a second popup");
		// A server on the same port with a different session ("other"), so restarting the trend
		// gets rejected.
		f.server = new DataServer(f.server.getPort(), "other", new File("stubs/dataserver/tags.txt"));
		f.server.start();
		m.start(m.getTrendCfg());
		assertTrue(answer("Warning", "OK").contains(ALL.getString("MSG_CLIENTREJECTED")));
	}

	@Test
	void cacheAsksInSpansOfAtMostMaxReqPeriodAndOnlyOnce() throws Exception {
		Vector<long[]> spans = new Vector<>();
		// The stub records each requested span and returns empty 2 × 0 arrays.
		TagDataCache c = new TagDataCache(new Requester(null) {
			public double[][] getHistory(int id, long a, long b) {
				spans.add(new long[] { a, b });
				return new double[2][0];
			}
		}, 1);
		// Static, so it is restored in finally for the other tests. The check below reads it as
		// hours.
		TagDataCache.MAX_REQ_PERIOD = 4;
		try {
			// 10 h ending 1 h ago splits into 4 h + 4 h + 2 h, each span starting where the last
			// one ended.
			long h = 3600000, to = System.currentTimeMillis() - h, from = to - 10 * h, t = from;
			c.getData(from, to);
			assertEquals(3, spans.size());
			for (long[] s : spans) {
				assertEquals(t, s[0]);
				assertTrue(s[1] - s[0] <= 4 * h);
				t = s[1];
			}
			assertEquals(to, t);
			// The same range and a range inside it are already cached, so no new request is made.
			c.getData(from, to);
			c.getData(from + h, to - h);
			assertEquals(3, spans.size());
			c.getData(from - h, to);
			// Widening the range 1 h to the left asks only for the missing hour.
			assertArrayEquals(new long[] { from - h, from }, spans.get(3));
		} finally {
			TagDataCache.MAX_REQ_PERIOD = 24;
		}
	}
}
