package mivinix.trend;

import static mivinix.trend.TrendFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Scrollbar;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import applethost.AppletHost;
import jclass.chart.ChartDataSeries;
import jclass.chart.JCChart;

class TrendTest {
	TrendFixture f;

	@AfterEach
	void close() {
		if (f != null)
			f.close();
	}

	@Test
	void startShowsEachTagsDataFromTheServer() throws Exception {
		f = new TrendFixture(PROFILE);
		JCChart chart = f.chart();
		TrendCfg cfg = f.manager().getTrendCfg();
		// Tag 1's description and high limit come from the server's tag file, not from the
		// profile.
		assertEquals("Inlet flow", cfg.getTagDesc(1));
		assertEquals(50, cfg.getTagHighLimit(1));
		for (int v = 0; v < 2; v++) {
			int i = v;
			ChartDataSeries s = waitFor(() -> chart.getDataView(i).getSeries(0).size() > 0 ? chart.getDataView(i).getSeries(0) : null);
			assertEquals(cfg.getLineColor(v), s.getStyle().getSymbolStyle().getColor());
			for (int k = 0; k < s.size(); k++)
				assertTrue(s.getY(k) >= cfg.getTagLowLimit(v) && s.getY(k) <= cfg.getTagHighLimit(v));
		}
		// The profile has two tags, so there is no third data view.
		assertNull(chart.getDataView(2));
		// laid out between the menu bar and the scrollbar, whichever thread runs first
		Scrollbar sb = find(f.manager(), Scrollbar.class);
		// Layout may happen on either thread after start-up, so this waits instead of asserting at
		// once.
		waitFor(() -> chart.getY() > 0 && chart.getY() + chart.getHeight() == sb.getY());
	}

	@Test
	void aTrendJoiningTheOpenPageShowsItsOwnTags() throws Exception {
		f = new TrendFixture(PROFILE);
		f.manager();
		Files.writeString(new File(f.docBase, "u.trend").toPath(), "title=U\nwindowTimePeriod=600000\ntag.0.id=2\ntag.0.station=PLANT1\ntag.0.name=PRESS1\n");
		Trend second = new Trend();
		// The second applet shares the first one's document base and server but reads its own
		// profile.
		AppletHost h = new AppletHost(second, 900, 600, f.docBase, Map.of("CFG_FILE", "u.trend", "PORT", "" + f.server.getPort(), "SESSION_ID", "test"));
		EventQueue.invokeAndWait(h::open);
		try {
			TrendCfg cfg = manager(second).getTrendCfg();
			assertEquals(1, cfg.size());
			assertEquals(2, cfg.getTagIds()[0]);
		} finally {
			h.dispatchEvent(new WindowEvent(h, WindowEvent.WINDOW_CLOSING));
		}
	}

	@Test
	void missingProfileIsReported() throws Exception {
		f = new TrendFixture(null);
		assertTrue(answer("Error", "OK").contains("Could not find trend profile: t.trend"));
	}

	@Test
	void tagsTheServerNoLongerHasAreDroppedAndNamed() throws Exception {
		f = new TrendFixture(PROFILE + "tag.2.id=98\ntag.2.station=PLANT1\ntag.2.name=GONE\n"
				+ "tag.3.id=99\ntag.3.station=PLANT2\ntag.3.name=LOST\n");
		// The first warning is the general notice; the second one names each missing tag.
		assertTrue(answer("Warning", "OK").contains("no longer exist"));
		String names = answer("Warning", "OK");
		assertTrue(names.contains("Tag PLANT1:GONE no longer exists"), names);
		assertTrue(names.contains("Tag PLANT2:LOST no longer exists"), names);
		assertEquals(2, f.manager().getTrendCfg().size());
		assertNull(f.chart().getDataView(2));
	}

	@Test
	void maxRequestPeriodIsClampedTo4To8760Hours() throws Exception {
		// Pairs of parameter and expected value: 2 is raised to 4, 9000 is lowered to 8760, and
		// 100 is kept.
		int[][] cases = { { 2, 4 }, { 9000, 8760 }, { 100, 100 } };
		for (int[] c : cases) {
			Trend t = new Trend();
			new AppletHost(t, 10, 10, new File("."), Map.of("MAX_REQ_PERIOD", "" + c[0]));
			t.init();
			assertEquals(c[1], TagDataCache.MAX_REQ_PERIOD);
		}
		Trend t = new Trend();
		new AppletHost(t, 10, 10, new File("."), Map.of("MAX_REQ_PERIOD", "many"));
		t.init();
		// A non-number leaves the value from the previous case, 100.
		assertEquals(100, TagDataCache.MAX_REQ_PERIOD);
		// The static value is set back to 24 so that later tests do not see 100.
		TagDataCache.MAX_REQ_PERIOD = 24;
	}

	@Test
	void restartBringsTheTrendBackAndClosingStopsIt() throws Exception {
		f = new TrendFixture(PROFILE);
		TrendManager first = f.manager();
		BufferedImage img = new BufferedImage(900, 600, BufferedImage.TYPE_INT_RGB);
		f.trend.printAll(img.getGraphics());
		f.trend.restart();
		TrendManager second = f.manager();
		assertNotSame(first, second);
		assertEquals(2, second.getTrendCfg().size());
		// Closing runs stop and destroy on this thread, and the check after it finds no
		// TrendManager left.
		f.host.dispatchEvent(new java.awt.event.WindowEvent(f.host, java.awt.event.WindowEvent.WINDOW_CLOSING));
		assertNull(find(f.trend, TrendManager.class));
		// Printing runs on another thread because the error popup it raises is answered here.
		new Thread(() -> f.trend.printAll(img.getGraphics())).start();
		assertTrue(answer("Error", "OK").contains("cannot be printed"));
	}
}
