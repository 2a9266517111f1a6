/*
 * Builds an about box with a picture on the west, text lines in the centre and an OK button at the
 * bottom that disposes the dialog. The image is loaded before the picture canvas is sized, so that
 * its width and height can be known. setText replaces the text labels, then packs and recentres
 * the window. Pressing Enter in the dialog presses OK.
 */
package mivinix.ui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import mivinix.util.ZToolkit;

public class AboutDialog extends MivinixDialog {
	private Panel textPnl = new Panel(new GridLayout(0, 1));

	public AboutDialog(Frame owner, String title, final Image image) {
		super(owner, title, true);
		if (image != null) {
			MediaTracker mt = new MediaTracker(this);
			mt.addImage(image, 0);
			try {
				// Waits at most 2000 ms. On a timeout or an interrupt the dialog is still built,
				// and the canvas then falls back to its minimum size.
				mt.waitForID(0, 2000);
			} catch (InterruptedException e) {
			}
		}
		Canvas pic = new Canvas() {
			public void paint(Graphics g) {
				if (image != null)
					g.drawImage(image, 0, 0, this);
			}

			public Dimension getPreferredSize() {
				// The picture is at least 64 by 64. A 40x100 image gives 64x100. Until an image's
				// size is known, getWidth and getHeight return -1, so 64 is used.
				return image == null ? new Dimension(64, 64) : new Dimension(Math.max(64, image.getWidth(null)), Math.max(64, image.getHeight(null)));
			}
		};
		Button ok = new Button("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		Panel south = new Panel(new FlowLayout(FlowLayout.CENTER));
		south.add(ok);
		setLayout(new BorderLayout(10, 10));
		add("West", pic);
		add("Center", textPnl);
		add("South", south);
		// Runs after the components are added because it attaches its listener only to the
		// components present now.
		supportEnterKey(this, ok);
		layoutAndCenter();
	}

	// One label per line of the text.
	public void setText(String text) {
		textPnl.removeAll();
		// A null text counts as empty. Empty tokens are skipped, so "a\n\nb" gives two labels, not
		// three.
		StringTokenizer st = new StringTokenizer(text == null ? "" : text, "\n");
		while (st.hasMoreTokens())
			textPnl.add(new Label(st.nextToken()));
		layoutAndCenter();
	}

	private void layoutAndCenter() {
		pack();
		// The dialog is packed first so that the half-size passed here matches the new layout.
		Point p = ZToolkit.getScreenMiddle(getSize().width / 2, getSize().height / 2);
		setLocation(p.x, p.y);
	}
}
