package mivinix.ui;

import java.awt.Color;

// Supplies the cells of a MultiColumnList and hears its clicks.
public interface MultiColumnListDataOwner {
	String getCellString(int row, int col);

	String getToolTipString(int row, int col);

	Color getCellColor(int row, int col);

	Color getTextColor(int row, int col);

	void singleClick(MultiColumnList list, int row);

	void doubleClick(MultiColumnList list, int row);

	void titleClick(int column);
}
