/*
 * A base for dialogs that edit a DialogInterObject and report to registered listeners.
 * fireDialogActionPerformed first calls the subclass's setInteractiveObject, then sends
 * dialogEvent as it stands. dialogEvent must therefore be set before firing.
 */
package mivinix.ui;

import java.awt.Frame;
import java.util.Vector;

public abstract class InteractiveDialog extends MivinixDialog {
	protected DialogEvent dialogEvent;
	protected DialogInterObject interactiveObject;
	private Vector<DialogListener> listeners = new Vector<DialogListener>();

	public InteractiveDialog(Frame owner, boolean modal, DialogInterObject object) {
		super(owner, modal);
		interactiveObject = object;
	}

	public InteractiveDialog(Frame owner, String title, boolean modal, DialogInterObject object) {
		super(owner, title, modal);
		interactiveObject = object;
	}

	public void addDialogListener(DialogListener l) {
		listeners.addElement(l);
	}

	// The results are written first, then the listeners hear of them.
	protected void fireDialogActionPerformed() {
		setInteractiveObject();
		// The loop runs over a copy, so a listener can add listeners while being notified without
		// disturbing it.
		Vector<DialogListener> ls = new Vector<DialogListener>(listeners);
		for (int i = 0; i < ls.size(); i++)
			ls.elementAt(i).dialogActionPerformed(dialogEvent);
	}

	protected abstract void setInteractiveObject();
}
