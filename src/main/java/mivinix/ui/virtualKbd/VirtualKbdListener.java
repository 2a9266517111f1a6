/*
 * Shows a modeless on-screen keyboard below a dialog and types its keys into the text field last
 * pressed or clicked. The listener is registered on text fields for mouse events and on a button
 * for actions, and it hears the keyboard window's events. open builds the keyboard on first use
 * and then reuses it until closeVKDialog disposes it, so the next open builds a fresh one. Enter
 * does not type: it fires the OK button's action.
 */
package mivinix.ui.virtualKbd;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import mivinix.util.ResourceHandler;
import mivinix.util.ZToolkit;

/**
 * An on-screen keyboard typing into the text field last clicked.
 */
public class VirtualKbdListener implements MouseListener, ActionListener, WindowListener {

	/**
	 * Each character becomes one key. The four special keys follow it in the same ten-column grid.
	 */
	static final String KEYS = "1234567890QWERTYUIOPASDFGHJKLZXCVBNM.-";
	TextField target;
	Button okButton;
	Dialog dialog, kbd;
	ResourceHandler rh;

	public VirtualKbdListener(TextField field, Button okButton, Dialog dialog, ResourceHandler rh) {
		target = field;
		this.okButton = okButton;
		this.dialog = dialog;
		this.rh = rh;
	}

	void open() {
		if (kbd == null) {
			Frame f = ZToolkit.getParentFrame(dialog);
			// Without a parent frame, a new hidden frame becomes the owner, because a Dialog needs
			// one.
			kbd = new Dialog(f != null ? f : new Frame(), rh.getResourceString("VIRTUAL_KEYBOARD"), false);
			kbd.setLayout(new GridLayout(0, 10, 2, 2));
			// The keyboard takes no focus, so the target field keeps it.
			kbd.setFocusableWindowState(false);
			ActionListener typer = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					type(e.getActionCommand());
				}
			};
			String[] special = { "Space", "Backspace", "Clear", "Enter" };
			// Indexes past the end of KEYS pick the special labels, so i = KEYS.length() gives
			// "Space".
			for (int i = 0; i < KEYS.length() + special.length; i++) {
				Button b = new Button(i < KEYS.length() ? KEYS.substring(i, i + 1) : special[i - KEYS.length()]);
				b.addActionListener(typer);
				kbd.add(b);
			}
			kbd.addWindowListener(this);
			kbd.pack();
			// Placed right under the dialog's bottom edge.
			kbd.setLocation(dialog.getX(), dialog.getY() + dialog.getHeight());
		}
		kbd.setVisible(true);
	}

	/**
	 * The button label arrives as the action command, so key is the label text.
	 */
	void type(String key) {
		if (key.equals("Enter")) {
			okButton.dispatchEvent(new ActionEvent(okButton, ActionEvent.ACTION_PERFORMED, okButton.getActionCommand()));
			return;
		}
		// Enter is handled before this check, so it works before any field has been clicked.
		if (target == null)
			return;
		String t = target.getText();
		if (key.equals("Clear"))
			t = "";
		else if (key.equals("Backspace"))
			t = t.substring(0, Math.max(0, t.length() - 1));
		else
			t += key.equals("Space") ? " " : key;
		target.setText(t);
		// Moves the caret to the end, because setText may leave it elsewhere and later keys append
		// at the end.
		target.setCaretPosition(t.length());
	}

	public void closeVKDialog() {
		if (kbd != null)
			kbd.dispose();
		kbd = null;
	}

	/**
	 * Only text fields become the target. Other sources are ignored.
	 */
	public void mousePressed(MouseEvent e) {
		if (e.getSource() instanceof TextField) {
			target = (TextField) e.getSource();
			open();
		}
	}

	public void mouseClicked(MouseEvent e) {
		mousePressed(e);
	}

	/**
	 * From a button, the keyboard opens for the current target, which may still be the field given
	 * to the constructor.
	 */
	public void actionPerformed(ActionEvent e) {
		open();
	}

	// Closing the dialog (or the keyboard itself) closes the keyboard.
	public void windowClosing(WindowEvent e) {
		closeVKDialog();
	}

	public void windowClosed(WindowEvent e) {
		closeVKDialog();
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}
}
