/*
 * Shows a scrollable time-trend chart inside an applet and keeps its visible time window in step
 * with a server connection, a scrollbar and a timer. start() builds the chart and starts the
 * Requester, and most setup then happens in commConnected, which checks the configured tags, sets
 * the times, scrollbar, data sources, chart and x axis, then starts the timer. Each timer tick in
 * online mode moves the trend end forward, and shifts the window only while the scrollbar thumb
 * sits at its right end. Scrollbar events go to the Stim thread, which uses the shared mutex
 * counter to act only once events stop arriving. An OK in the time or tag dialog rebuilds the
 * chart the same way, and stop() undoes start().
 */
package mivinix.trend;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import jclass.chart.EventTrigger;
import jclass.chart.JCAxis;
import jclass.chart.JCAxisTitle;
import jclass.chart.JCChart;
import jclass.chart.JCChartLabel;
import jclass.chart.JCDataCoord;
import jclass.chart.JCDataIndex;
import jclass.chart.JCPickEvent;
import jclass.chart.JCPickListener;

import mivinix.requester.CommStatusListener;
import mivinix.requester.Requester;
import mivinix.requester.RequesterException;
import mivinix.ui.AboutDialog;
import mivinix.ui.AbstractAppletMenuBar;
import mivinix.ui.DialogEvent;
import mivinix.ui.DialogListener;
import mivinix.ui.ModalDialogCreator;
import mivinix.ui.ModalWindowAdapter;
import mivinix.util.HTMLTools;
import mivinix.util.JpegEncoder;
import mivinix.util.ResourceHandler;
import mivinix.util.ZMessage;
import mivinix.util.ZTimer;
import mivinix.util.ZToolkit;

/**
 * Panel holding the menu bar (north), the chart (center) and the scrollbar (south); it receives
 * connection, scrollbar, timer, pick and dialog callbacks, and all of them read and write the
 * shared time fields below.
 */
class TrendManager extends Panel implements CommStatusListener, AdjustmentListener, ActionListener, JCPickListener, ImageObserver, ModalDialogCreator, DialogListener {
	static final int SCROLLBAR_MIN = 0;
	/**
	 * Scrollbar positions run from 0 to 10000 and map linearly onto the trend period; Stim.run
	 * turns a position into a window start time.
	 */
	static final int SCROLLBAR_MAX = 10000;
	private Applet owner;
	private JCChart chart;
	private TrendCfg trendCfg = null;
	private Scrollbar scrollbar;
	private Requester requester;
	private DataSourceArray dataSourceArray;
	/**
	 * Once this is true, start and stop both return at once, so the panel no longer builds or
	 * tears down anything.
	 */
	private boolean _fatalError = false;
	// drives the online auto-scrolling
	private ZTimer timer = null;
	/**
	 * End of the whole scrollable trend; in online mode setTrendEndTime recomputes it on every
	 * timer tick.
	 */
	private long currentTrendEndTime;
	private long currentTrendStartTime;
	/**
	 * Left edge of the visible window; its right edge is always this plus the configured window
	 * period (see getWindowEndTime).
	 */
	private long windowStartTime;
	/**
	 * Timer period in online mode, set by initTime as auto-scrolling rate times window period.
	 */
	private long scrollingIncrementMillis;
	/**
	 * Lead added to the current time when the online trend end is computed; same value as
	 * scrollingIncrementMillis.
	 */
	private long trendEndTimeIncrementMillis;
	private long millisServerPrecision;
	private JCChartLabel pick_cl;
	private int counter = 0;
	private JCAxis xaxis;
	/**
	 * Pixel width of one time label plus margin; initXAxis uses it to decide how many labels fit
	 * on the axis.
	 */
	private int swidth;
	/**
	 * Set through setActiveDialog; while true, the tag, time, grid and export actions return
	 * without opening anything.
	 */
	private boolean activeDialog = false;
	private AboutDialog aboutDialog = null;
	private TagDialog tagSetDialog = null;
	private GridSetDialog gridSetDialog = null;
	private TimeSetDialog timeSetDialog = null;
	private Export2CSVManager export2CSVManager;
	private TrendCustomizer customizer;
	private Hashtable menuCmd;
	private AbstractAppletMenuBar menuBar;
	/**
	 * start only runs while this is true and stop only runs while it is false, so repeated calls
	 * to either do nothing.
	 */
	private boolean isStoped = true;
	private ResourceHandler trendRh;
	private ResourceHandler allRh;
	private Stim stim;
	/**
	 * Count of scrollbar events the Stim thread has not yet consumed: adjustmentValueChanged adds
	 * one per event and each Stim pass removes one.
	 */
	public int mutex = 0;
	String fontName = "TimesRoman";
	int fontSize = 15;
	private static final String RCS_MBR_TOPIC_NETS = "TrendMenuBarNetscape";
	private static final String RCS_MBR_TOPIC_IE = "TrendMenuBarIE";
	private static final String RCS_HAB_TOPIC = "TrendHelpAbout";
	private static final String RCS_HABT_TOPIC = "TrendHelpAboutTitle";
	private static final String imageAboutPath = "mivinix/trend/AboutTrend.gif";
	private Cursor defaultCursor;
	private Cursor waitCursor;
	private Frame parentFrame;
	/**
	 * Set by commBroken so that the next commConnected restarts the whole applet instead of
	 * building the chart.
	 */
	private boolean isCommBroken = false;
	/**
	 * True only after commConnected has finished its setup; scrollbar events are ignored until
	 * then.
	 */
	private boolean isCommConnected = false;

	/**
	 * The applet must be a Trend, because its resource handlers, port and session id are read
	 * through casts. No chart exists until start.
	 */
	TrendManager(Applet applet) {
		super();
		setLayout(new BorderLayout());
		owner = applet;
		allRh = ((Trend) applet).getAllRh();
		trendRh = ((Trend) applet).getPrivateRh();
		requester = new Requester(applet.getDocumentBase());
		// Must run before createMenubar, because the menu bar is built from the menuCmd table.
		prepareMenuCommands();
		createMenubar();
		defaultCursor = Cursor.getDefaultCursor();
		waitCursor = new Cursor(Cursor.WAIT_CURSOR);
		parentFrame = ZToolkit.getParentFrame(owner);
		scrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
		setBackground(Color.gray);
		setForeground(Color.gray);
		add("South", scrollbar);
	}

	public ResourceHandler getPrivateRh() {
		return trendRh;
	}

	public ResourceHandler getAllRh() {
		return ((Trend) owner).getAllRh();
	}

	/**
	 * Maps menu command keys to the actions that TrendActions creates for this panel; the menu bar
	 * looks its entries up by these keys.
	 */
	private void prepareMenuCommands() {
		menuCmd = new Hashtable(10);
		TrendActions trendActions = new TrendActions(this);
		menuCmd.put("Tag", trendActions.getAction(TrendActions.ACT_TAGACTION, "TagAction"));
		menuCmd.put("Time", trendActions.getAction(TrendActions.ACT_TIMEACTION, "Time"));
		menuCmd.put("SetGrid", trendActions.getAction(TrendActions.ACT_SETGRIDACTION, "SetGrid"));
		menuCmd.put("Orientation", trendActions.getAction(TrendActions.ACT_ORIENTACTION, "OrientationAction"));
		menuCmd.put("Print", trendActions.getAction(TrendActions.ACT_PRINTACTION, "Print"));
		menuCmd.put("Grid", trendActions.getAction(TrendActions.ACT_GRIDACTION, "Grid"));
		menuCmd.put("Export", trendActions.getAction(TrendActions.ACT_EXPORTACTION, "Export"));
		menuCmd.put("!Compress", trendActions.getAction(TrendActions.ACT_COMPSACTION, "Compress"));
		menuCmd.put("HelpAbout", trendActions.getAction(TrendActions.ACT_HELPABOUT, "HelpAbout"));
	}

	private void createMenubar() {
		// The menu layout comes from a different resource topic under Netscape than under other
		// browsers.
		if (ZToolkit.isNetscape()) {
			menuBar = new AbstractAppletMenuBar(trendRh, RCS_MBR_TOPIC_NETS, menuCmd);
		} else {
			menuBar = new AbstractAppletMenuBar(trendRh, RCS_MBR_TOPIC_IE, menuCmd);
		}
		add("North", menuBar);
	}

	/**
	 * Marks the panel as failed; the message is printed only when both the exception and the
	 * location are given.
	 */
	private void handleFatalError(Exception e, String where) {
		_fatalError = true;
		if (e != null && where != null)
			ZMessage.println(this, "Fatal error, " + where + ": " + e);
	}

	/**
	 * Place a WAIT cursor.
	 */
	void setWaitCursor() {
		parentFrame.setCursor(waitCursor);
		if (chart != null) {
			chart.setCursor(waitCursor);
		}
	}

	/**
	 * Set the default cursor.
	 */
	void setDefaultCursor() {
		parentFrame.setCursor(defaultCursor);
		if (chart != null) {
			chart.setCursor(defaultCursor);
		}
	}

	/**
	 * Creates a new chart, customizer and data source array on each start and sizes the chart to
	 * the panel. The rest of the setup waits for the Requester to call commConnected. Synchronized
	 * with stop so the two can't interleave.
	 */
	synchronized void start(TrendCfg aTrendCfg) {
		if (!isStoped)
			return;
		if (_fatalError)
			return;
		trendCfg = aTrendCfg;
		chart = new JCChart(0);
		customizer = new TrendCustomizer(chart);
		dataSourceArray = new DataSourceArray(chart, this);
		add("Center", chart);
		chart.setSize(getSize().width, getSize().height);
		requester.start(owner, ((Trend) owner).getPortNumber(), ((Trend) owner).getSessionId(), this);
		isStoped = false;
	}

	/**
	 * Undoes start in order: detaches the timer, scrollbar and connection listeners, stops the
	 * data sources and the Requester, disposes any open dialogs, interrupts a running export, then
	 * removes the chart. The timer object is kept, and commConnected reuses it.
	 */
	synchronized void stop() {
		if (isStoped)
			return;
		if (_fatalError)
			return;
		if (timer != null) {
			timer.removeActionListener(this);
			timer.stop();
		}
		scrollbar.removeAdjustmentListener(this);
		dataSourceArray.stop();
		requester.removeCommStatusListener(this);
		requester.stop();
		isStoped = true;
		if (tagSetDialog != null) {
			tagSetDialog.close();
			tagSetDialog.dispose();
		}
		if (gridSetDialog != null)
			gridSetDialog.dispose();
		if (timeSetDialog != null)
			timeSetDialog.dispose();
		if (aboutDialog != null)
			aboutDialog.dispose();
		if (export2CSVManager != null) {
			export2CSVManager.interrupt();
		}
		remove(chart);
		chart = null;
	}

	TrendCfg getTrendCfg() {
		return trendCfg;
	}

	Requester getRequester() {
		return requester;
	}

	/**
	 * Synchronized with setWindowStartTime because the Stim thread reads the window while the
	 * timer and dialog code write it.
	 */
	synchronized long getWindowStartTime() {
		return windowStartTime;
	}

	long getTrendEndTime() {
		return currentTrendEndTime;
	}

	long getTrendStartTime() {
		return currentTrendStartTime;
	}

	long getWindowEndTime() {
		return (getWindowStartTime() + trendCfg.getWindowTimePeriod());
	}

	/**
	 * Online: end = now + lead − configured time difference, for example 1,000,000 + 6,000 − 2,000
	 * = 1,004,000, and that value is written back to the config. Offline: the end comes from the
	 * config.
	 */
	private synchronized void setTrendEndTime() {
		if (trendCfg.isOnline()) {
			currentTrendEndTime = System.currentTimeMillis() + trendEndTimeIncrementMillis - trendCfg.getTimeDifferences();
			trendCfg.setTrendEndTime(currentTrendEndTime);
		} else {
			currentTrendEndTime = trendCfg.getTrendEndTime();
		}
	}

	private synchronized void setXMinMax(double minValue, double maxValue) {
		// batch both changes so the chart is redrawn only once
		chart.setIsBatched(true);
		chart.getDataView(0).getXAxis().setMin(minValue);
		chart.getDataView(0).getXAxis().setMax(maxValue);
		chart.setIsBatched(false);
	}

	/**
	 * Moves the window and the axis together, e.g. start 1,000,000 with a 60,000 ms period gives
	 * an axis from 1,000,000 to 1,060,000.
	 */
	private synchronized void setWindowStartTime(long startMillis) {
		windowStartTime = startMillis;
		setXMinMax(windowStartTime, windowStartTime + trendCfg.getWindowTimePeriod());
	}

	/**
	 * Online, both increments are rate × window, e.g. 0.1 × 600,000 = 60,000 ms. Offline they keep
	 * their earlier values, which start at 0. The timer is built only once, so later calls don't
	 * change its period. Must run before initScrollbar, which divides by the trend span computed
	 * here.
	 */
	private void initTime() {
		if (trendCfg.isOnline()) {
			scrollingIncrementMillis = (long) (trendCfg.getAutoScrollingRate() * (trendCfg.getWindowTimePeriod()));
			trendEndTimeIncrementMillis = (long) (trendCfg.getAutoScrollingRate() * (trendCfg.getWindowTimePeriod()));
		}
		if (timer == null)
			timer = new ZTimer((int) scrollingIncrementMillis, true);
		currentTrendStartTime = trendCfg.getTrendStartTime();
		setTrendEndTime();
	}

	/**
	 * Spaces the labels so that each one fits: np = configured window span / (axis pixels /
	 * swidth), with integer division in the divisor. For example 600,000 ms over a 400 px axis
	 * with swidth 80 gives 400/80 = 5 and a label every 120,000 ms, with ticks every 60,000 ms.
	 */
	private void initXAxis() {
		// Initialize axis
		xaxis = chart.getDataView(0).getXAxis();
		if (xaxis == null)
			return;
		xaxis.setTitle(new JCAxisTitle(trendCfg.getXAxisLabel(), false));
		xaxis.getTitle().setPlacement(32);
		xaxis.setAnnotationMethod(0);
		xaxis.setLabelGenerator(new TimeLabelGenerator(trendCfg.getServerTimeZone(), trendCfg.getTimeFormatLabel()));
		FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(xaxis.getFont());
		// creates a rectangle with 4 pixels of "air"
		swidth = metrics.stringWidth(trendCfg.getTimeFormatLabel()) + 8;
		double np = (trendCfg.getWindowEndTime() - trendCfg.getWindowStartTime()) / (xaxis.size().width / swidth);
		xaxis.setNumSpacing(np);
		xaxis.setTickSpacing(np / 2);
	}
	
	/**
	 * The header is shown only when the title is non-empty. The font changes only when the config
	 * flags ask for it; otherwise fontName and fontSize keep their defaults.
	 */
	private void initChart() {
		chart.getChartArea().setFastAction(true);
		if (trendCfg.getTrendTitle().length() > 0) {
			chart.getHeader().setFont(new Font("TimesRoman", Font.PLAIN, 20));
			chart.getHeader().getLabel().setText(trendCfg.getTrendTitle(), true, true);
			chart.getHeader().setBackground(trendCfg.getBackgroundColor());
			chart.getHeader().setForeground(trendCfg.getForegroundColor());
			chart.getHeader().getLabel().setWidth(50);
		} else
			chart.getHeader().setIsShowing(false);
		chart.setBackground(trendCfg.getBackgroundColor());
		chart.getChartArea().setBackground(trendCfg.getBackgroundColor());
		chart.getChartArea().getPlotArea().setBackground(trendCfg.getBackgroundColor());
		chart.getChartArea().setForeground(trendCfg.getForegroundColor());
		if (trendCfg.isChangeFontName())
			fontName = trendCfg.getFontName();
		if (trendCfg.isChangeFontSize())
			fontSize = trendCfg.getFontSize();
		if (trendCfg.isChangeFontName() || trendCfg.isChangeFontSize()) {
			chart.setFont(new Font(fontName, Font.PLAIN, fontSize));
		}
	}

	/**
	 * Thumb size is 10000 × window / trend span, at least 10. For example, a 1 h window over a 10
	 * h trend gives a block of 1000, a unit of 100 and a visible amount of 1000. When the window
	 * covers the whole trend (block ≥ 10000), the scrollbar is disabled and stops sending events.
	 * Online trends start at the right end, offline trends at the left.
	 */
	private void initScrollbar() {
		// Initialize Scrollbar
		scrollbar.setMinimum(SCROLLBAR_MIN);
		int blockInc = Math.max(10, (int) ((((long) SCROLLBAR_MAX) * trendCfg.getWindowTimePeriod()) / (currentTrendEndTime - getTrendStartTime())));
		ZMessage.debug(this, "blockIncrement=" + blockInc);
		if (blockInc < SCROLLBAR_MAX) {
			scrollbar.enable();
			scrollbar.setBlockIncrement(blockInc);
			scrollbar.setUnitIncrement(blockInc / 10);
			scrollbar.setVisibleAmount(scrollbar.getBlockIncrement());
			scrollbar.setMaximum(SCROLLBAR_MAX);
			if (trendCfg.isOnline())
				scrollbar.setValue(SCROLLBAR_MAX);
			else
				scrollbar.setValue(SCROLLBAR_MIN);
			scrollbar.addAdjustmentListener(this);
		} else {
			scrollbar.disable();
			scrollbar.setVisibleAmount(SCROLLBAR_MAX);
			scrollbar.removeAdjustmentListener(this);
		}
	}

	/**
	 * Builds the dwell label that pick() fills in; it appears after a 500 ms delay rather than on
	 * every movement.
	 */
	private void initPickTrigger() {
		pick_cl = new JCChartLabel("", false);
		pick_cl.setBorderWidth(3);
		pick_cl.setBorderType(2);
		// following two lines create dwell (like pop-up in windows)
		pick_cl.setIsDwellLabel(true);
		pick_cl.setDwellDelay(500);
		pick_cl.setAttachMethod(2);
		pick_cl.setAnchor(2);
		chart.addChartLabel(pick_cl);
		chart.setTrigger(0, new EventTrigger(0, 4));
		chart.addPickListener(this);
	}

	/**
	 * Timer tick. The window follows the new end only while the thumb is at the right end: with
	 * max 10000 and visible 1000, a value of 9000 gives 1000 ≤ 1000 and follows, while 8500 keeps
	 * the view the user scrolled to.
	 */
	public void actionPerformed(ActionEvent starterEvent) {
		if (trendCfg.isOnline()) {
			setTrendEndTime();
			if ((scrollbar.getMaximum() - scrollbar.getValue()) <= scrollbar.getVisibleAmount()) {
				setWindowStartTime(currentTrendEndTime - trendCfg.getWindowTimePeriod());
				dataSourceArray.windowPeriodChanged(getWindowStartTime(), getWindowEndTime(), true);
			}
		}
	}

	/**
	 * The mutex methods synchronize on this panel so the event thread and the Stim thread don't
	 * lose updates; decMutex never goes below zero.
	 */
	public synchronized void setMutex(int i) {
		mutex = i;
	}

	public synchronized int getMutex() {
		return mutex;
	}

	public synchronized void decMutex() {
		if (mutex > 0)
			mutex--;
	}

	public synchronized void incMutex() {
		mutex++;
	}

	/**
	 * Returns "VALID" or "NOT_VALID". Printing is refused when the security manager denies print
	 * access. Netscape hands a snapshot to ZToolkit.customPrinting; otherwise a JPEG copy of the
	 * chart at quality 70 is printed on one page at offset 10,10.
	 */
	public String print_action() {
		SecurityManager security = System.getSecurityManager();
		try {
			security.checkPrintJobAccess();
		} catch (SecurityException se) {
			if (!ZToolkit.isJava2())
				ZMessage.optionPopup(this, allRh, "TYPE_WARNING", "NO_PRINTING", allRh.getResourceString("OK"), true);
			return ("NOT_VALID");
		} catch (NullPointerException npe) {
			// no security manager installed
		}
		Rectangle pos = owner.getBounds();
		PrintJob pj;
		if (ZToolkit.isNetscape()) {
			return ZToolkit.customPrinting(snapshot(), pos.x, pos.y, this);
		}
		try {
			Frame printFrame = null;
			// Plain string comparison of the version, so any version string sorting at or after
			// "1.2" gets a parent frame for the print dialog.
			if (System.getProperty("java.version").compareTo("1.2") >= 0)
				printFrame = new Frame(); // this is used only for printing. Not being painted
			// getPrintJob returns null when the user cancels, and the call on pj below then
			// throws; the catch turns that into "NOT_VALID".
			pj = getToolkit().getPrintJob(printFrame, "chart", null);
			Image snapshot = chart.snapshot();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			JpegEncoder jpegEncoder = new JpegEncoder(snapshot, 70, baos);
			jpegEncoder.Compress();
			Image compressedSnapshot = Toolkit.getDefaultToolkit().createImage(baos.toByteArray());
			// Waits until the re-encoded image is fully decoded, so drawImage has all of its
			// pixels before the page is ended.
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(compressedSnapshot, 0);
			try {
				tracker.waitForID(0);
			} catch (InterruptedException ie) { /* ignore */
			}
			// each getGraphics() starts a new page
			Graphics page = pj.getGraphics();
			page.setFont(new Font("Dialog", Font.PLAIN, 10));
			page.drawImage(compressedSnapshot, 10, 10, this);
			page.dispose();
			pj.end();
			return ("VALID");
		} catch (Exception e) {
			System.out.println(e.toString());
			return ("NOT_VALID");
		}

	}

	/**
	 * Opens the tag dialog as modal, with its dialog listener added before it is shown, so an OK
	 * reaches dialogActionPerformed.
	 */
	public void setupTag_action(ActionEvent evt) {
		// Prevent multiple instantiation of the same dialog
		if (activeDialog)
			return;
		tagSetDialog = new TagDialog(this, ZToolkit.getParentFrame(owner), true, trendCfg);
		tagSetDialog.addDialogListener(this);
		tagSetDialog.addWindowListener(new ModalWindowAdapter(this, tagSetDialog));
		tagSetDialog.setVisible(true);

	}

	public void time_action(ActionEvent evt) {
		// Prevent multiple instantiation of the same dialog
		if (activeDialog)
			return;
		// Non-modal time dialog; its OK also goes to dialogActionPerformed, which rebuilds the
		// trend.
		timeSetDialog = new TimeSetDialog(this, ZToolkit.getParentFrame(owner), trendCfg, false);
		timeSetDialog.addWindowListener(new ModalWindowAdapter(this, timeSetDialog));
		timeSetDialog.setVisible(true);
		timeSetDialog.addDialogListener(this);
	}

	public void setupGrid_action() {
		// Prevent multiple instantiation of the same dialog
		if (activeDialog)
			return;
		gridSetDialog = new GridSetDialog(ZToolkit.getParentFrame(owner), true, this);
		gridSetDialog.addDialogListener(this);
		gridSetDialog.addWindowListener(new ModalWindowAdapter(this, gridSetDialog));
		gridSetDialog.setVisible(true);
	}

	/**
	 * The span warning does not stop the export. A SecurityException from handing over the data
	 * sources shows a warning and opens a help page chosen by the browser VM.
	 */
	public void export_action(ActionEvent evt) {
		// Prevent multiple instantiation of the same dialog
		if (activeDialog)
			return;
		// warn when the trend spans more than 20 days
		if (getTrendEndTime() - getTrendStartTime() > 1728000000) {
			ZMessage.optionPopup(this, allRh, "TYPE_WARNING", trendRh.getResourceString("MSG_CANNOTEXPORT"), allRh.getResourceString("OK"), false);
		}
		Frame parentFrame = ZToolkit.getParentFrame(owner);
		export2CSVManager = new Export2CSVManager(trendCfg, parentFrame, allRh, trendRh);
		try {
			export2CSVManager.setDataSourceArray(dataSourceArray.getDataSources());
		} catch (SecurityException se) {
			ZMessage.optionPopup(this, allRh, "TYPE_WARNING", "NO_EXPORT", allRh.getResourceString("OK"), true);
			if (ZToolkit.isExplorerVM()) {
				HTMLTools.showLocalizedDocument(owner, "IESecuritySettings", "Security settings");
			} else {
				HTMLTools.showLocalizedDocument(owner, "SecuritySettings", "Security settings");
			}

			System.out.println("You are not allowed to save a file.");
		}
	}

	public void helpAbout_action(ActionEvent event) {
		String aboutDlgMessage = trendRh.getResourceString(RCS_HAB_TOPIC);
		String aboutDlgTitle = trendRh.getResourceString(RCS_HABT_TOPIC);
		// The About image is loaded relative to the applet's code base.
		Image aboutImage = owner.getImage(owner.getCodeBase(), imageAboutPath);
		aboutDialog = new AboutDialog(ZToolkit.getParentFrame(owner), aboutDlgTitle, aboutImage);
		aboutDialog.setText(aboutDlgMessage);
		aboutDialog.addWindowListener(new ModalWindowAdapter(this, aboutDialog));
		aboutDialog.setVisible(true);
	}

	/**
	 * The count is raised before the thread starts or is woken, so Stim always sees the event as
	 * pending. The first event creates and starts Stim, and later ones wake it through next.
	 */
	public void adjustmentValueChanged(AdjustmentEvent event) {
		if (!isCommConnected)
			return;
		if (stim == null) {
			stim = new Stim(this);
			incMutex();
			stim.start();
		} else {
			incMutex();
			stim.next();
		}
	}

	/**
	 * Order matters: initTime sets the trend end that initScrollbar divides by, and the window
	 * start is set last, after the axis exists. Online trends show the last window ending at the
	 * trend end; offline trends show the first window.
	 */
	private void initializeTrend() {
		initTime();
		initScrollbar();
		dataSourceArray.initDataSources();
		initChart();
		initXAxis();
		if (trendCfg.isOnline()) {
			setWindowStartTime(currentTrendEndTime - trendCfg.getWindowTimePeriod());
		} else {
			setWindowStartTime(trendCfg.getTrendStartTime());
		}
		initPickTrigger();
		customizer.setGrid(customizer.isGrid());
	}

	public void commConnected() {
		ZMessage.println(this, 7);
		// After a broken connection, the whole applet is stopped and started again rather than
		// rebuilt here.
		if (isCommBroken) {
			isCommBroken = false;
			((Trend) owner).stop();
			((Trend) owner).start();
		} else {
			try {
				int initNumOfTags = trendCfg.getNumOfTags();
				int[] status = requester.getTagListStatus(trendCfg.getTagIds(), initNumOfTags).getTagStatusList();
				Vector missingTags = new Vector();
				int numOfTagsRemoved = 0;
				// Each removal shifts later tags down by one, so i − numOfTagsRemoved points to
				// the current position. For statuses [0,5,5,0], index 1 is removed at i = 1 and
				// again at i = 2 (originally tag 2). Only statuses 0 and 13 are kept.
				for (int i = 0; i < status.length; i++) {
					int currentStatus = status[i];
					if ((currentStatus != 0) && (currentStatus != 13)) {
						missingTags.addElement(trendCfg.getStationTagName(i - numOfTagsRemoved));
						trendCfg.removeItem(i - numOfTagsRemoved);
						numOfTagsRemoved++;
					}
				}
				if (initNumOfTags != trendCfg.getNumOfTags()) {
					String[] message;
					String buttonsCfg = allRh.getResourceString("OK") + "|" + allRh.getResourceString("CANCEL");
					message = new String[2];
					message[0] = trendRh.getResourceString("MSG_MISSINGTAGS");
					message[1] = trendRh.getResourceString("MSG_OKFORINFO");
					String answer = ZMessage.multiOptionPopup(this, allRh, "TYPE_WARNING", message, buttonsCfg);
					if (answer.equals(allRh.getResourceString("OK"))) {
						String[] message2;
						// Sized by the number of removed tags, which equals missingTags.size(), so
						// there is one line per missing tag.
						message2 = new String[initNumOfTags - trendCfg.getNumOfTags()];
						for (int i = 0; i < missingTags.size(); i++) {
							message2[i] = trendRh.getResourceString("MSG_DELTAG") + missingTags.elementAt(i) + trendRh.getResourceString("MSG_TAGNOTEXIST");
						}
						ZMessage.multiOptionPopup(this, allRh, "TYPE_WARNING", message2, allRh.getResourceString("OK"));
					}
				}

			} catch (RequesterException e) {
				ZMessage.println(this, "Could not get the tag list status", e);
			}
			// The chart is built and the timer started only if tags remain. The mutex is reset so
			// that stale scroll counts can't keep Stim from applying the next move. The connection
			// is marked as up even when no tags remain or the status request failed.
			trendCfg.commConnected();
			if (trendCfg.size() > 0) {
				chart.setIsBatched(true);
				customizer.clearYAxes();
				customizer.clearXAxes();
				initializeTrend();
				chart.setIsBatched(false);
				dataSourceArray.start();
				dataSourceArray.windowPeriodChanged(getWindowStartTime(), getWindowEndTime());
				if (timer == null)
					timer = new ZTimer((int) scrollingIncrementMillis, true);
				else
					timer.stop();
				timer.addActionListener(this);
				mutex = 0;
				timer.start();
			}
			isCommConnected = true;
		}
	}

	/**
	 * Marks the connection as down first so that scroll events are ignored, then warns and stops.
	 * The flag makes the next commConnected restart the applet.
	 */
	public void commBroken() {
		isCommConnected = false;
		ZMessage.println(this, 8);
		ZMessage.popup(this, allRh, "TYPE_WARNING", "MSG_NOTCONNECTED", true);
		stop();
		isCommBroken = true;
	}

	public void commRejected() {
		ZMessage.println(this, 9);
		ZMessage.popup(this, allRh, "TYPE_WARNING", "MSG_CLIENTREJECTED", true);
	}

	/**
	 * Releases the Requester, data sources and timer. Interrupting Stim makes its sleep or wait
	 * throw, and that ends its loop.
	 */
	public void destroy() {
		requester.removeCommStatusListener(this);
		requester.destroy();
		dataSourceArray.destroy();
		if (timer != null)
			timer.destroy();
		if (stim != null)
			stim.interrupt();
	}

	public long getTimeDifferences() {
		return millisServerPrecision;
	}

	/**
	 * Ignores a pick with no result or at a distance over 10. The value and time come from the
	 * picked series point, and the label time is shifted back by the data source's startTimeDelay.
	 * Any failure, for example a data source that isn't a TagDataSource, is swallowed and no label
	 * is shown.
	 */
	public void pick(JCPickEvent pde) {
		JCDataIndex pickIndex = pde.getPickResult();
		String numString;
		if (pickIndex == null)
			return;
		if (pickIndex.getDistance() > 10)
			return;
		try {
			numString = "";
			TagDataSource ds = (TagDataSource) pickIndex.getDataView().getDataSource();
			long startTimeDelay = ds.startTimeDelay;
			double dvalue = pickIndex.getDataView().getSeries(pickIndex.getSeriesIndex()).getY(pickIndex.getPoint());
			double dtime = pickIndex.getDataView().getSeries(pickIndex.getSeriesIndex()).getX(pickIndex.getPoint());
			numString = numString + Double.toString(dvalue);
			// The label colour is taken from the symbol of series 0 in the picked data view.
			pick_cl.setForeground(pickIndex.getDataView().getSeries(0).getStyle().getSymbolStyle().getColor());
			pick_cl.setDataView(pickIndex.getDataView());
			pick_cl.setDataCoord(new JCDataCoord(dtime, dvalue));
			pick_cl.setDataIndex(pickIndex);
			String timeLabel = (String) chart.getDataView(0).getXAxis().getLabelGenerator().makeLabel(dtime - startTimeDelay, 1);
			pick_cl.setText("[FONT=TimesRoman-plain-12]Value: " + numString + "[NEWLINE]Time: " + timeLabel);
			pick_cl.show();
		} catch (Throwable t) { /*ignore*/
		}
		return;
	}

	public void setActiveDialog(boolean activeDialog) {
		this.activeDialog = activeDialog;
	}

	/**
	 * Acts only on OK. For the time or tag dialog with tags present, it detaches everything,
	 * rebuilds in one batch, resets the grid and restarts. timer is non-null by then, because
	 * initializeTrend → initTime creates it when missing. For the grid dialog, it reapplies the
	 * grid setting.
	 */
	public void dialogActionPerformed(DialogEvent e) {
		Object s = e.getSource();
		if (e.identifier == DialogEvent.OK_BUTTON) {
			if (((s == timeSetDialog) || (s == tagSetDialog)) && trendCfg.size() > 0) {
				chart.removePickListener(this);
				scrollbar.removeAdjustmentListener(this);
				dataSourceArray.stop();
				if (timer != null) {
					timer.removeActionListener(this);
					timer.stop();
				}
				chart.setIsBatched(true);
				customizer.clearYAxes();
				customizer.clearXAxes();
				clearCbxMenus();
				initializeTrend();
				customizer.setGridDefault();
				chart.setIsBatched(false);
				dataSourceArray.start();
				timer.addActionListener(this);
				timer.start();
				dataSourceArray.windowPeriodChanged(getWindowStartTime(), getWindowEndTime());
			} else if (e.getSource() == gridSetDialog) {
				customizer.setGrid(customizer.isGrid());
			}
			chart.getChartArea().repaint();
		}
	}

	public TrendCustomizer getCustomizer() {
		return customizer;
	}

	public Hashtable getMenuCmd() {
		return menuCmd;
	}

	public DataSourceArray getDataSourceArray() {
		return dataSourceArray;
	}

	private void clearCbxMenus() {
		// Unchecks the grid menu item to match the setGridDefault call during a rebuild.
		menuBar.setState("!Grid", false);
	}

	public Image snapshot() {
		// Also used by the Netscape printing path in print_action.
		return chart.snapshot();
	}

	/**
	 * Collects scrollbar events and moves the trend window once they settle.
	 */
	private static class Stim extends Thread {
		boolean isRunning;
		private final TrendManager trendManager;
		/**
		 * Lets the window move once scrollbar events settle, so a drag doesn't trigger a data load
		 * for every position.
		 */
		public Stim(TrendManager trendManager) {
			super("TrendManager.Stim");
			this.trendManager = trendManager;
			// True while a pass runs; cleared just before the thread waits.
			isRunning = false;
		}

		/**
		 * First interrupts any window load in progress in the data sources, then wakes run.
		 * Because run holds this monitor while it sleeps or loops, a call blocks until run reaches
		 * wait().
		 */
		public synchronized void next() {
			trendManager.dataSourceArray.windowPeriodChangeInterrupted();
			notify();
		}

		/**
		 * Each pass consumes one pending event and turns the scrollbar value into a start time:
		 * delta = (trendEnd − window − trendStart) / (max − visible − min). For a 10 h trend from
		 * 0, a 1 h window, max 10000 and visible 1000, delta = 32,400,000 / 9000 = 3600 ms, so
		 * value 4500 gives a start of 16,200,000. The window moves only when no events are pending
		 * and the start has changed. The thread waits when nothing is pending and loops again
		 * otherwise.
		 */
		public synchronized void run() {
			while (true) {
				isRunning = true;
				trendManager.decMutex();
				long startTime;
				long trendStartTime = trendManager.getTrendStartTime();
				synchronized (trendManager.scrollbar) {
					double deltaIncrement = (double) (trendManager.getTrendEndTime() - trendManager.trendCfg.getWindowTimePeriod() - trendStartTime) / (trendManager.scrollbar.getMaximum() - trendManager.scrollbar.getVisibleAmount() - trendManager.scrollbar.getMinimum());
					startTime = (long) (trendManager.scrollbar.getValue() * deltaIncrement + trendStartTime);
				}
				try {
					// sleep for a while and wait if you get multiple events
					Thread.sleep(100);
				} catch (InterruptedException i) {
					// An interrupt from destroy ends the thread.
					return;
				}
				// only when no further scroll events are pending
				if ((trendManager.getMutex() == 0) && (startTime != trendManager.windowStartTime)) {
					// setWindowStartTime locks the panel, so this update can't interleave with a
					// timer tick.
					trendManager.setWindowStartTime(startTime);
					trendManager.dataSourceArray.windowPeriodChanged(trendManager.getWindowStartTime(), trendManager.getWindowEndTime());
				}
				if (trendManager.getMutex() == 0) {
					try {
						isRunning = false;
						wait();
					} catch (InterruptedException i) {
						return;
					}
				}
			}
		}
	}

}
