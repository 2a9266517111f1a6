// Stand-in for the jclass.chart chart library: the colour a series is drawn in.
package jclass.chart;

import java.awt.Color;

public class JCSymbolStyle {
	Color color = Color.blue;

	public Color getColor() {
		return color;
	}

	public void setColor(Color c) {
		color = c;
	}
}
