/*
 * A modal dialog asks for a tag name prefix. On OK it hands the trimmed text to the tag edit
 * dialog, and Cancel only closes it. Both buttons share one listener, which disposes the dialog
 * first and then checks which button fired.
 */
package mivinix.trend;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import mivinix.ui.MivinixDialog;
import mivinix.util.ResourceHandler;
import mivinix.util.ZToolkit;

// Asks for a tag name prefix; OK restricts the edit dialog's tag list to it.
public class EnterTagPrefixDialog extends MivinixDialog {
	private TextField prefixTxf = new TextField(16);

	public EnterTagPrefixDialog(final TagEditDialog tagEditDialog, Frame owner, ResourceHandler allRh) {
		super(owner, "Tag prefix", true);
		// ok is final so that the anonymous listener can compare the event source with it.
		final Button ok = new Button(allRh.getResourceString("OK"));
		Button cancel = new Button(allRh.getResourceString("CANCEL"));
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Disposing first closes this modal dialog before the edit dialog gets the prefix;
				// blank input is passed on as an empty string.
				dispose();
				if (e.getSource() == ok)
					tagEditDialog.setTagPrefix(prefixTxf.getText().trim());
			}
		};
		ok.addActionListener(l);
		cancel.addActionListener(l);
		Panel fields = new Panel(new FlowLayout(FlowLayout.LEFT));
		fields.add(new Label("Prefix:"));
		fields.add(prefixTxf);
		Panel buttons = new Panel(new GridLayout(1, 2, 5, 5));
		buttons.add(ok);
		buttons.add(cancel);
		Panel south = new Panel(new FlowLayout(FlowLayout.RIGHT));
		south.add(buttons);
		add("Center", fields);
		add("South", south);
		// Packing first gives the final size, whose halves are used to place the dialog.
		pack();
		Point p = ZToolkit.getScreenMiddle(getSize().width / 2, getSize().height / 2);
		setLocation(p.x, p.y);
		supportEnterKey(this, ok);
	}
}
