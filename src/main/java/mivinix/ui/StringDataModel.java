package mivinix.ui;

import java.util.Vector;

import mivinix.requester.ListManager;

public class StringDataModel {

	ListManager manager;
	Vector<String> items;
	ModelChoice choice;

	public StringDataModel(ListManager manager, Vector<String> items) {
		this.manager = manager;
		this.items = items;
		manager.setModel(this);
	}

	// Called on the list manager's thread.
	public void setItems(Vector<String> items) {
		this.items = items;
		if (choice != null)
			choice.fill(items);
	}

	public Vector<String> getItems() {
		return items;
	}

	public void requestToUpdate() {
		manager.update();
	}

	// Updates only when the key's name part (after the first ':') is not listed yet.
	public void requestToUpdate(String key) {
		if (key == null || !items.contains(key.substring(key.indexOf(':') + 1)))
			manager.update();
	}
}
