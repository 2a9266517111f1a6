package mivinix.trend;

import java.awt.Color;

/**
 * Grid settings: the tag whose Y axis the grid follows, its colour and the spacings (the default
 * spacing is a grid line at each annotation).
 */
class GridProperties {
	public int gridYAxisIndex = 0;
	public Color gridColor = Color.gray;
	public boolean gridXSpacingDefault = true, gridYSpacingDefault = true;
	// ms
	public double gridXSpacing = 0;
	public double gridYSpacing = 0;
}
