/*
 * Tests the trend applet's Time setup and Grid setup dialogs, its Grid and Orientation menu items,
 * and how TrendCfg derives trend and window times in the server's zone. Most tests build a
 * TrendFixture, choose a menu item, wait for the dialog, fill its fields by index, press a button
 * on the AWT thread and wait for the effect. berlinTrend starts a second DataServer whose tag file
 * sets Europe/Berlin, so times are checked away from UTC. After each test, close resets the static
 * state, stops both servers and disposes every window.
 */
package mivinix.trend;

import static mivinix.trend.TrendFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.ItemEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import applethost.AppletHost;
import dataserver.DataServer;
import jclass.chart.ChartDataSeries;
import jclass.chart.JCAxis;
import jclass.chart.JCChart;
import mivinix.ui.FormattedDateTimeField;
import mivinix.ui.FormattedNumberField;
import mivinix.ui.MivinixDialog;

class TimeGridTest {
	static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");
	/**
	 * Milliseconds: H is 3600000 and DAY is 86400000.
	 */
	static final long H = 3600000, DAY = 24 * H;
	TrendFixture f;
	DataServer berlin;

	@AfterEach
	void close() {
		// Static state outlives a test, so it is reset here: the virtual keyboard flag, and the
		// default zone, which the grid test sets to New York. setDefault(null) brings back the
		// JVM's own zone.
		MivinixDialog.useVirtualKeyboard = false;
		TimeZone.setDefault(null);
		if (f != null)
			f.close();
		if (berlin != null)
			berlin.stop();
		for (Window w : Window.getWindows())
			w.dispose();
	}

	// the trend on a data server whose zone is Europe/Berlin
	TrendFixture berlinTrend() throws Exception {
		File data = Files.createTempFile("tags", ".txt").toFile();
		data.deleteOnExit();
		// The shared tag file is copied, changing only its timeZone line, so other tests still see
		// UTC.
		Files.writeString(data.toPath(), Files.readString(new File("stubs/dataserver/tags.txt").toPath()).replace("timeZone=UTC", "timeZone=Europe/Berlin"));
		berlin = new DataServer(0, "test", data);
		berlin.start();
		// TrendFixture puts these params after its own PORT, so this one wins and the trend talks
		// to the Berlin server, while the fixture's own server keeps running unused.
		return new TrendFixture(PROFILE, "PORT=" + berlin.getPort());
	}

	static Checkbox box(Container c, String label, int i) {
		Vector<Checkbox> r = new Vector<Checkbox>();
		for (Checkbox b : findAll(c, Checkbox.class))
			if (b.getLabel().equals(label))
				r.add(b);
		// i picks among boxes with the same label in component order; an index past the last match
		// makes Vector.get throw.
		return r.get(i);
	}

	// the time dialog's number fields: days back, hours back, history d h min, window d h min s
	static void type(Vector<FormattedNumberField> n, int from, String... texts) {
		// from is an index into the fields. For example, type(n, 2, "0", "2", "0", "0", "0", "30",
		// "0") fills fields 2 to 8: a history of 0 d 2 h 0 min and a window of 0 d 0 h 30 min 0 s.
		for (int i = 0; i < texts.length; i++)
			n.get(from + i).setText(texts[i]);
	}

	@Test
	void timeDialogSetsHistoryAndWindowAndRedrawsTheTrend() throws Exception {
		f = berlinTrend();
		TrendManager m = f.manager();
		f.menu("Time...");
		Dialog d = dialog("Time setup");
		assertFalse(d.isModal());
		Vector<FormattedNumberField> n = findAll(d, FormattedNumberField.class);
		// The defaults come from PROFILE: startTime 3600000 is 1 hour back, and windowTimePeriod
		// 600000 is a 10 min window.
		assertEquals("1", n.get(1).getText());
		assertEquals("10", n.get(7).getText());
		assertFalse(box(d, "History period", 0).getState());
		// yesterday at 14:30 server time (Berlin), 2 h of history, a 30 min window
		check(box(d, "Start at", 0), true);
		DateFormat tf = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		tf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// 52200000 ms is 14.5 h, and formatting it in UTC gives the time-of-day text 14:30:00
		// whatever the JVM's zone is.
		findAll(d, FormattedDateTimeField.class).get(1).setText(tf.format(new Date(52200000)));
		check(box(d, "History period", 0), true);
		type(n, 0, "1");
		type(n, 2, "0", "2", "0", "0", "0", "30", "0");
		press(d, "OK");
		waitFor(() -> !d.isShowing());
		TrendCfg cfg = m.getTrendCfg();
		// The expected start is yesterday at 14:30 in Berlin, so the dialog must read the typed
		// time in the server's zone.
		long start = ZonedDateTime.now(BERLIN).minusDays(1).withHour(14).withMinute(30).withSecond(0).withNano(0).toInstant().toEpochMilli();
		assertEquals(start, cfg.getTrendStartTime());
		assertFalse(cfg.isOnline());
		assertEquals(start, m.getTrendStartTime());
		// The trend spans the 2 h history, while the x axis shows only the 30 min window, that is,
		// H / 2.
		assertEquals(start + 2 * H, m.getTrendEndTime());
		JCAxis x = f.chart().getDataView(0).getXAxis();
		assertEquals(start, x.getMin());
		assertEquals(start + H / 2, x.getMax());
		ChartDataSeries s = waitFor(() -> f.chart().getDataView(0).getSeries(0).size() > 0 ? f.chart().getDataView(0).getSeries(0) : null);
		assertTrue(s.getX(0) >= start && s.getX(s.size() - 1) <= start + 2 * H);
	}

	@Test
	void timeDialogRefusesZeroWindowZeroHistoryAndWindowPastHistory() throws Exception {
		f = new TrendFixture(PROFILE);
		TrendCfg cfg = f.manager().getTrendCfg();
		f.menu("Time...");
		Dialog d = dialog("Time setup");
		Vector<FormattedNumberField> n = findAll(d, FormattedNumberField.class);
		// Fields 5 to 8 are the window's d, h, min and s, all zero here.
		type(n, 5, "0", "0", "0", "0");
		press(d, "OK");
		assertTrue(answer("Warning", "OK").contains("The window time must not be zero."));
		// The window goes back to 10 min; then turning the history on with its fields 2 to 4 still
		// at zero triggers the next warning.
		type(n, 7, "10");
		check(box(d, "History period", 0), true);
		press(d, "OK");
		assertTrue(answer("Warning", "OK").contains("The history period must not be zero."));
		// Five history minutes against a ten-minute window gives the third warning.
		type(n, 4, "5");
		press(d, "OK");
		assertTrue(answer("Warning", "OK").contains("The window time must not exceed the history period."));
		// After all three refusals the dialog stays open and the config keeps its online mode and
		// its 10 min window.
		assertTrue(d.isShowing());
		assertTrue(cfg.isOnline());
		assertEquals(600000, cfg.getWindowTimePeriod());
	}

	@Test
	void trendStartFollowsEachDateAndTimeModeInTheServerZone() throws Exception {
		// now is fixed at 1 April 2024, 10:00 Berlin (UTC+2), so the results depend neither on the
		// clock nor on the JVM's zone.
		long now = ZonedDateTime.of(2024, 4, 1, 10, 0, 0, 0, BERLIN).toInstant().toEpochMilli();
		long at8 = 7 * H; // 08:00 Berlin on the epoch day (UTC+1)
		long july10 = ZonedDateTime.of(2024, 7, 10, 0, 0, 0, 0, BERLIN).toInstant().toEpochMilli();
		// {profile, trend start, window start, window end}
		Object[][] cases = {
				{ "startTime=3600000\nstartDate=" + 2 * DAY, now - H - 2 * DAY, now - 600000, now },
				// 3 days back crosses the change to summer time: 08:00 is still UTC+1 then
				{ "timeMode=0\nstartTime=" + at8 + "\nstartDate=" + 3 * DAY, zone(2024, 3, 29), now - 600000, now },
				{ "timeMode=0\ndateMode=0\nstartTime=" + at8 + "\nstartDate=" + july10 + "\ntrendTimePeriod=" + 2 * H, zone(2024, 7, 10), zone(2024, 7, 10),
						zone(2024, 7, 10) + 600000 } };
		File dir = Files.createTempDirectory("cfg").toFile();
		// Without timeMode, startTime and startDate are spans back from now. timeMode=0 reads
		// startTime as a time of day. dateMode=0 also reads startDate as a date, so the third case
		// starts on 10 July at 08:00, and its window starts there too.
		for (Object[] c : cases) {
			Files.writeString(new File(dir, "t.trend").toPath(), c[0] + "\nwindowTimePeriod=600000\n");
			Trend t = new Trend();
			// The host is never opened; it only gives the applet a stub whose document base is
			// dir, so TrendCfg can read t.trend there.
			new AppletHost(t, 10, 10, dir, Map.of());
			TrendCfg cfg = new TrendCfg("t.trend", now, TimeZone.getTimeZone(BERLIN), null, t, null);
			assertEquals(c[1], cfg.getTrendStartTime(), (String) c[0]);
			assertEquals(c[2], cfg.getWindowStartTime(), (String) c[0]);
			assertEquals(c[3], cfg.getWindowEndTime(), (String) c[0]);
			// An online trend ends now; otherwise the end is the start plus the profile's
			// trendTimePeriod of 2 h.
			assertEquals(cfg.isOnline() ? now : cfg.getTrendStartTime() + 2 * H, cfg.getTrendEndTime());
		}
	}

	static long zone(int y, int mo, int d) {
		// 08:00 Berlin on the given day, in epoch milliseconds.
		return ZonedDateTime.of(y, mo, d, 8, 0, 0, 0, BERLIN).toInstant().toEpochMilli();
	}

	@Test
	void gridSetupAppliesSnapTagAndSpacingsAndCancelKeepsThem() throws Exception {
		f = berlinTrend();
		TrendManager m = f.manager();
		GridProperties p = new GridProperties();
		// 90000 ms is 1 min 30 s, which the dialog shows as 0:01:30.
		p.gridXSpacing = 90000;
		m.getCustomizer().setGridProperties(p);
		// a client west of UTC
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		f.menu("Grid setup...");
		Dialog d = dialog("Grid setup");
		Choice tags = find(d, Choice.class);
		assertEquals("PLANT2:FLOW2", tags.getItem(1));
		FormattedDateTimeField xs = find(d, FormattedDateTimeField.class);
		FormattedNumberField ys = find(d, FormattedNumberField.class);
		assertEquals("0:01:30", xs.getText());
		assertEquals("0", ys.getText());
		// Both boxes are cleared so that the typed spacings count, as the two default flags being
		// false after OK shows.
		check(box(d, "At each annotation", 0), false);
		check(box(d, "At each annotation", 1), false);
		choose(tags, "PLANT2:FLOW2");
		// choose queues its event with invokeLater; invokeAndWait runs after that event, so the
		// tag is chosen before the text is set.
		EventQueue.invokeAndWait(() -> ys.setText("20"));
		press(d, "OK");
		waitFor(() -> !d.isShowing());
		GridProperties g = m.getCustomizer().getGridProperties();
		// Index 1 is the position of PLANT2:FLOW2 in the choice.
		assertEquals(1, g.gridYAxisIndex);
		assertEquals(90000, g.gridXSpacing);
		assertEquals(20, g.gridYSpacing);
		assertFalse(g.gridXSpacingDefault || g.gridYSpacingDefault);
		assertEquals(H, m.getTrendCfg().getServerTimeZone().getRawOffset());
		f.menu("Grid setup...");
		Dialog d2 = dialog("Grid setup");
		find(d2, FormattedNumberField.class).setText("30");
		press(d2, "Cancel");
		waitFor(() -> !d2.isShowing());
		assertEquals(20, m.getCustomizer().getGridProperties().gridYSpacing);
		// a trend with no tags
		f.close();
		// A trend without tags never gets series data, which manager() waits for, so the manager
		// and its config are awaited directly.
		f = new TrendFixture("title=Empty\nwindowTimePeriod=600000\n");
		TrendManager empty = waitFor(() -> find(f.trend, TrendManager.class));
		waitFor(() -> empty.getTrendCfg());
		f.menu("Grid setup...");
		Dialog d3 = dialog("Grid setup");
		press(d3, "OK");
		waitFor(() -> !d3.isShowing());
	}

	@Test
	void gridItemTurnsTheGridOnAndOffAndTimeOkTurnsBothOff() throws Exception {
		f = new TrendFixture(PROFILE);
		TrendCustomizer c = f.manager().getCustomizer();
		// The axis's private grid field is read by reflection; no getter shows it.
		Object x = f.chart().getDataView(0).getXAxis();
		CheckboxMenuItem item = (CheckboxMenuItem) f.item("Grid");
		// Each choice of the checkbox item flips it, so the states run on, off, on.
		for (boolean on : new boolean[] { true, false, true }) {
			f.menu("Grid");
			waitFor(() -> field(x, "grid").equals(on));
			assertEquals(on, c.isGrid());
			assertEquals(on, item.getState());
		}
		f.menu("Time...");
		Dialog d = dialog("Time setup");
		// Pressing OK in the Time dialog, even with nothing changed, turns both the grid and its
		// menu item off.
		press(d, "OK");
		waitFor(() -> !item.getState() && field(x, "grid").equals(false));
		f.menu("Grid");
		waitFor(() -> field(x, "grid").equals(true));
		assertTrue(item.getState());
	}

	@Test
	void orientationSwapsTheAxesAndDisablesTagsAndTimeUntilChosenAgain() throws Exception {
		f = new TrendFixture(PROFILE);
		JCChart chart = f.chart();
		// The first pass inverts the chart and the second restores it; while it is inverted,
		// Time... and Tags... are disabled.
		for (boolean inverted : new boolean[] { true, false }) {
			f.menu("Orientation");
			waitFor(() -> f.item("Time...").isEnabled() != inverted);
			assertEquals(inverted, field(chart, "inverted"));
			assertEquals(!inverted, f.item("Tags...").isEnabled());
		}
	}

	@Test
	void dialogMainsShowTheirLayoutWithTheVirtualKeyboard() throws Exception {
		// The dialog opens on its own, without a trend. Its nine number fields are 2 back, 3 for
		// the history and 4 for the window.
		TimeSetDialog.main(new String[0]);
		Dialog t = dialog("Time setup");
		assertFalse(t.isModal());
		assertEquals(9, findAll(t, FormattedNumberField.class).size());
		GridSetDialog.main(new String[0]);
		Dialog g = dialog("Grid setup");
		assertFalse(g.isModal());
		assertNotNull(find(g, Choice.class));
		// A button width above zero shows each dialog has been laid out.
		for (Dialog d : new Dialog[] { t, g })
			assertTrue(find(d, Button.class).getWidth() > 0);
	}
}
