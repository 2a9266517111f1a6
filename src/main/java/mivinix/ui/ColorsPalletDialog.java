/*
 * Shows 24 fixed colours as a 4 by 6 grid of buttons, with Cancel below them. One shared listener
 * stores the clicked button's background and disposes the dialog. The caller may seed the result
 * with setColor and reads it with getColor once the modal dialog returns.
 */
package mivinix.ui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import mivinix.util.ZToolkit;

// A modal palette: clicking a swatch picks its colour and closes.
public class ColorsPalletDialog extends MivinixDialog {
	/**
	 * Holds 24 entries as 0xRRGGBB, exactly filling the 4 by 6 grid. With more entries, GridLayout
	 * adds columns because the row count is fixed.
	 */
	private static final int[] RGB = {0x000000, 0x404040, 0x808080, 0xc0c0c0, 0xffffff, 0x800000,
		0xff0000, 0xff8080, 0xff8000, 0xffc000, 0x808000, 0xffff00, 0x008000, 0x00c000, 0x00ff00,
		0x008080, 0x00ffff, 0x000080, 0x0000ff, 0x8080ff, 0x800080, 0xff00ff, 0xff80c0, 0x804000};
	private Button colorBtn;
	private Button cancel = new Button("Cancel");
	private Color color;
	private ActionListener picker = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Cancel leaves color untouched, so getColor falls back as it would if nothing had
			// been clicked.
			if (e.getSource() != cancel)
				color = ((Button) e.getSource()).getBackground();
			dispose();
		}
	};

	public ColorsPalletDialog(Frame owner, Button colorBtn) {
		super(owner, "Colors", true);
		this.colorBtn = colorBtn;
		Panel swatches = new Panel(new GridLayout(4, 6, 3, 3));
		for (int i = 0; i < RGB.length; i++) {
			// The blank label only gives the button its width; the swatch is the background
			// colour.
			Button b = new Button("   ");
			b.setBackground(new Color(RGB[i]));
			b.addActionListener(picker);
			swatches.add(b);
		}
		Panel south = new Panel(new FlowLayout(FlowLayout.RIGHT));
		south.add(cancel);
		cancel.addActionListener(picker);
		add("Center", swatches);
		add("South", south);
		pack();
		Point p = ZToolkit.getScreenMiddle(getSize().width / 2, getSize().height / 2);
		setLocation(p.x, p.y);
	}

	public void setColor(Color c) {
		color = c;
	}

	// The colour picked, else the one set, else the colour button's own.
	public Color getColor() {
		return color != null ? color : colorBtn.getBackground();
	}
}
