// Stand-in for the jclass.chart chart library: a data coordinate.
package jclass.chart;

public class JCDataCoord {
	final double x, y;

	public JCDataCoord(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
