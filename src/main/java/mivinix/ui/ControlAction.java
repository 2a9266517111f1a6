/*
 * A named command that listens to both plain and checkbox menu items. bind gives each item the
 * name as its action command, and setEnabled then applies to every bound item. Item-state changes
 * do nothing unless a subclass overrides them.
 */
package mivinix.ui;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

// A menu command; the menu items bound to it are enabled and disabled with it.
public abstract class ControlAction implements ActionListener, ItemListener {
	private String name;
	private boolean enabled = true;
	private Vector<MenuItem> items = new Vector<MenuItem>();

	public ControlAction(String name) {
		this.name = name;
	}

	public abstract void actionPerformed(ActionEvent e);

	public void itemStateChanged(ItemEvent e) {}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		for (int i = 0; i < items.size(); i++)
			items.elementAt(i).setEnabled(enabled);
	}

	void bind(MenuItem item) {
		item.setActionCommand(name);
		// The current state is copied, so an item bound after setEnabled(false) starts disabled.
		item.setEnabled(enabled);
		items.addElement(item);
	}
}
