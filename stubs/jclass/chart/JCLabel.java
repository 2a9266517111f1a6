// Stand-in for the jclass.chart chart library: the header's text.
package jclass.chart;

public class JCLabel {
	String text;

	public void setText(String t, boolean a, boolean b) {
		text = t;
	}

	public void setWidth(int w) {
	}
}
