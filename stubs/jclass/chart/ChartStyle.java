// Stand-in for the jclass.chart chart library: a series' style.
package jclass.chart;

public class ChartStyle {
	final JCSymbolStyle sym = new JCSymbolStyle();

	public JCSymbolStyle getSymbolStyle() {
		return sym;
	}
}
