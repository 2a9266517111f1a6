/*
 * Carries which dialog button is reported, OK_BUTTON or CANCEL_BUTTON, in identifier.
 */
package mivinix.ui;

import java.util.EventObject;

public class DialogEvent extends EventObject {
	public static final int OK_BUTTON = 1;
	public static final int CANCEL_BUTTON = 2;
	public int identifier;

	public DialogEvent(Object source, int id) {
		super(source);
		identifier = id;
	}
}
