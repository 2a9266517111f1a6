package mivinix.util;

import java.awt.*;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Logs messages to standard output prefixed with the source object's class name, and shows modal
 * popups that return the label of the button pressed. The popup methods all build their dialog in
 * show, which takes the message as lines and the buttons as one "|"-separated string.
 */
public class ZMessage {
	private static String name(Object src) {
		// A null source gives an empty prefix, so the line starts with ": ".
		return src == null ? "" : src.getClass().getName();
	}

	public static void debug(Object src, String msg) {
		System.out.println(name(src) + ": " + msg);
	}

	public static void println(Object src, String msg) {
		System.out.println(name(src) + ": " + msg);
	}

	public static void println(Object src, int code) {
		// Only 7, 8 and 9 have words. Any other code prints as "code N", e.g. "code 3".
		String s = code == 7 ? "connected" : code == 8 ? "broken" : code == 9 ? "rejected" : "code " + code;
		println(src, s);
	}

	public static void println(Object src, String msg, Throwable t) {
		println(src, msg + ": " + t);
	}

	public static String optionPopup(Component c, ResourceHandler rh, String typeKey, String msg, String buttons, boolean msgIsKey) {
		// Each "\n"-separated line of the message gets its own label. With msgIsKey, the message
		// is looked up in the bundle first.
		return show(c, rh, typeKey, (msgIsKey ? rh.getResourceString(msg) : msg).split("\n"), buttons);
	}

	public static String multiOptionPopup(Component c, ResourceHandler rh, String typeKey, String[] msgs, String buttons) {
		return show(c, rh, typeKey, msgs, buttons);
	}

	public static void popup(Component c, ResourceHandler rh, String typeKey, String msg, boolean msgIsKey) {
		// One button labelled with the bundle's "OK" text. The returned label is ignored.
		optionPopup(c, rh, typeKey, msg, rh.getResourceString("OK"), msgIsKey);
	}

	// Modal: returns the pressed button's label, "" when the window is closed.
	private static String show(Component c, ResourceHandler rh, String typeKey, String[] msgs, String buttons) {
		Frame owner = ZToolkit.getParentFrame(c);
		// A temporary owner frame when the component has none. It is disposed once the popup
		// closes.
		Frame own = owner == null ? new Frame() : null;
		final Dialog d = new Dialog(owner == null ? own : owner, rh.getResourceString(typeKey), true);
		final String[] result = { "" };
		Panel text = new Panel(new GridLayout(0, 1));
		for (String m : msgs)
			text.add(new Label(m));
		Panel btns = new Panel(new FlowLayout());
		// The bar is escaped because split takes a regex: "Yes|No" gives the buttons Yes and No.
		for (String b : buttons.split("\\|")) {
			Button btn = new Button(b);
			btn.addActionListener(e -> {
				// The array lets the lambda hand back the label. The lock pairs this write with
				// the read once the dialog returns.
				synchronized (result) {
					result[0] = b;
				}
				d.dispose();
			});
			btns.add(btn);
		}
		d.add(text, "Center");
		d.add(btns, "South");
		d.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				d.dispose();
			}
		});
		d.pack();
		d.setLocation(ZToolkit.getScreenMiddle(d.getWidth() / 2, d.getHeight() / 2));
		// The dialog is modal, so this blocks until a button or the close box disposes it.
		d.setVisible(true);
		if (own != null)
			own.dispose();
		synchronized (result) {
			return result[0];
		}
	}
}
