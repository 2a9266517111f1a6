/*
 * A text field for a date-time in a given format and calendar. setCalendar writes the text, and
 * getDateTime parses it back, falling back to the last calendar and clamping into min..max. With
 * notifyIfInvalid on, leaving the field with bad or out-of-range text rewrites it with the clamped
 * value and shows the valid range.
 */
package mivinix.ui;

import java.awt.TextField;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormattedDateTimeField extends TextField {

	DateFormat format;
	Calendar cal;
	long min = Long.MIN_VALUE, max = Long.MAX_VALUE;
	boolean notify;

	public FormattedDateTimeField(DateFormat format, Calendar cal) {
		// The format is cloned because setCalendar changes its time zone, which would otherwise
		// alter the caller's format.
		this.format = (DateFormat) format.clone();
		setCalendar(cal);
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				Date d = parse();
				// A temporary focus loss, such as a switch to another window, is not checked.
				if (notify && !e.isTemporary() && (d == null || d.getTime() < min || d.getTime() > max)) {
					setCalendar(getDateTime());
					FormattedNumberField.warn(FormattedDateTimeField.this, bound(min), bound(max));
				}
			}
		});
	}

	// The format's time zone follows the calendar's.
	public void setCalendar(Calendar cal) {
		this.cal = (Calendar) cal.clone();
		format.setTimeZone(cal.getTimeZone());
		setText(format.format(cal.getTime()));
	}

	// Unparsable text gives the last calendar set; the result is clamped into the constraints.
	public Calendar getDateTime() {
		Calendar c = (Calendar) cal.clone();
		Date d = parse();
		c.setTimeInMillis(Math.max(min, Math.min(max, d == null ? cal.getTimeInMillis() : d.getTime())));
		return c;
	}

	public void setConstraints(long min, long max) {
		this.min = min;
		this.max = max;
	}

	public void notifyIfInvalid(boolean on) {
		notify = on;
	}

	Date parse() {
		try {
			return format.parse(getText().trim());
		} catch (Exception e) {
			return null;
		}
	}

	String bound(long t) {
		// An unbounded end prints as empty in the warning.
		return t == Long.MIN_VALUE || t == Long.MAX_VALUE ? "" : format.format(new Date(t));
	}
}
