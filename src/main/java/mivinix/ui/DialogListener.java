/*
 * Receives the DialogEvent that InteractiveDialog passes on after writing its results.
 */
package mivinix.ui;

public interface DialogListener {
	void dialogActionPerformed(DialogEvent e);
}
