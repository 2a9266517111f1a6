/*
 * Builds each row by asking the owner for every cell string and padding it to its column's width,
 * which lines the columns up in a monospaced font. Adding, deleting or updating a row only changes
 * the row count, then rebuilds the header and every row. The selection is kept by index.
 * Double-clicks, selections and header clicks go back to the owner, and the clicked column is
 * worked out from the character position.
 */
package mivinix.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A title row over a java.awt.List whose rows are the owner's cell strings in fixed-width
 * columns (monospaced font).
 */
public class MultiColumnList extends Panel {
	private String[] titles;
	private MultiColumnListDataOwner owner;
	private Window ownerWindow;
	private int rows = 0;
	private int[] widths;
	private Label header = new Label();
	private List list = new List(8, false);

	public MultiColumnList(String[] titles, MultiColumnListDataOwner owner, boolean showTitles) {
		super(new BorderLayout());
		this.titles = titles;
		this.owner = owner;
		Font mono = new Font("Monospaced", Font.PLAIN, 12);
		header.setFont(mono);
		header.setBackground(Color.lightGray);
		list.setFont(mono);
		if (showTitles)
			add("North", header);
		add("Center", list);
		list.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A double-click with no row selected is not passed on.
				if (getSelected() >= 0)
					owner.doubleClick(MultiColumnList.this, getSelected());
			}
		});
		list.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					owner.singleClick(MultiColumnList.this, getSelected());
			}
		});
		header.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The -1 skips the leading space. Example: x 50 with 'm' 7 pixels wide gives 50/7
				// - 1 = 6. With widths 10 and 12 that is column 0, and 14 would give 14 - 10 = 4
				// in column 1. Clicks past the last column call nothing.
				int x = e.getX() / header.getFontMetrics(header.getFont()).charWidth('m') - 1;
				for (int c = 0; c < widths.length; x -= widths[c++])
					if (x < widths[c]) {
						owner.titleClick(c);
						return;
					}
			}
		});
		refill();
	}

	public void setOwnerWindow(Window w) {
		ownerWindow = w;
	}

	public void addItem(int row) {
		rows++;
		refill();
	}

	public void deleteItem(int row) {
		rows--;
		refill();
	}

	public void updateItem(int row) {
		refill();
	}

	public int getSelected() {
		return list.getSelectedIndex();
	}

	// Column widths fit the widest cell; every row is redrawn.
	private void refill() {
		widths = new int[titles.length];
		for (int c = 0; c < titles.length; c++) {
			// Each column is at least 8 characters wide, plus a gap of 2. A title "Tag" gives 10,
			// and a 12-character cell widens the column to 14.
			widths[c] = Math.max(8, titles[c].length()) + 2;
			for (int r = 0; r < rows; r++)
				widths[c] = Math.max(widths[c], cell(r, c).length() + 2);
		}
		int sel = getSelected();
		header.setText(row(-1));
		list.removeAll();
		for (int r = 0; r < rows; r++)
			list.add(row(r));
		// The selection is restored by position, not by content. It is dropped if that index is
		// now past the last row.
		if (sel >= 0 && sel < rows)
			list.select(sel);
	}

	private String row(int r) {
		// This leading space is the character that the header click handler subtracts.
		StringBuffer sb = new StringBuffer(" ");
		for (int c = 0; c < titles.length; c++) {
			String s = r < 0 ? titles[c] : cell(r, c);
			sb.append(s);
			for (int i = s.length(); i < widths[c]; i++)
				sb.append(' ');
		}
		return sb.toString();
	}

	private String cell(int r, int c) {
		String s = owner.getCellString(r, c);
		return s == null ? "" : s;
	}
}
