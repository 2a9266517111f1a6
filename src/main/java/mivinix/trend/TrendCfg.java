/*
 * Loads the trend profile, a properties file resolved against the applet's document base, into
 * display settings, nominal time settings and a list of tag settings. The constructor and
 * setTimeProperties compute the trend start and end through setTimes from the server's current
 * time. setTimes also moves relatively timed tag start times by as much as the trend start moved.
 * Getters by index read the tag list and throw when the index is out of range. commConnected later
 * brings descriptions and limits from the server.
 */
package mivinix.trend;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import mivinix.requester.RequesterException;
import mivinix.requester.Tag;
import mivinix.ui.DialogInterObject;

/**
 * The trend profile (a properties file relative to the document base; keys in demo/demo.trend)
 * and the times computed from it. All times are ms on the server clock, zone tz.
 */
public class TrendCfg implements DialogInterObject {
	/**
	 * One day in ms; it turns a relative startDate into whole days.
	 */
	private static final long DAY = 86400000L;
	private Properties p = new Properties();
	private TrendManager trendManager;
	private TimeZone tz;
	private TimeProperties nominal = new TimeProperties();
	/**
	 * start and end bound the trend period. timeDifferences is the local clock minus the server
	 * clock and stays 0 until setTimeDifferences is called.
	 */
	private long start, end, timeDifferences;
	private Vector<TagProperties> tags = new Vector<TagProperties>();
	private String title, xAxisLabel, timeFormatLabel, fontName;
	private Color background, foreground;
	private double autoScrollingRate;
	private boolean stationNames, changeFontName, changeFontSize, legendVertical;
	private int fontSize, labelTagDesc;

	public TrendCfg(String cfgFile, long nowAtServer, TimeZone tz, String datePattern, Trend trend, TrendManager trendManager) throws IOException {
		this.trendManager = trendManager;
		// A null zone falls back to the local default, and a given zone is cloned so the caller's
		// later changes do not reach it.
		this.tz = tz == null ? TimeZone.getDefault() : (TimeZone) tz.clone();
		// A relative name is read from beside the page, and a missing file throws IOException out
		// of the constructor.
		InputStream in = new URL(trend.getDocumentBase(), cfgFile).openStream();
		try {
			p.load(in);
		} finally {
			in.close();
		}
		title = s("title", "");
		background = color("background", Color.white);
		foreground = color("foreground", Color.black);
		xAxisLabel = s("xAxisLabel", "");
		timeFormatLabel = s("timeFormatLabel", "HH:mm:ss");
		autoScrollingRate = n("autoScrollingRate", 0.1);
		TimeProperties t = new TimeProperties();
		t.dateMode = (int) n("dateMode", 1);
		t.startDate = (long) n("startDate", 0);
		t.timeMode = (int) n("timeMode", 1);
		t.startTime = (long) n("startTime", 3600000);
		t.trendTimePeriod = (long) n("trendTimePeriod", 0);
		t.windowTimePeriod = (long) n("windowTimePeriod", 600000);
		// A zero or negative window falls back to ten minutes (600000 ms); the default start is
		// one hour back.
		if (t.windowTimePeriod <= 0)
			t.windowTimePeriod = 600000;
		// No tag has been read yet, so setTimes moves no tag start time.
		setTimes(t, nowAtServer);
		// Tags are read from index 0 for as long as tag.<i>.name exists, so a gap ends the list:
		// without tag.2, tag.3 is never read.
		for (int i = 0; p.getProperty("tag." + i + ".name") != null; i++) {
			String k = "tag." + i + ".";
			TagProperties tp = new TagProperties();
			tp.id = (int) n(k + "id", 0);
			tp.stationName = s(k + "station", "");
			tp.tagName = s(k + "name", "");
			tp.tagDesc = s(k + "desc", "");
			tp.bitNum = (int) n(k + "bit", -1);
			// Only a non-negative bit is used, so the default of -1 means the whole value.
			tp.chkBitNum = tp.bitNum >= 0;
			tp.lineStyle = (int) n(k + "lineStyle", 0);
			tp.color = color(k + "color", Color.black);
			tp.label = s(k + "label", "");
			tp.lowLimit = n(k + "low", 0);
			tp.highLimit = n(k + "high", 100);
			// The text "true" in any case gives true, and any other text gives false.
			tp.overrideLimits = Boolean.valueOf(s(k + "override", "false")).booleanValue();
			// The profile gives a tag's start as an offset back from the trend start: with the
			// trend starting at 10:00 and an offset of 3600000, the tag starts at 09:00.
			tp.startTime = start - (long) n(k + "startTime", 0);
			tp.startTimeMode = (int) n(k + "startTimeMode", 1);
			tags.addElement(tp);
		}
	}

	private String s(String key, String def) {
		// Values are trimmed, and a missing key gives the default.
		return p.getProperty(key, def).trim();
	}

	private double n(String key, double def) {
		try {
			// A malformed number also falls back to the default, so "abc" for windowTimePeriod
			// gives 600000.
			return Double.parseDouble(s(key, "" + def));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private Color color(String key, Color def) {
		try {
			// A missing or malformed colour gives the default.
			return Color.decode(s(key, ""));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private TagProperties tag(int i) {
		return tags.elementAt(i);
	}

	// Stores t as the nominal settings and computes the trend start/end at the server time now.
	private void setTimes(TimeProperties t, long now) {
		// The nominal settings are stored as a copy, so later changes to the caller's object do
		// not reach them.
		TimeProperties c = new TimeProperties();
		c.timeMode = t.timeMode;
		c.dateMode = t.dateMode;
		c.startTime = t.startTime;
		c.startDate = t.startDate;
		c.trendTimePeriod = t.trendTimePeriod;
		c.windowTimePeriod = t.windowTimePeriod;
		nominal = c;
		// old is the previous start; the loop below shifts relative tag start times by start -
		// old.
		long old = start;
		if (c.timeMode == 1) {
			// Relative mode counts back from now by startTime, plus startDate when dateMode is 1.
			// With now at 12:00, a startTime of 3600000 and a startDate of 0, start is 11:00.
			start = now - c.startTime - (c.dateMode == 1 ? c.startDate : 0);
		} else {
			// startTime carries a time of day in tz; startDate (mode 0) a day in tz
			Calendar cal = Calendar.getInstance(tz);
			cal.setTimeInMillis(c.startTime);
			// Only the hour, minute and second of startTime in tz are kept; its date and
			// milliseconds are dropped.
			int h = cal.get(Calendar.HOUR_OF_DAY), m = cal.get(Calendar.MINUTE), sec = cal.get(Calendar.SECOND);
			// The day is today in tz moved back by the whole days in startDate when dateMode is 1,
			// or the day of startDate otherwise. A startDate of 172800000 with dateMode 1 gives
			// two days before today.
			cal.setTimeInMillis(c.dateMode == 1 ? now : c.startDate);
			if (c.dateMode == 1)
				cal.add(Calendar.DATE, (int) -(c.startDate / DAY));
			cal.set(Calendar.HOUR_OF_DAY, h);
			cal.set(Calendar.MINUTE, m);
			cal.set(Calendar.SECOND, sec);
			cal.set(Calendar.MILLISECOND, 0);
			start = cal.getTimeInMillis();
		}
		// An online trend ends now; any other trend ends its period after start.
		end = isOnline() ? now : start + c.trendTimePeriod;
		// relative tag start times keep their offset from the trend start
		for (int i = 0; i < size(); i++)
			if (tag(i).startTimeMode == 1)
				tag(i).startTime += start - old;
	}

	public void setTimeProperties(TimeProperties t) {
		// The server's current time is the local clock minus timeDifferences.
		setTimes(t, System.currentTimeMillis() - timeDifferences);
	}

	public TimeProperties getNominalSettings() {
		return nominal;
	}

	public boolean isOnline() {
		return nominal.trendTimePeriod == 0;
	}

	public long getTrendStartTime() {
		return start;
	}

	public void setTrendEndTime(long t) {
		end = t;
	}

	public long getTrendEndTime() {
		return end;
	}

	public long getWindowTimePeriod() {
		return nominal.windowTimePeriod;
	}

	public long getWindowStartTime() {
		// Online, the window is the last windowTimePeriod before end; otherwise it opens at the
		// trend start. With end at 12:00 and a 600000 ms window, it runs from 11:50.
		return isOnline() ? end - getWindowTimePeriod() : start;
	}

	public long getWindowEndTime() {
		return isOnline() ? end : start + getWindowTimePeriod();
	}

	public void setTimeDifferences(long t) {
		timeDifferences = t;
	}

	public long getTimeDifferences() {
		return timeDifferences;
	}

	public TimeZone getServerTimeZone() {
		return (TimeZone) tz.clone();
	}

	public void setStationNames(boolean b) {
		stationNames = b;
	}

	public void setChangeFontName(boolean b) {
		changeFontName = b;
	}

	public boolean isChangeFontName() {
		return changeFontName;
	}

	public void setChangeFontSize(boolean b) {
		changeFontSize = b;
	}

	public boolean isChangeFontSize() {
		return changeFontSize;
	}

	public void setFontName(String s) {
		fontName = s;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontSize(int i) {
		fontSize = i;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setLabelTagDesc(int i) {
		labelTagDesc = i;
	}

	public int getLabelTagDesc() {
		return labelTagDesc;
	}

	public void setLegendVertical(boolean b) {
		legendVertical = b;
	}

	public double getAutoScrollingRate() {
		return autoScrollingRate;
	}

	public String getXAxisLabel() {
		return xAxisLabel;
	}

	public String getTimeFormatLabel() {
		return timeFormatLabel;
	}

	public String getTrendTitle() {
		return title;
	}

	public Color getBackgroundColor() {
		return background;
	}

	public Color getForegroundColor() {
		return foreground;
	}

	public int size() {
		return tags.size();
	}

	public int getNumOfTags() {
		return size();
	}

	public int[] getTagIds() {
		int[] ids = new int[size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = tag(i).id;
		return ids;
	}

	public int getTagIdxById(int id) {
		// Returns the index of the first tag with this id, or -1.
		for (int i = 0; i < size(); i++)
			if (tag(i).id == id)
				return i;
		return -1;
	}

	public void addItem(TagProperties tp) {
		tags.addElement(tp);
	}

	public void removeItem(int i) {
		tags.removeElementAt(i);
	}

	public void removeAll() {
		tags.removeAllElements();
	}

	public String getStationNames(int i) {
		return tag(i).stationName;
	}

	public String getTagNames(int i) {
		return tag(i).tagName;
	}

	public String getStationTagName(int i) {
		String st = tag(i).stationName;
		// The station prefix is used only when stationNames is set and the station is non-empty:
		// station S1 and tag T give S1:T.
		return !stationNames || st == null || st.equals("") ? tag(i).tagName : st + ":" + tag(i).tagName;
	}

	public String getTagDesc(int i) {
		return tag(i).tagDesc;
	}

	public int getTagBit(int i) {
		return tag(i).bitNum;
	}

	public boolean getChkBitNum(int i) {
		return tag(i).chkBitNum;
	}

	public int getLineStyle(int i) {
		return tag(i).lineStyle;
	}

	public Color getLineColor(int i) {
		return tag(i).color;
	}

	public String getYAxisLabel(int i) {
		return tag(i).label;
	}

	public double getTagLowLimit(int i) {
		return tag(i).lowLimit;
	}

	public double getTagHighLimit(int i) {
		return tag(i).highLimit;
	}

	public boolean getOverrideState(int i) {
		return tag(i).overrideLimits;
	}

	public long getTagStartTime(int i) {
		return tag(i).startTime;
	}

	public int getTagStartTimeMode(int i) {
		return tag(i).startTimeMode;
	}

	// Brings each tag's description and (unless overridden) limits from the server.
	public void commConnected() {
		for (int i = 0; i < size(); i++) {
			// The lookup uses the display name. A tag the server lacks, or a failed request, keeps
			// its profile values.
			Tag t = trendManager.getRequester().getTagManager().getTag(getStationTagName(i));
			if (t == null)
				continue;
			TagProperties tp = tag(i);
			// A RequesterException skips the rest of this tag's update.
			try {
				tp.tagDesc = t.getDescription();
				if (!tp.overrideLimits) {
					double lo = t.getLowLimit(), hi = t.getHighLimit();
					tp.lowLimit = lo;
					tp.highLimit = hi;
				}
			} catch (RequesterException e) {
			}
		}
	}

	/**
	 * The argument is ignored; getValue hands back this object itself.
	 */
	public void setValue(Object v) {
	}

	public Object getValue() {
		return this;
	}
}
