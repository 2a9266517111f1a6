/*
 * Holds one tag's trend settings and passes itself through the dialog interface as its own value;
 * setValue ignores its argument.
 */
package mivinix.trend;

import java.awt.Color;

import mivinix.ui.DialogInterObject;

public class TagProperties implements DialogInterObject, Cloneable {
	// bitNum -1 = no bit; startTime is absolute (ms, server clock)
	public int id, bitNum = -1, lineStyle, startTimeMode = 1;
	public String tagName, tagDesc, stationName, label = "";
	public boolean chkBitNum, overrideLimits;
	public Color color = Color.black;
	public double lowLimit, highLimit = 100;
	public long startTime;

	public void setValue(Object v) {
	}

	public Object getValue() {
		return this;
	}

	public Object clone() {
		try {
			// Makes a shallow copy, so the Color and the strings are shared with the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
