/*
 * Hands the window events of one given dialog to its creator's setActiveDialog and ignores events
 * from any other window.
 */
package mivinix.ui;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Keeps the creator's active flag set while its dialog is open.
public class ModalWindowAdapter extends WindowAdapter {
	private ModalDialogCreator creator;
	private Dialog dialog;

	public ModalWindowAdapter(ModalDialogCreator creator, Dialog dialog) {
		this.creator = creator;
		this.dialog = dialog;
	}

	public void windowOpened(WindowEvent e) {
		if (e.getWindow() == dialog)
			creator.setActiveDialog(true);
	}

	public void windowClosing(WindowEvent e) {
		// Closing counts as closed, so the flag is cleared as soon as the user asks to close the
		// window.
		windowClosed(e);
	}

	public void windowClosed(WindowEvent e) {
		if (e.getWindow() == dialog)
			creator.setActiveDialog(false);
	}
}
