/*
 * A Dialog base that disposes itself when its window is being closed. It can also turn Enter into
 * a press of a chosen button. One key listener is attached to a container and to every component
 * inside it at that moment. keyEventFilterOut names the classes whose components keep Enter for
 * themselves.
 */
package mivinix.ui;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class MivinixDialog extends Dialog implements WindowListener {
	public static boolean useVirtualKeyboard = false;
	private String[] filteredOut = new String[0];

	public MivinixDialog(Frame owner, boolean modal) {
		this(owner, "", modal);
	}

	public MivinixDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		addWindowListener(this);
	}

	// Components of these classes (or their subclasses) keep their own keys.
	protected void keyEventFilterOut(String[] classNames) {
		// Names are compared with Class.getName, so they must be fully qualified, such as
		// "java.awt.TextArea".
		filteredOut = classNames;
	}

	// Enter (on release) anywhere in the container presses the button.
	protected void supportEnterKey(Container container, final Button button) {
		addKeyListener(container, new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				Component c = e.getComponent();
				// Enter on another button is left to that button, and a disabled target is never
				// pressed.
				if (e.getKeyCode() != KeyEvent.VK_ENTER || !button.isEnabled() || (c instanceof Button && c != button) || isFilteredOut(c))
					return;
				// Dispatching to the button runs its action listeners as a click would, with its
				// own action command.
				button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getActionCommand()));
			}
		});
	}

	private void addKeyListener(Component c, KeyListener l) {
		c.addKeyListener(l);
		if (c instanceof Container) {
			// Components added later get no listener, so supportEnterKey belongs after the dialog
			// is built.
			Component[] cs = ((Container) c).getComponents();
			for (int i = 0; i < cs.length; i++)
				addKeyListener(cs[i], l);
		}
	}

	private boolean isFilteredOut(Component c) {
		for (Class k = c.getClass(); k != null; k = k.getSuperclass())
			for (int i = 0; i < filteredOut.length; i++)
				if (k.getName().equals(filteredOut[i]))
					return true;
		return false;
	}

	public void windowClosing(WindowEvent e) {
		dispose();
	}

	public void windowOpened(WindowEvent e) {}

	public void windowClosed(WindowEvent e) {}

	public void windowIconified(WindowEvent e) {}

	public void windowDeiconified(WindowEvent e) {}

	public void windowActivated(WindowEvent e) {}

	public void windowDeactivated(WindowEvent e) {}
}
