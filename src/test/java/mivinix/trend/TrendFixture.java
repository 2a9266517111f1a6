package mivinix.trend;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.Supplier;

import applethost.AppletHost;
import dataserver.DataServer;
import jclass.chart.JCChart;
import mivinix.ui.AbstractAppletMenuBar;

// The applet in the applet host, on a document base of its own, with the data server stand-in.
class TrendFixture {
	static final String PROFILE = "title=Test\nwindowTimePeriod=600000\nstartTime=3600000\n"
			+ "tag.0.id=1\ntag.0.station=PLANT1\ntag.0.name=TEMP1\n"
			+ "tag.1.id=4\ntag.1.station=PLANT2\ntag.1.name=FLOW2\ntag.1.lineStyle=1\n";
	DataServer server;
	AppletHost host;
	Trend trend = new Trend();
	File docBase;

	TrendFixture(String profile, String... params) throws Exception {
		server = new DataServer(0, "test", new File("stubs/dataserver/tags.txt"));
		server.start();
		docBase = Files.createTempDirectory("trend").toFile();
		if (profile != null)
			Files.writeString(new File(docBase, "t.trend").toPath(), profile);
		Map<String, String> p = new HashMap<String, String>();
		p.put("CFG_FILE", "t.trend");
		p.put("PORT", "" + server.getPort());
		p.put("SESSION_ID", "test");
		for (String s : params)
			p.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		host = new AppletHost(trend, 900, 600, docBase, p);
		EventQueue.invokeAndWait(host::open);
	}

	// the running trend, once its chart shows data
	TrendManager manager() {
		return manager(trend);
	}

	static TrendManager manager(Trend trend) {
		return waitFor(() -> {
			TrendManager m = find(trend, TrendManager.class);
			JCChart c = m == null ? null : find(m, JCChart.class);
			return c != null && c.getDataView(0).getSeries(0).size() > 0 ? m : null;
		});
	}

	JCChart chart() {
		return find(manager(), JCChart.class);
	}

	void close() {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(host, WindowEvent.WINDOW_CLOSING));
		waitFor(() -> !host.isDisplayable());
		server.stop();
		for (Window w : Window.getWindows())
			w.dispose();
	}

	static <T> T waitFor(Supplier<T> s) {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; sleep(50)) {
			T t = s.get();
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
		}
		throw new AssertionError("timed out");
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	static <T> T find(Container c, Class<T> type) {
		Vector<T> all = findAll(c, type);
		return all.isEmpty() ? null : all.get(0);
	}

	static <T> Vector<T> findAll(Container c, Class<T> type) {
		Vector<T> r = new Vector<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				r.add(type.cast(k));
			if (k instanceof Container)
				r.addAll(findAll((Container) k, type));
		}
		return r;
	}

	// a showing dialog whose title is the given one
	static Dialog dialog(String title) {
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
					return (Dialog) w;
			return null;
		});
	}

	// the text of a window's labels, one line each
	static String text(Container c) {
		StringBuilder b = new StringBuilder();
		for (Label l : findAll(c, Label.class))
			b.append(l.getText()).append('\n');
		return b.toString();
	}

	// presses the button with that label later on the AWT thread (it may open a modal dialog)
	static void press(Container c, String label) {
		for (Button b : findAll(c, Button.class))
			if (b.getLabel().trim().equals(label)) {
				EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
				return;
			}
		throw new AssertionError("no button " + label);
	}

	// answers the popup of that type with the given button and returns its text
	static String answer(String type, String button) {
		Dialog d = dialog(type);
		String t = text(d);
		press(d, button);
		waitFor(() -> !d.isShowing());
		return t;
	}

	// the menu bar's item with that label
	MenuItem item(String label) {
		AbstractAppletMenuBar bar = find(trend, AbstractAppletMenuBar.class);
		for (Button b : findAll(bar, Button.class))
			for (Object l : b.getActionListeners())
				if (l instanceof PopupMenu)
					for (int i = 0; i < ((PopupMenu) l).getItemCount(); i++)
						if (((PopupMenu) l).getItem(i).getLabel().equals(label))
							return ((PopupMenu) l).getItem(i);
		throw new AssertionError("no menu item " + label);
	}

	// chooses the menu item as the user does, later on the AWT thread: a checkbox item toggles
	void menu(String label) {
		MenuItem m = item(label);
		EventQueue.invokeLater(() -> {
			if (!(m instanceof CheckboxMenuItem)) {
				m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, label));
				return;
			}
			CheckboxMenuItem c = (CheckboxMenuItem) m;
			c.setState(!c.getState());
			c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, c.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		});
	}

	// a showing window of that type
	static <T extends Window> T showing(Class<T> type) {
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			return null;
		});
	}

	// private state that nothing else shows
	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field fd = o.getClass().getDeclaredField(name);
			fd.setAccessible(true);
			return fd.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	// sets a checkbox as the user does: its item listeners hear of it
	static void check(Checkbox c, boolean on) throws Exception {
		EventQueue.invokeAndWait(() -> {
			c.setState(on);
			c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		});
	}

	// selects an item of a choice as the user does: its item listeners hear of it
	static void choose(Choice c, String item) {
		EventQueue.invokeLater(() -> {
			c.select(item);
			c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
		});
	}
}
