// Stand-in for the jclass.chart chart library: makes an axis' annotation texts.
package jclass.chart;

public interface JCLabelGenerator {
	Object makeLabel(double value, int precision);
}
