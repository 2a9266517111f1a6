/*
 * Edits a start time in two radio-grouped rows: hours and minutes for a span back, or a date-time
 * in zone tz. set loads one value into both rows and selects the mode. validateAll reads the
 * selected row back into datetimeMode and relTime. It warns and returns false on a negative span
 * or a time later than the server's now. Only the selected row's fields can be edited.
 */
package mivinix.ui;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import mivinix.util.ResourceHandler;
import mivinix.util.ZMessage;

/**
 * A start time, either relative (datetimeMode 1: relTime ms back, entered as hours and minutes) or
 * absolute (datetimeMode 0: relTime the time in ms, entered as a date and time in the server zone).
 */
public class DateTimePanel extends Panel {

	public int datetimeMode;
	public long relTime;
	TimeZone tz;
	/**
	 * Milliseconds subtracted from the local clock to get the server's current time.
	 */
	long timeDifferences;
	ResourceHandler rh = new ResourceHandler("mivinix.util.AllRsc", null);
	CheckboxGroup group = new CheckboxGroup();
	Checkbox relChk = new Checkbox(rh.getResourceString("RELATIVE"), group, true);
	Checkbox absChk = new Checkbox(rh.getResourceString("ABSOLUTE"), group, false);
	FormattedNumberField hoursTxf = new FormattedNumberField(new DecimalFormat("0"));
	FormattedNumberField minutesTxf = new FormattedNumberField(new DecimalFormat("00"));
	FormattedDateTimeField dateTxf;

	public DateTimePanel(TimeZone tz, long timeDifferences, int datetimeMode, int relTime) {
		this.tz = tz;
		this.timeDifferences = timeDifferences;
		// The field takes its time zone from this calendar, so dates are shown and parsed in tz.
		dateTxf = new FormattedDateTimeField(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"), Calendar.getInstance(tz));
		hoursTxf.setColumns(4);
		minutesTxf.setColumns(2);
		dateTxf.setColumns(19);
		setLayout(new GridLayout(2, 1));
		Panel p = new Panel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		p.add(relChk);
		p.add(hoursTxf);
		p.add(new Label(":"));
		p.add(minutesTxf);
		add(p);
		p = new Panel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		p.add(absChk);
		p.add(dateTxf);
		add(p);
		ItemListener l = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				enableFields();
			}
		};
		relChk.addItemListener(l);
		absChk.addItemListener(l);
		set(relTime, datetimeMode);
	}

	// The absolute field shows the value in mode 0, else the server's now.
	public void set(long value, int mode) {
		datetimeMode = mode;
		relTime = value;
		long rel = mode == 1 ? value : 0;
		// Example: 5400000 ms gives 1 hour and 5400000 % 3600000 / 60000 = 30 minutes. In mode 0
		// both fields show 0.
		hoursTxf.setNumberData(Long.valueOf(rel / 3600000));
		minutesTxf.setNumberData(Long.valueOf(rel % 3600000 / 60000));
		Calendar c = Calendar.getInstance(tz);
		c.setTimeInMillis(mode == 0 ? value : System.currentTimeMillis() - timeDifferences);
		dateTxf.setCalendar(c);
		group.setSelectedCheckbox(mode == 1 ? relChk : absChk);
		enableFields();
	}

	public boolean validateAll() {
		datetimeMode = relChk.getState() ? 1 : 0;
		// Example: 1:30 gives (1*60 + 30) * 60000 = 5400000 ms. Fractions are rounded to whole
		// milliseconds.
		if (datetimeMode == 1)
			relTime = Math.round((hoursTxf.getNumberData().doubleValue() * 60 + minutesTxf.getNumberData().doubleValue()) * 60000);
		else
			relTime = dateTxf.getDateTime().getTimeInMillis();
		// A span must be zero or more. An absolute time may equal the server's now but not lie
		// after it.
		if (datetimeMode == 1 ? relTime >= 0 : relTime <= System.currentTimeMillis() - timeDifferences)
			return true;
		ZMessage.popup(this, rh, "TYPE_WARNING", datetimeMode == 1 ? "MSG_NEGATIVE_TIME" : "MSG_FUTURE_TIME", true);
		return false;
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		relChk.setEnabled(b);
		absChk.setEnabled(b);
		enableFields();
	}

	void enableFields() {
		// The fields are enabled only when the panel is enabled and their own radio row is
		// selected.
		boolean rel = relChk.getState(), on = isEnabled();
		hoursTxf.setEnabled(on && rel);
		minutesTxf.setEnabled(on && rel);
		dateTxf.setEnabled(on && !rel);
	}
}
