/*
 * A numeric text field that limits keystrokes to digits, signs and the format's decimal separator.
 * The whole text must parse through the format. getNumberData clamps the result into min..max.
 * With notifyIfInvalid on, leaving the field with unparsable or out-of-range text rewrites it with
 * the clamped value and pops up the range.
 */
package mivinix.ui;

import java.awt.Component;
import java.awt.TextField;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;

import mivinix.util.ResourceHandler;
import mivinix.util.ZMessage;

public class FormattedNumberField extends TextField {

	NumberFormat format;
	double min, max;
	boolean notify;

	public FormattedNumberField(NumberFormat format) {
		// Using ±Double.MAX_VALUE marks both ends as unbounded, and bound prints them as empty.
		this(format, -Double.MAX_VALUE, Double.MAX_VALUE);
	}

	public FormattedNumberField(NumberFormat format, double min, double max) {
		this.format = format;
		setConstraints(min, max);
		final String allowed = "0123456789+-" + (format instanceof DecimalFormat
				? ((DecimalFormat) format).getDecimalFormatSymbols().getDecimalSeparator() : '.');
		addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				// Control characters such as backspace, delete (127) and keys without a character
				// are let through.
				if (c >= ' ' && c != KeyEvent.CHAR_UNDEFINED && c != 127 && allowed.indexOf(c) < 0)
					e.consume();
			}
		});
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				double v = parse();
				// The range test is negated so that NaN from bad text also fails it.
				if (notify && !e.isTemporary() && !(v >= getMinimum() && v <= getMaximum())) {
					setNumberData(getNumberData());
					warn(FormattedNumberField.this, bound(getMinimum()), bound(getMaximum()));
				}
			}
		});
	}

	public void setNumberData(Number n) {
		setText(n == null ? "" : format.format(n));
	}

	// Empty or unparsable text counts as the minimum (0 when there is none), then is clamped.
	public Number getNumberData() {
		double v = parse();
		if (Double.isNaN(v))
			v = min > -Double.MAX_VALUE ? min : 0;
		// Example: with range 1..10, empty text gives 1 and "15" gives 10.
		return Double.valueOf(Math.max(min, Math.min(max, v)));
	}

	public void setConstraints(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public double getMinimum() {
		return min;
	}

	public double getMaximum() {
		return max;
	}

	public void notifyIfInvalid(boolean on) {
		notify = on;
	}

	double parse() {
		String t = getText().trim();
		ParsePosition p = new ParsePosition(0);
		Number n = format.parse(t, p);
		// Trailing junk makes the text invalid. "12x" parses as 12 but stops at index 2 of 3, so
		// the result is NaN.
		return n == null || p.getIndex() < t.length() ? Double.NaN : n.doubleValue();
	}

	String bound(double d) {
		return Math.abs(d) == Double.MAX_VALUE ? "" : format.format(d);
	}

	static void warn(Component c, String lo, String hi) {
		ResourceHandler rh = new ResourceHandler("mivinix.util.AllRsc", null);
		ZMessage.popup(c, rh, "TYPE_WARNING", rh.getResourceString("VALID_RANGE") + " " + lo + " - " + hi, false);
	}
}
