// Stand-in for the jclass.chart chart library: an axis title.
package jclass.chart;

public class JCAxisTitle {
	final String text;

	public JCAxisTitle(String text, boolean b) {
		this.text = text;
	}

	public void setPlacement(int p) {
	}

	public String getText() {
		return text;
	}
}
