package mivinix.ui;

import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

public class ModelChoice extends Choice implements ItemListener {

	StringDataModel model;
	String selected;

	public ModelChoice() {
		addItemListener(this);
	}

	public ModelChoice(String[] items) {
		this();
		for (int i = 0; i < items.length; i++)
			add(items[i]);
	}

	public void itemStateChanged(ItemEvent e) {
	}

	public void setModel(StringDataModel model) {
		this.model = model;
		model.choice = this;
	}

	public StringDataModel getModel() {
		return model;
	}

	public void setSelected(String item) {
		selected = item;
	}

	// Runs on the list manager's thread, not via invokeLater: TagEditDialog.init waits for it on
	// the AWT thread. The choice's own listener is skipped, else fills would loop.
	void fill(Vector<String> items) {
		removeAll();
		for (int i = 0; i < items.size(); i++)
			add(items.elementAt(i));
		if (selected != null && items.contains(selected))
			select(selected);
		else if (getItemCount() > 0)
			select(0);
		setEnabled(true);
		String item = getSelectedItem();
		if (item == null)
			return;
		ItemEvent e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED);
		ItemListener[] l = getItemListeners();
		for (int i = 0; i < l.length; i++)
			if (l[i] != this)
				l[i].itemStateChanged(e);
	}
}
