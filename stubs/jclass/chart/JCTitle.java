// Stand-in for the jclass.chart chart library: the chart header.
package jclass.chart;

import java.awt.Color;
import java.awt.Font;

public class JCTitle {
	final JCLabel label = new JCLabel();
	Font font;
	Color bg, fg;
	boolean showing = true;

	public void setFont(Font f) {
		font = f;
	}

	public JCLabel getLabel() {
		return label;
	}

	public void setBackground(Color v) {
		bg = v;
	}

	public void setForeground(Color v) {
		fg = v;
	}

	public void setIsShowing(boolean b) {
		showing = b;
	}
}
