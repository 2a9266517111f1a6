// Stand-in for the jclass.chart chart library: hears picks.
package jclass.chart;

public interface JCPickListener {
	void pick(JCPickEvent e);
}
