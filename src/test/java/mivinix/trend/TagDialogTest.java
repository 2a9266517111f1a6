package mivinix.trend;

import static mivinix.trend.TrendFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import jclass.chart.ChartDataSeries;
import jclass.chart.JCChart;
import mivinix.ui.FormattedNumberField;
import mivinix.ui.MivinixDialog;

/**
 * Tests the trend's tag setup against the fixture's data server: adding, editing, overwriting and
 * removing rows, dropping tags the server lacks, checking bit and limit input, and delayed starts.
 * It also opens the dialogs standalone through their main methods and checks that the virtual
 * keyboard types into the field last clicked. The helpers dispatch events with invokeLater,
 * because an action may open a modal dialog that blocks the event thread.
 */
class TagDialogTest {
	TrendFixture f;

	@AfterEach
	void close() {
		// Dialogs go first so that modal ones no longer block. The remaining windows are closed
		// after the fixture, and the static keyboard flag is reset for the next test.
		for (Window w : Window.getWindows())
			if (w instanceof Dialog)
				w.dispose();
		if (f != null)
			f.close();
		for (Window w : Window.getWindows())
			w.dispose();
		MivinixDialog.useVirtualKeyboard = false;
	}

	static void act(Component c) {
		EventQueue.invokeLater(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "")));
	}

	/**
	 * Returns once every event queued before it has been handled.
	 */
	static void sync() throws Exception {
		EventQueue.invokeAndWait(() -> {
		});
	}

	static String items(Choice c) {
		String s = "";
		for (int i = 0; i < c.getItemCount(); i++)
			s += c.getItem(i) + " ";
		// Items joined by single spaces, e.g. "PLANT1 PLANT2".
		return s.trim();
	}

	static String buttons(Container c) {
		String s = "";
		for (Button b : findAll(c, Button.class))
			s += b.getLabel() + ",";
		return s;
	}

	// the trend's TagDialog, opened through the menu, and its list
	List tags() {
		f.manager();
		f.menu("Tags...");
		return find(showing(TagDialog.class), List.class);
	}

	// Add's edit dialog once it shows PLANT1's first tag, a float: no bit
	static TagEditDialog add(TagDialog d) {
		press(d, "Add");
		TagEditDialog e = showing(TagEditDialog.class);
		// The edit dialog fills its lists asynchronously. The label and the disabled bit box show
		// that the default tag has loaded.
		waitFor(() -> e.labelTxf.getText().equals("Boiler temperature") && !e.bitNumChk.isEnabled());
		return e;
	}

	static void tag(TagEditDialog e, String tag, String label) throws Exception {
		choose(e.tagChc, tag);
		waitFor(() -> e.labelTxf.getText().equals(label));
		// Lets the events from choosing the tag finish before the caller goes on.
		sync();
	}

	@Test
	void tagsMenuAddsATagFromTheServerAndRedrawsTheTrend() throws Exception {
		f = new TrendFixture(PROFILE);
		List l = tags();
		TagDialog d = showing(TagDialog.class);
		assertEquals("Tag setup", d.getTitle());
		assertEquals(2, l.getItemCount());
		press(d, "Add");
		TagEditDialog e = showing(TagEditDialog.class);
		waitFor(() -> items(e.stationChc).equals("PLANT1 PLANT2") && items(e.tagChc).equals("TEMP1 PRESS1 LEVEL1"));
		choose(e.stationChc, "PLANT2");
		waitFor(() -> items(e.tagChc).equals("FLOW2 STATUS2 COUNT2"));
		// The prefix "CO" filters PLANT2's tags down to COUNT2, whose label then fills in.
		press(e, "Tag prefix...");
		Dialog p = dialog("Tag prefix");
		find(p, TextField.class).setText("CO");
		press(p, "OK");
		waitFor(() -> items(e.tagChc).equals("COUNT2") && e.labelTxf.getText().equals("Batch counter"));
		act(e.colorBtn);
		// The colour dialog's buttons are told apart only by background: the red one is clicked.
		for (Button b : findAll(dialog("Colors"), Button.class))
			if (Color.red.equals(b.getBackground()))
				act(b);
		waitFor(() -> Color.red.equals(e.colorBtn.getBackground()));
		press(e, "OK");
		waitFor(() -> l.getItemCount() == 3 && l.getItem(2).contains("COUNT2"));
		press(d, "OK");
		JCChart c = f.chart();
		// The new tag's view exists once the trend has redrawn with data for it.
		ChartDataSeries s = waitFor(() -> c.getDataView(2) != null && c.getDataView(2).getSeries(0).size() > 0 ? c.getDataView(2).getSeries(0) : null);
		assertEquals(Color.red, s.getStyle().getSymbolStyle().getColor());
		assertEquals("COUNT2", f.manager().getTrendCfg().getTagNames(2));
	}

	@Test
	void editRemoveAndDuplicateRows() throws Exception {
		f = new TrendFixture(PROFILE);
		List l = tags();
		TagDialog d = showing(TagDialog.class);
		// adding TEMP1 again: No keeps the row, Yes overwrites it, the count stays
		for (String answer : new String[] { "No", "Yes" }) {
			TagEditDialog e = add(d);
			choose(e.lineChc, "Bar");
			sync();
			press(e, "OK");
			assertTrue(answer("Warning", answer).contains("already in the trend. Overwrite"));
			sync();
			assertEquals(2, l.getItemCount());
			assertEquals(answer.equals("Yes"), l.getItem(0).contains("Bar"));
		}
		// a double click edits the row
		l.select(1);
		// An action event on the List is what a double click sends.
		act(l);
		TagEditDialog e = showing(TagEditDialog.class);
		waitFor(() -> items(e.tagChc).equals("FLOW2") && "PLANT2".equals(e.stationChc.getSelectedItem()));
		choose(e.lineChc, "Bar");
		sync();
		press(e, "OK");
		waitFor(() -> l.getItem(1).contains("Bar") && !l.getItem(1).contains("markers"));
		// Remove, but never the last row
		l.select(1);
		press(d, "Remove");
		waitFor(() -> l.getItemCount() == 1);
		l.select(0);
		// Removing the only remaining row leaves it in place.
		press(d, "Remove");
		sync();
		assertEquals(1, l.getItemCount());
		assertTrue(l.getItem(0).contains("TEMP1"));
	}

	@Test
	void okDropsTagsTheServerLacks() throws Exception {
		f = new TrendFixture(PROFILE);
		TrendCfg cfg = f.manager().getTrendCfg();
		TagProperties lost = new TagProperties();
		lost.id = 99;
		lost.stationName = "PLANT2";
		lost.tagName = "LOST";
		// Added straight to the config with an id the server does not know.
		cfg.addItem(lost);
		assertEquals(3, tags().getItemCount());
		TagDialog d = showing(TagDialog.class);
		press(d, "OK");
		// Two warnings, a general one and then one naming the tag. Afterwards the tag is gone and
		// the dialog has closed.
		assertTrue(answer("Warning", "OK").contains("no longer exist"));
		assertTrue(answer("Warning", "OK").contains("Tag PLANT2:LOST no longer exists"));
		waitFor(() -> cfg.size() == 2 && !d.isShowing());
	}

	@Test
	void bitRangesLimitsAndDelayedStart() throws Exception {
		f = new TrendFixture(PROFILE);
		List l = tags();
		TagDialog d = showing(TagDialog.class);
		TagEditDialog e = add(d);
		choose(e.stationChc, "PLANT2");
		waitFor(() -> e.labelTxf.getText().equals("Inlet flow") && !e.bitNumChk.isEnabled());
		tag(e, "STATUS2", "Pump status word");
		check(e.bitNumChk, true);
		e.bitTxf.setText("16");
		press(e, "OK");
		// STATUS2 accepts bits 0 to 15. COUNT2, below, accepts 0 to 31.
		assertTrue(answer("Warning", "OK").contains("0 to 15"));
		tag(e, "COUNT2", "Batch counter");
		check(e.bitNumChk, true);
		e.bitTxf.setText("32");
		press(e, "OK");
		assertTrue(answer("Warning", "OK").contains("0 to 31"));
		e.bitTxf.setText("31");
		assertTrue(e.overrideChk.getState()); // set by checking the bit box
		e.lowTxf.setText("500");
		e.highTxf.setText("100");
		press(e, "OK");
		assertTrue(answer("Warning", "OK").contains("high limit is lower"));
		e.lowTxf.setText("0");
		// Unchecking the start-time box adds " (Delayed)" to the label.
		check(e.startTimeChk, false);
		assertEquals("Batch counter (Delayed)", e.labelTxf.getText());
		// Setting 1 in the first start-time field gives a start 3600000 ms, 1 h, before the trend
		// start.
		findAll(e.startTimePanel, FormattedNumberField.class).get(0).setText("1");
		press(e, "OK");
		waitFor(() -> l.getItemCount() == 3);
		press(d, "OK");
		TrendCfg cfg = f.manager().getTrendCfg();
		waitFor(() -> cfg.size() == 3);
		assertEquals(31, cfg.getTagBit(2));
		assertEquals(100, cfg.getTagHighLimit(2));
		assertEquals(cfg.getTrendStartTime() - 3600000, cfg.getTagStartTime(2));
		// choosing a tag that the trend has with its bit keeps that bit
		waitFor(() -> field(f.manager(), "activeDialog").equals(false));
		f.menu("Tags...");
		TagDialog d2 = showing(TagDialog.class);
		TagEditDialog e2 = add(d2);
		choose(e2.stationChc, "PLANT2");
		waitFor(() -> e2.labelTxf.getText().equals("Inlet flow"));
		// The label comes from the trend's delayed COUNT2 row, and so does bit 31.
		tag(e2, "COUNT2", "Batch counter (Delayed)");
		press(e2, "OK");
		press(d2, "OK");
		waitFor(() -> cfg.size() == 4);
		assertEquals(31, cfg.getTagBit(3));
	}

	@Test
	void mainsShowTheLayoutWithTheVirtualKeyboard() throws Exception {
		// main builds a standalone dialog, which must be run on the event thread.
		EventQueue.invokeLater(() -> TagDialog.main(null));
		TagDialog d = showing(TagDialog.class);
		assertTrue(find(d, List.class).isShowing());
		assertEquals("OK,Cancel,Add,Edit,Remove,", buttons(d));
		EventQueue.invokeLater(() -> TagEditDialog.main(null));
		TagEditDialog e = showing(TagEditDialog.class);
		assertTrue(e.stationChc.isShowing() && e.startTimePanel.isShowing());
		// Other buttons come before these three, so only the end is checked.
		assertTrue(buttons(e).endsWith("OK,Cancel,Keyboard,"));
	}

	@Test
	void virtualKeyboardTypesIntoTheFieldLastClicked() throws Exception {
		EventQueue.invokeLater(() -> TagEditDialog.main(null));
		TagEditDialog e = showing(TagEditDialog.class);
		// Pressing the low-limit field opens the keyboard with that field as its target.
		mouse(e.lowTxf, MouseEvent.MOUSE_PRESSED);
		Dialog k = dialog("Keyboard");
		press(k, "1");
		press(k, "2");
		waitFor(() -> e.lowTxf.getText().equals("12"));
		// A click on another field moves the target, and the low field keeps its text.
		mouse(e.labelTxf, MouseEvent.MOUSE_CLICKED);
		press(k, "A");
		waitFor(() -> e.labelTxf.getText().equals("A"));
		assertEquals("12", e.lowTxf.getText());
		// Closing the keyboard window disposes it. The Keyboard button then builds a new one that
		// still types into the label field, appending.
		EventQueue.invokeAndWait(() -> k.dispatchEvent(new WindowEvent(k, WindowEvent.WINDOW_CLOSING)));
		assertFalse(k.isShowing());
		press(e, "Keyboard");
		press(dialog("Keyboard"), "B");
		waitFor(() -> e.labelTxf.getText().equals("AB"));
	}

	static void mouse(Component c, int id) {
		// A single click at (2, 2) inside the component.
		EventQueue.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 2, 2, 1, false)));
	}
}
