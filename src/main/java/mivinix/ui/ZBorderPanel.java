/*
 * Paints an etched frame around its children and keeps them 6 pixels inside it.
 */
package mivinix.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

// A panel with an etched border.
public class ZBorderPanel extends Panel {
	public Insets getInsets() {
		return new Insets(6, 6, 6, 6);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		g.setColor(Color.gray);
		g.drawRect(2, 2, d.width - 6, d.height - 6);
		g.setColor(Color.white);
		// Gray, then white one pixel lower and to the right, gives the etched look.
		g.drawRect(3, 3, d.width - 6, d.height - 6);
		super.paint(g);
	}
}
