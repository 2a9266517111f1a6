/*
 * Lets a dialog's owner hear when that dialog opens or closes.
 */
package mivinix.ui;

public interface ModalDialogCreator {
	void setActiveDialog(boolean active);
}
